/*
 * Runs the app's main menu screen, a WorkSpace of three screens: screen 0 is the icon grid with a
 * shortcut row, screen 2 is reached through showSetting, and the saved type chooses among 0, 1 and
 * 2 at start. init builds the views and picks the starting screen, and the first update() measures
 * the task bar, lays out the grid and sends the first watch-list quote request. httpCompleted
 * handles every reply by pulling each section out by its struct id: risk text, watch-list rows,
 * SMS alert result, server time and the watch-list sync pack. Settings dialogs edit Globe fields
 * and write them through RmsAdapter, while several fields (choice bits, stockPondMessage,
 * rg_Selection, mSpinner) carry dialog state until the confirm button reads it.
 */
package com.android.dazhihui.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.Rectangle;
import com.android.dazhihui.SelectHostActivity;
import com.android.dazhihui.WarnActivity;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.GridViewAdapter;
import com.android.dazhihui.ctrl.TabArc;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.http.StructRequest;
import com.android.dazhihui.http.StructResponse;
import com.android.dazhihui.rms.RmsAdapter;
import com.android.dazhihui.trade.Storage;
import com.android.dazhihui.trade.TradeLogin1;
import com.android.dazhihui.trade.TradeMenuNew;
import com.android.dazhihui.trade.n.DataBuffer;
import com.android.dazhihui.trade.n.QuotePack;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.util.BaseFuction;
import com.android.dazhihui.util.Drawer;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.widget.BottomButton;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TaskBar;
import com.android.dazhihui.widget.WorkSpace;
import com.android.dazhihui.wml.Browser;
import com.debangzq.dzh.R;

import java.util.Vector;

public class MainMenuScreen extends WindowsManager {
	/**
	 * Set in init and returned by getInstance, so getInstance returns null until an instance has
	 * run init.
	 */
	private static MainMenuScreen instance;
	private Rectangle recTable_MainMenu;
	private Rectangle rec_mainmenubrowser;//网页浏览窗口

	/**
	 * Its current screen index is what getType saves, what the back key and the tab arc read, and
	 * what showGridView and showSetting switch.
	 */
	private WorkSpace main_Container;
	private GridView grid_IconAll;
	private GridView grid_ShortCut;
	private ListView myListView;
	private TabArc tabArc;
	private CustomTitle mCustomTitle;
	private BottomButton button;
	private MyAdapter adapter;
	private TaskBar mTaskBar;//工具栏

	private int contentWidth;
	private int contentHeight;
	/**
	 * Assigned in RectangleInit and used by positionInit to reserve three rows of icons.
	 */
	private int icon_Height;				// 图标高度
	private int space; 						//间隔

	private String infourl = "";
	private String[][] title = { { "1.网络选择", "2.刷新频率", "3.自选股同步", "4.自选股上传",
			"5.自选股下载", "6.默认开机页设置","7.F10信息设置", "8.实时解盘弹出设置", "9.推荐好友",
			"10.超赢短信预警设置", "11.超赢股票池弹出设置" }, { "1.账户信息","2.券商列表" ,"3.充值", "4.用户登录", "5.用户注册",
			"6.绑定手机号码", "7.修改密码", "8.数据清除"}, { "1.功能简介","2.软件升级", "3.风险提示","4.关于" } };

	/**
	 * Parallel to summery2: entry i of each fills list row i, and ItemClickListener switches on
	 * that same row index, so reordering one array means reordering all three.
	 */
	private String[][] title2 = { { "1.网络选择", "2.主站选择", "3.刷新频率", "4.自选股同步",
			"5.自选股上传", "6.自选股下载", "7.默认开机页设置", "8.F10信息设置", "9.实时解盘弹出设置",
			"10.软件升级", "11.清除数据", "12.风险提示", "13.联系我们" }  };

	private String[][] summery = {
			{ "选择NET，WAP等联网方式", "设置行情、K线页面数据刷新时间",
					"注册用户可以和服务器同步您的自选股",
					"注册用户可以上传您的自选股到服务器", "注册用户可以从服务器下载您的自选股",
					"默认开机页", "传统 F10 信息和图表 F10 信息",
					"是否自动弹出", "积累积分，参与星河更多活动", "设置超赢股票池预警短信接收",
					"设置超赢股票池弹出信息"},
			{ "显示您的用户名、积分、绑定手机号等信息", "选择委托券商", "为手机版本的收费功能充值",
					"可以更换账号登录", "注册新的ID","绑定手机号码，方便找回密码与累计积分", "更改您的密码",
					"清空用户委托数据"},
			{ "软件操作使用帮助", "自动查询版本号，帮助您进行在线升级", "股市有风险，投资需谨慎",
					"版本号信息" } };
	
	private String[][] summery2 = { { "选择NET，WAP等联网方式","选择移动、联通等机房服务器","设置行情、K线页面数据刷新时间",
			"注册用户可以和服务器同步您的自选股", "注册用户可以上传您的自选股到服务器",
			"注册用户可以从服务器下载您的自选股", "默认开机页", "传统 F10 信息和图表 F10 信息",
			"是否自动弹出", "自动查询版本号，帮助您进行在线升级", "清除手机保存的信息",
			"您在通过移动互联网进行交易时，请注意安全防护", "如果您有任何疑问，请与我们取得联系" } };

	/**
	 * Parallel to gridName; a grid position indexes both, ItemClickListener2 switches on that
	 * position, and each Globe.ShortCutChoice entry is such a position.
	 */
	private Integer[] mImageIds = { R.drawable.smallicon01, R.drawable.smallicon03, R.drawable.smallicon08, R.drawable.smallicon04, R.drawable.smallicon02,
			R.drawable.submenu_1_4, R.drawable.submenu_1_3, R.drawable.smallicon06, R.drawable.smallicon07, R.drawable.smallicon05,  R.drawable.smallicon13 , R.drawable.base_syssetting	 };//大图标

	private Integer[] mShortCutIds = { R.drawable.smallicon01, R.drawable.smallicon03, R.drawable.smallicon08, R.drawable.smallicon04 };//底部菜单图标
	private String[] mShortCutNames = { "我的自选", "涨跌排行","委托交易", "大盘指数" };//底部菜单栏



	/**
	 * Its length sets the column count of data, table_data and colors, and httpCompleted fills
	 * columns 0 to 4 in this order.
	 */
	private String[] headers = { "名称", "最新", "涨幅%", "涨跌", "代码" };


	/**
	 * The names pair with mMenuIds01 by index, and popWinItemSelected handles ids 0 to 2 in the
	 * same order.
	 */
	private String[] mMenuNames01 = {"社区","快捷设置","专家直播"};
	private String[] mMenuNames02 = {"专家直播","社区","推荐好友","系统设置"};

	private Integer[]mMenuIds01= {R.drawable.menu_community, R.drawable.menu_kjsz, R.drawable.menu_broadcast};
	private Integer[]mMenuIds02 = {R.drawable.menu_broadcast, R.drawable.menu_community, R.drawable.menu_recommand,R.drawable.menu_settings};

	/**
	 * Created by the refresh-rate dialog (type 6) and read only by that dialog's confirm button.
	 */
	private Spinner[] mSpinner;

	/**
	 * Rows are indexed by dialog type 0 to 3; each radio button gets id index+1, so a selection id
	 * minus one gives the row entry.
	 */
	private String[][] settingStr = {
			{ "清除自选列表，最新浏览", "全部清除" },// 清除数据
			{ "关闭自动弹出", "开启自动弹出" },// 实时解盘弹出
			{ "图表F10信息", "传统F10信息" },// F10信息设置
			{ "首页", "我的自选", "涨跌排行", "最新浏览", "国内指数", "全球指数" }//默认开机页
	};

	private String[] gridName = { "我的自选", "涨跌排行", "委托交易", "大盘指数", "最新浏览", "板块监测", "阶段统计",
			"全球市场", "精品资讯", "关注度", "财富玖功",  "系统设定" ,};

	/**
	 * Working copy of Globe.MessageBoxChoice for dialog type 5; a 1 means the box is unchecked,
	 * and Globe takes the copy only on confirm.
	 */
	private byte[] stockPondMessage;

	/**
	 * Row offset of the page being requested; reply rows are stored starting here.
	 */
	private int new_beginID = 0;
	private int old_beginID = 0;

	/**
	 * codes, names, table_data, data and colors are parallel per-row arrays sized
	 * Globe.MineStockSum, reallocated when a page starting at row 0 arrives.
	 */
	private String[] codes = null;// 主数据代码
	private String[] names = null;// 名字
	private long[][] table_data = null;// 存放每一项的数值，用于大小排序
	private String[][] data = null;
	private int colors[][] = null;

	private int requestType = 0x1f9;
	private boolean isFreshTable = false;

	/**
	 * Holds the checked radio id (index+1), or -1 when the user has not changed the selection
	 * since the dialog opened.
	 */
	private int rg_Selection = -1;

	private int updateMineStockType;

	/**
	 * choice1, choice2 and choice3 each hold a bit value (1, 2, 4) or 0, so sendStockPondSms can
	 * OR them into choice.
	 */
	private int choice = 0, choice1 = 0, choice2 = 0,choice3=0;

	private RmsAdapter rms;

	/**
	 * Parallel to times: index i shows timeStr[i] and stores times[i] seconds; getSelection and
	 * getTime convert between them.
	 */
	private String[] timeStr = { "5秒", "15秒", "20秒", "30秒", "60秒" };
	private int[] times = { 5, 15, 20, 30, 60 };

	public static MainMenuScreen getInstance() {
		return instance;
	}

	@Override
	public void init() {

		// Zero makes the first update() measure the task bar, call positionInit and send the first
		// watch-list request.
		Globe.mTaskHeight = 0;
		rms = new RmsAdapter(this);
		screenId = 1000;
		instance = this;
		
		// Start screen precedence: 0 by default, 1 when Globe.firstView is 6, then the intent's
		// "type" extra, then saved state; Bundle.getInt gives 0 for an absent key.
		int type = 0;
		
		if(Globe.firstView==6){
			type = 1;
		}

	    Intent intent = getIntent();

	    Bundle bd = intent.getExtras();
	    if ( bd != null ) {
	    	type = bd.getInt("type");// 0:grid , 1:web , 2:set
	    }
		
		if ( savedInstanceState != null )//如果有事先保存的 Bundle
		{
			type = savedInstanceState.getInt("type");// 0:grid , 1:web , 2:set
		}

		// Must come before every findViewById below, which look up views in this layout.
		setContentView(R.layout.mainmenu_layout);

		setFatherLayout(findViewById(R.id.mainmenu_layout));

		main_Container = (WorkSpace) findViewById(R.id.mainmenu_container);
		grid_IconAll = (GridView) findViewById(R.id.mainmenu_gridall);
		myListView = (ListView) findViewById(R.id.mainmenu_list);

		FrameLayout pFrameLayout = (FrameLayout) findViewById(R.id.mainmenu_progress);
		this.tabArc = new TabArc(this, 2, 10, 5);
		pFrameLayout.addView(tabArc);


		mCustomTitle = (CustomTitle) findViewById( R.id.mainmenu_upbar );
		mCustomTitle.setTitle( getString(R.string.app_name) );
		// initMainLayout looks up grid_ShortCut itself, and initSettingLayout reads Globe.rec_tab,
		// so that rectangle must already exist.
		initMainLayout();
		initGridViewLayout();
		initSettingLayout();

		int rid = 5;
		mTaskBar = (TaskBar)findViewById( R.id.mainmenu_btnbar );

			// No left button; the right button id is 5.
			mTaskBar.setLeftId( -1 );
			mTaskBar.setRightId( rid );

		button = (BottomButton) findViewById(R.id.mainmenu_button);
		button.setType(1);

		// Any other type value leaves the container on whatever screen it starts on.
		if (type == 0) {
			main_Container.setToScreen(0);
		} else if (type == 1) {
			Globe.progressCtrl.visible = false;
			main_Container.setToScreen(1);
		} else if (type == 2) {
			Globe.progressCtrl.visible = false;
			main_Container.setToScreen(2);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the current screen index so init can restore it from savedInstanceState.
		outState.putInt("type", getType());
	}

	/*
	 * 初始化快捷菜单数据及资讯地址
	 * */
	public void initMainLayout() {
			// Each ShortCutChoice entry is a grid position whose icon and name come from the same
			// index; for example choice 2 gives smallicon08 and 委托交易.
			Integer[] ids = new Integer[Globe.ShortCutChoice.length];
			String[] names = new String[Globe.ShortCutChoice.length];
			for(int i=0; i<4; ++i){
				ids[i] = mImageIds[Globe.ShortCutChoice[i]];
				names[i] = gridName[Globe.ShortCutChoice[i]];
			}
			grid_ShortCut = (GridView) findViewById(R.id.mainmenu_shortcut);
			grid_ShortCut.setAdapter(new GridViewAdapter(this, 2, ids, names));
			// A shortcut opens what the grid's icon at the chosen position opens.
			grid_ShortCut.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					new ItemClickListener2().onItemClick(parent, view, Globe.ShortCutChoice[position], id);
				}
			});
			infourl = "http://mnews.quotesite.example/staticize/index_android.html";
	}

	/**
	 * Called by positionInit with 1 or 2 by Globe.isTableStretch; the body is empty, so the call
	 * changes nothing.
	 */
	public void changeMainLayoutKind(int kind) {

	}

	/*
	*大视图gridview
	* */
	public void initGridViewLayout() {
		// Adapter mode 1 shows the large icons; four columns make the twelve entries three rows,
		// matching the three icon rows positionInit reserves.
		grid_IconAll.setAdapter(new GridViewAdapter(this, 1, mImageIds, gridName));

		grid_IconAll.setSelector(R.drawable.icon_down);
		grid_IconAll.setNumColumns(4);

		grid_IconAll.setOnItemClickListener(new ItemClickListener2());

	}

	/*
	*子选项视图init
	* */
	public void initSettingLayout() {
		RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(
				Globe.rec_tab.getWidth(), Globe.rec_tab.getHeight());
		// The adapter's index starts at 0, so the list shows title2[0] with summery2[0].
		adapter = new MyAdapter(title2,summery2);
		myListView.setAdapter(adapter);
		myListView.setBackgroundColor(0xFF101010);
		myListView.setCacheColorHint(0xFF101010); // 取消滚动时的背景
		myListView.setOnItemClickListener(new ItemClickListener());
	}

	@Override
	public void showNotify() {
		windowInit();
		// Rebuilds the shortcut adapter on every return to this screen so shortcut choices changed
		// elsewhere show, then asks for fresh watch-list quotes.
		Integer[] ids = new Integer[4];
		String[] names = new String[4];
		for (int i = 0; i < 4; ++i) {
				ids[i] = mImageIds[Globe.ShortCutChoice[i]];
				names[i] = gridName[Globe.ShortCutChoice[i]];
		}
		grid_ShortCut.setAdapter(new GridViewAdapter(this, 2, ids, names));

		isFreshTable = true;
		sendFreeStockList();// 请求自选股数据

	}

	public void refreshBrowser() {

	}

	public void refreshBrowserWithSUrl() {

	}

	@Override
	public void BitmapInit() {

		// Scaled backgrounds are kept in Globe for other screens to draw.
		Globe.zjlx_Bg2 = BaseFuction.createBitmap(getResources(),
				R.drawable.zjlx_bg, Globe.scale_w, Globe.scale_h2);
		Globe.zjlxBg2_Down = BaseFuction.createBitmap(getResources(),
				R.drawable.zjlx_bg_down, Globe.scale_w, Globe.scale_h2);

	}

	@Override
	public void RectangleInit() {
		contentHeight = Globe.fullScreenHeight - Globe.BottomButton_H
				- Globe.Title_H - Globe.mTaskHeight - icon_Height - 20;
		contentWidth = Globe.fullScreenWidth;
		// Scales 115 by Globe.scale_icon with truncation; for example 1.5 gives 172.
		icon_Height = (int) (115 * Globe.scale_icon);
		// The tab area is 38% of Globe.fullScreenHeight; for example, 800 gives 304.
		Globe.rec_tab = new Rectangle(0, 0, Globe.fullScreenWidth,
				Globe.fullScreenHeight * 38 / 100);
	}

	public void sendFreeStockList() {
		// Resets the page offset so the reply is written from row 0.
		new_beginID = 0;
		StructRequest[] output = new StructRequest[2];
		output[0] = new StructRequest( 0x0b8b );
		output[0].writeShort(107);
		output[0].writeShort(requestType);
		output[0].writeVector(Globe.vecFreeStock);

		// The reply to this second struct is read in httpCompleted for the server hour, minute and
		// second; its presence also marks a reply as the first page.
		output[1] = new StructRequest( 0x0b93 );
		Request request = new Request(output, screenId );
		// Kept so httpCompleted can drop the repeating request through delAutoRequest outside
		// trading hours.
		autoRequest=request;
		sendRequest(request, false);
		setAutoRequest(request);
	}

	/**
	 * Follow-up page: moves new_beginID to start so reply rows land there, and sends only len
	 * codes from start with no time struct and no auto-repeat.
	 */
	public void sendFreeStockList(boolean b, int start, int len) {
		new_beginID = start;
		StructRequest output = new StructRequest( 0x0b8b );
		output.writeShort(107);
		output.writeShort(requestType);
		output.writeVector(Globe.vecFreeStock, start, len);
		Request request = new Request(output, screenId );
		sendRequest(request, b);
		output.cloese();
	}

	/***
	 * 风险提示
	 */
	public void sendWarnText() {
		// The reply under the same id is rendered by Browser in httpCompleted and shown in
		// WarnActivity.
		StructRequest output = new StructRequest( 0x0b8a );
		output.writeShort(0);
		output.writeShort(0);
		Request request = new Request(output, screenId );
		sendRequest(request, true);
		output.cloese();
	}

	/***
	 * 同步自选股 1上传 2下载 0初始同步
	 */
	public void syncSelectedStks(int syncMode) {
		// Refreshes MINE_CODES from the filtered watch list, then packs two account strings, the
		// mode byte and the codes into pack 1902; httpCompleted branches on getTradeRuestId with
		// the same 0, 1, 2 meanings.
		Storage.MINE_CODES = getUpCodes();
		int flags[] = { 0, 1, 2 };
		DataBuffer db = new DataBuffer();
		db.putString(Storage.MOBILE_ACCOUNT_QUANSHANG[0]);
		db.putString(Storage.MOBILE_ACCOUNT_QUANSHANG[1]);
		db.putByte(syncMode);
		// With an empty watch list a single empty string is written where the code list would go.
		if (Storage.MINE_CODES == null) {
			db.putString("");
		} else {
			db.putStrings(Storage.MINE_CODES);
		}
		
		QuotePack[] packs = new QuotePack[1];
		packs[0] = new QuotePack(1902, db.getData());
		Request rq = new Request(packs, 1902, screenId );
		sendRequest(rq, syncMode);
	}

	/**
	 * Filters Globe.vecFreeStock through Functions first and returns null, not an empty array,
	 * when nothing remains; syncSelectedStks tests for that null.
	 */
	private String[] getUpCodes() {
		String[] codes;
		Functions.filterFreeStockList();
		if (Globe.vecFreeStock.size() == 0) {
			codes = null;
		} else {
			codes = new String[Globe.vecFreeStock.size()];
			for (int i = 0; i < Globe.vecFreeStock.size(); ++i) {
				codes[i] = Globe.vecFreeStock.elementAt(i);
			}
		}
		return codes;
	}

	public void sendStockPondSms() {
		// Combines the bits, e.g. choice1 1, choice2 0, choice3 4 gives 5; Globe keeps it only
		// when the server replies with sign 0.
		choice = choice1 | choice2 | choice3;
		StructRequest output = new StructRequest( 0x0b89 );
		output.writeInt(choice);
		Request request = new Request(output, screenId );
		sendRequest(request, true);
		output.cloese();
	}

	public int getType() {
		return main_Container.getCurScreen();
	}

	/**
	 * Also hides the progress control and switches only when not already on screen 0.
	 */
	public void showGridView() {
		Globe.progressCtrl.visible = false;
		if (main_Container.getCurScreen() != 0) {
			main_Container.setToScreen(0);
		}
	}

	public void showWebView() {
		if (main_Container.getCurScreen() != 0) {
			main_Container.setToScreen(0);
		}
	}

	public void showSetting() {
		Globe.progressCtrl.visible = false;

		if (main_Container.getCurScreen() != 2) {
			main_Container.setToScreen(2);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On screen 1 Back returns to the grid; elsewhere dialog id 0 is built by the superclass
		// through the default branch of onCreateDialog.
		if (keyCode == KeyEvent.KEYCODE_BACK) {// 屏蔽返回键
			if (main_Container.getCurScreen() == 1) {
				showGridView();
			} else {
				showDialog( 0 );
			}
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			// Builds the popup from the first menu set, 79 pixels high; picks arrive in
			// popWinItemSelected, and the superclass open is called because this class overrides
			// openPopupwin.
			layoutPopupwin(Globe.fullScreenWidth, 79, new GridViewAdapter(this, 2, mMenuIds01, mMenuNames01));
			super.openPopupwin();
		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {// 屏蔽搜索键
			changeTo( SearchStockScreen.class );
		}
		// Returns false for every key, including those handled above.
		return false;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Ids 2 and 3 come from the clear-data dialog: its first radio button (id 1) opens 2, its
	 * second (id 2) opens 3.
	 */
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {

		case 2:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.warn)
					.setMessage(
							"该操作将清除自选列表、 最新浏览  ，是否清除？")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Replaces both lists with empty vectors and saves them
									// through Functions.
									Globe.vecFreeStock = new Vector<String>();
									Globe.vecLaterStock = new Vector<String>();
									Functions.saveFreeStock();
									Functions.saveLaterStock();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
		case 3:
			dialog = new AlertDialog.Builder(this)
					.setTitle(R.string.warn)
					.setMessage("该操作将清除自选列表、最新浏览、账户信息、委托账户信息、通讯密码以及其他与委托相关的个人信息。是否清除？")
					.setPositiveButton(R.string.confirm,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// 清空用户信息
									Globe.phoneNumber = "";
									Globe.userId = "";
									Globe.userName = "";
									Globe.userPassWord = "";
									Globe.userRanId = "";

									// Each key is written then closed before the next, reusing one
									// adapter; all user fields and LIMITS are blanked.
									RmsAdapter rms = new RmsAdapter(
											MainMenuScreen.this);
									rms.put("PHONE_NUMBER", Globe.phoneNumber);
									rms.close();
									rms.put("USER_ID", Globe.userId);
									rms.close();
									rms.put("USER_NAME", Globe.userName);
									rms.close();
									rms.put("USER_PASSWORD",
											Globe.userPassWord);
									rms.close();
									rms.put("USER_RANID", Globe.userRanId);
									rms.close();
									Globe.limits = 0;
									rms.put("LIMITS", Globe.limits);
									rms.close();

									// Resets Storage and TradeHelper as well, so trade state is
									// cleared too.
									Storage store = new Storage(getApplication());
									store.reset();
									TradeHelper.clear();
									
									Globe.vecFreeStock = new Vector<String>();
									Globe.vecLaterStock = new Vector<String>();

									Functions.saveFreeStock();
									Functions.saveLaterStock();
								}
							})
					.setNegativeButton(R.string.cancel,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).create();
			break;
			default:
				dialog = super.onCreateDialog(id);
				break;

		}

		return dialog;
	}

	/***
	 * 0：清除数据 1：实时解盘弹出设置 2：F10信息设置 3：默认开机页 4：超赢短信提醒设置 5：股票池弹出设置 6：刷新频率设置
	 */
	public void showSettingDialog(int type, String title) {

		ScrollView sv = new ScrollView(this);// 滚动条
		sv.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		LinearLayout ll = new LinearLayout(this);
		ll.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));// 线性布局
		ll.setOrientation(LinearLayout.VERTICAL);

		// Types 0 to 3 build radio buttons, 6 and above build refresh spinners, and 4 or 5 build
		// three checkboxes; confirm then switches on the same type.
		if (type < 4) {// 前四种：单选项设置
			RadioGroup rg = new RadioGroup(this);
			rg.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			String[] name = settingStr[type];
			RadioButton rb_array[] = new RadioButton[settingStr[type].length];
			for (int i = 0; i < name.length; i++) {
				rb_array[i] = new RadioButton(this);
				rb_array[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				rb_array[i].setText(name[i]);
				// Ids start at 1, so rg_Selection minus one gives back the entry index.
				rb_array[i].setId(i + 1);
				rg.addView(rb_array[i]);
			}
			ll.addView(rg);

			// Marks the current value before the listener is attached, so preselecting does not
			// set rg_Selection; type 3 uses Globe.firstView directly as an index, so it must fall
			// within the six choices.
			if (type == 2) {
				if (Globe.isTableF10 == 0) {
					rb_array[0].setChecked(true);
				} else {
					rb_array[1].setChecked(true);
				}
			} else if (type == 3) {
				rb_array[Globe.firstView].setChecked(true);
			} else if (type == 1) {
				if (Globe.infoAutoShow == 0) {
					rb_array[0].setChecked(true);
				} else {
					rb_array[1].setChecked(true);
				}
			}

			// Reset for each dialog, so confirming without touching a button leaves the setting as
			// it was.
			rg_Selection = -1;
			rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) {
					rg_Selection = checkedId;
				}
			});

		}
		else if(type>= 6 ){
			// One shared adapter feeds three spinners in the order TIME_RANK, TIME_MINUTE,
			// TIME_KLINE, which the confirm handler reads by index.
			String[] name = {"列表刷新频率：", "分时刷新频率：", "K线刷新频率："};
			mSpinner = new Spinner[name.length];
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, timeStr);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			for (int i = 0; i < name.length; ++i) {
				TextView tx = new TextView(this);
				tx.setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				tx.setText(name[i]);

				mSpinner[i] = new Spinner(this);
				mSpinner[i].setLayoutParams(new TableRow.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
				mSpinner[i].setAdapter(adapter);
				mSpinner[i].setId(i + 1);
				ll.addView(tx);
				ll.addView(mSpinner[i]);
			}
			
			
			mSpinner[0].setSelection(getSelection(Globe.TIME_RANK));
			mSpinner[1].setSelection(getSelection(Globe.TIME_MINUTE));
			mSpinner[2].setSelection(getSelection(Globe.TIME_KLINE));
		}
		else{

			// All three boxes start checked and are unchecked below from the stored state.
			CheckBox cb1 = new CheckBox(this);
			cb1.setId(1);
			cb1.setLayoutParams( new TableRow.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT ) );
			cb1.setChecked( true );
			CheckBox cb2 = new CheckBox(this);
			cb2.setLayoutParams( new TableRow.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT ) );
			cb2.setId(2);
			cb2.setChecked( true );
			CheckBox cb3 = new CheckBox(this);
			cb3.setLayoutParams( new TableRow.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT ) );
			cb3.setId(3);
			cb3.setChecked( true );
			ll.addView(cb1);
			ll.addView(cb2);
			ll.addView(cb3);

			if (type == 4) {
				cb1.setText("超赢一号短信提示");
				cb2.setText("超赢二号短信提示");
				cb3.setText("新股能量池短信提示");
				// Splits the stored mask, e.g. 6 gives choice1 0, choice2 2, choice3 4, so only
				// the first box is unchecked.
				choice = Globe.SMSMessageBoxChoice;
				choice1 = Globe.SMSMessageBoxChoice & 1;
				choice2 = Globe.SMSMessageBoxChoice & 2;
				choice3 = Globe.SMSMessageBoxChoice & 4;
				if (choice1 == 0) {
					cb1.setChecked(false);
				}
				if (choice2 == 0) {
					cb2.setChecked(false);
				}
				if (choice3 == 0) {
					cb3.setChecked(false);
				}
				cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Stores the bit value, not a boolean, so sendStockPondSms can OR the
						// three.
						choice1 = isChecked ? 1 : 0;
					}
				});
				cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						choice2 = isChecked ? 2 : 0;
					}
				});
				cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						choice3 = isChecked ? 4 : 0;
					}
				});
			} else {
				cb1.setText("超赢一号提示自动弹出");
				cb2.setText("超赢二号提示自动弹出");
				cb3.setText("新股能量池提示自动弹出");
				if (Globe.MessageBoxChoice[0] == 1) {
					cb1.setChecked(false);
				}
				if (Globe.MessageBoxChoice[1] == 1) {
					cb2.setChecked(false);
				}
				if (Globe.MessageBoxChoice[2] == 1) {
					cb3.setChecked(false);
				}
				// Works on a copy so Cancel leaves Globe.MessageBoxChoice as it was.
				stockPondMessage = new byte[Globe.MessageBoxChoice.length];
				System.arraycopy( Globe.MessageBoxChoice , 0 , stockPondMessage , 0 , stockPondMessage.length );
				cb1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						stockPondMessage[0] = (byte) (isChecked ? 0 : 1);
					}
				});
				cb2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						stockPondMessage[1] = (byte) (isChecked ? 0 : 1);
					}
				});
				cb3.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						stockPondMessage[2] = (byte) (isChecked ? 0 : 1);
					}
				});
			}
		}

		sv.addView(ll);
		// The dialog is kept in the inherited menuDialog field and shown at once.
		menuDialog = new AlertDialog.Builder(this)
				.setTitle(title)
				.setView(sv)
				.setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {
								switch (type) {
								case 0:
									if (rg_Selection != -1) {
										// Turns radio id 1 or 2 into confirmation dialog 2 or 3.
										showDialog(rg_Selection + 1);
									}
									break;
								case 1:
									if (rg_Selection != -1) {
										// Converts the id back to the index, e.g. the second
										// button (id 2) stores 1.
										Globe.infoAutoShow = rg_Selection - 1;
										rms.put("INFO_AUTO_SHOW", Globe.infoAutoShow);
										rms.close();
									}
									break;
								case 2:
									if (rg_Selection != -1) {
										Globe.isTableF10 = rg_Selection - 1;
										rms.put("TABLE_F10", Globe.isTableF10);
										rms.close();
									}
									break;
								case 3:
									if (rg_Selection != -1) {
										Globe.firstView = rg_Selection - 1;
										rms.put("FIRST_VIEW", Globe.firstView);
										rms.close();
									}
									break;
								case 4:
									// Sends the combined bits; Globe and storage are updated only
									// in httpCompleted when the reply succeeds.
									sendStockPondSms();
									break;
								case 5:
									// Globe takes the working array itself.
									Globe.MessageBoxChoice = stockPondMessage;
									rms.put("MESSAGEBOX_CHOICE",
											Globe.MessageBoxChoice);
									rms.close();
									break;
								case 6:
									// A position outside the table maps to 15 seconds in getTime.
									Globe.TIME_RANK = getTime(mSpinner[0].getSelectedItemPosition());
									Globe.TIME_MINUTE = getTime(mSpinner[1].getSelectedItemPosition());
									Globe.TIME_KLINE = getTime(mSpinner[2].getSelectedItemPosition());
									rms.put("TIME_RANK", Globe.TIME_RANK);
									rms.close();
									rms.put("TIME_MINUTE", Globe.TIME_MINUTE);
									rms.close();
									rms.put("TIME_KLINE", Globe.TIME_KLINE);
									rms.close();

									break;
								}
							}
						}).setNegativeButton(getString(R.string.cancel),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(
									DialogInterface dialoginterface, int i) {
							}
						}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
					}
				}).show();
	}

	/**
	 * Maps seconds to a spinner index; any value not in times falls back to index 0 (5 seconds).
	 */
	public int getSelection(int time){
		int i = 0;
		switch(time){
			case 5:
				break;
			case 15:
				i = 1;
				break;
			case 20:
				i = 2;
				break;
			case 30:
				i = 3;
				break;
			case 60:
				i = 4;
				break;
		}
		return i;
	}

	/**
	 * Out-of-range indices, including -1 for no selection, give 15 seconds.
	 */
	public int getTime(int id){
		return id >= 0 && id < times.length ? times[id] : 15;
	}


	// ====================================下面是处理函数===
	@Override
	public void httpCompleted(Response resp) {

		// One response can carry several sections; each is looked up by struct id and handled in
		// turn when present.
		byte[] tmp = resp.getData( 0x0b8a );
		if (tmp != null) {

			StructResponse in = new StructResponse(tmp);
			// After one skipped short the string is markup; Browser renders it and the render's
			// title text is cut from the front before display.
			in.readShort();
			String str = in.readString();

			Browser browser = new Browser(this);
			browser.executeData(str.getBytes());
			str = browser.getWapRenderSB();
			str = str.substring(browser.getWapRenderUITitle().length());

			Bundle bd = new Bundle();
			bd.putInt("type", 103);
			bd.putString("body", str);
			bd.putString("title", "风险提示");
			Intent intent = new Intent();
			intent.putExtras(bd);
			intent.setClass(this, WarnActivity.class);
			// WarnActivity gets this screen as its instance before it starts.
			WarnActivity.setInstance(this);
			startActivity(intent);
		}

		tmp = resp.getData( 0x0b8b );
		if (tmp != null) {
			StructResponse in = new StructResponse(tmp);
			// Three shorts are skipped; the fourth is the number of rows in this page.
			in.readShort();
			in.readShort();
			in.readShort();
			int count = in.readShort();

			// Only the first page's request also asks for the server time, so its reply starts at
			// row 0 even after a follow-up page has moved new_beginID.
			if (resp.getData( 0x0b93 ) != null) {
				new_beginID = 0;
			}
			// A page at row 0 reallocates every per-row array at Globe.MineStockSum rows, dropping
			// earlier rows.
			if (new_beginID == 0) {

				data = new String[Globe.MineStockSum][headers.length];
				table_data = new long[Globe.MineStockSum][headers.length];
				this.codes = new String[Globe.MineStockSum];
				names = new String[Globe.MineStockSum];
				colors = new int[Globe.MineStockSum][headers.length];
			}

			// Clipped to the allocated rows, e.g. offset 50, count 50 and 80 rows give end 80;
			// with no arrays capacity is 0 and no row is read.
			int end = new_beginID + count;
			int capacity = this.codes == null ? 0 : this.codes.length;
			if (end > capacity) {
				end = capacity;
			}

			// rank stays 0, so each index Math.abs(i - rank) is just i.
			for (int i = new_beginID, rank = 0; i < end; ++i ) {
				this.codes[Math.abs(i - rank)] = in.readString();

				data[Math.abs(i - rank)][0] = in.readString();
				colors[Math.abs(i - rank)][0] = 0xffff9c00;// 默认
				names[Math.abs(i - rank)] = data[Math.abs(i - rank)][0];
				table_data[Math.abs(i - rank)][0] = 0;

				// Every received code is also passed to Functions.addFreeStock.
				Functions.addFreeStock(this.codes[Math.abs(i - rank)]);


				// Every field of a row must be read in order, used or not, to keep the stream
				// aligned for the next row.
				int decLen = in.readByte();
				in.readByte();

				int cp = in.readInt();
				in.readInt();// new_buy
				int lp = in.readInt();
				in.readInt();// new_sell

				in.readInt();// bp
				in.readInt();// sp
				in.readShort();// totalHand
				in.readInt();// amc
				in.readShort();// v1
				in.readShort();// v5
				in.readShortWithSign();// buypan
				in.readShortWithSign();// 委比
				int bt = in.readByte();// tag
				in.readIntWithSign();// 堆买
				in.readIntWithSign();// 堆卖

				// The third int (lp) is formatted with decLen decimals and colored against the
				// first (cp); table_data keeps raw numbers for sorting while data keeps display
				// text.
				data[Math.abs(i - rank)][1] = Drawer.formatPrice(lp, decLen);
				colors[Math.abs(i - rank)][1] = Drawer.getColor(lp, cp);
				table_data[Math.abs(i-rank)][1] = lp;//long型，用于排序

				data[Math.abs(i - rank)][2] = Drawer.formatRate4(lp, cp);
				colors[Math.abs(i - rank)][2] = colors[Math.abs(i-rank)][1];
				table_data[Math.abs(i-rank)][2] = Drawer.getRate(lp, cp);//每支股目前的涨幅，long型，用于排序

				data[Math.abs(i - rank)][3] = Drawer.formatDelta2(lp, cp, decLen);
				colors[Math.abs(i - rank)][3] = colors[Math.abs(i-rank)][1];
				table_data[Math.abs(i-rank)][3] = lp - cp;//每支股目前的涨跌，long型，用于排序

				// A tag byte of 1 turns the name white instead of the default orange.
				if( bt == 1 ){
					colors[Math.abs(i - rank)][0] = 0xffffffff;
				}
				data[Math.abs(i - rank)][4] = codes[Math.abs(i - rank)];
				colors[Math.abs(i - rank)][4] = 0xffffff00;
				table_data[Math.abs(i-rank)][4] = 0;
			}

			// After the first page, when it held fewer rows than the watch list and the list
			// exceeds 50, rows 50 to 99 are asked for; e.g. 80 stocks and 50 received request
			// start 50, length 50.
			if( new_beginID <= 0 && count<Globe.MineStockSum ){
				if( count < Globe.MineStockSum && Globe.MineStockSum > 50 ){
					sendFreeStockList(false, 50, 50);// 当自选股数量大于50只才请求
				}
			}
		}

		tmp = resp.getData( 0x0b89 );
		if (tmp != null) {
			StructResponse in = new StructResponse(tmp);
			// Sign 0 commits choice to Globe and storage; signs 1 to 3 select warn ids 22 to 24,
			// and any other sign keeps 21 without saving.
			int sign = in.readInt();
			int warnId = 21;
			if (sign == 0){
				warnId = 21;
				Globe.SMSMessageBoxChoice = choice;
				RmsAdapter rms = new RmsAdapter( this );
				rms.put("SMSMESSAGEBOX_CHOICE", Globe.SMSMessageBoxChoice);
				rms.close();
			}
			else if (sign == 1)
				warnId = 22;
			else if (sign == 2)
				warnId = 23;
			else if (sign == 3)
				warnId = 24;
			Bundle bd = new Bundle();
			bd.putInt("type", warnId);
			Intent intent = new Intent();
			intent.putExtras(bd);
			intent.setClass(this, WarnActivity.class);
			startActivity(intent);
		}

		tmp = resp.getData( 0x0b93 );
		if(tmp != null){
			StructResponse  in = new StructResponse(tmp);
			in.readShort();

			in.readByte();//state
			in.readByte();//id

			Globe.hour = in.readByte();
			Globe.minute = in.readByte();
			Globe.second = in.readByte();
			// Stops auto-refresh before 9:00, after 15:00 hours, or from 15:30; e.g. 15:29 keeps
			// refreshing, 15:30 stops.
			if((Globe.hour < 9 || Globe.hour > 15 || (Globe.hour==15 && Globe.minute>=30))){
				delAutoRequest(autoRequest);
			}
		}

		// Only the first pack is examined, and only type 1902 is handled.
		QuotePack[] packs = resp.getQuotePack();
		if (packs != null) {
			QuotePack pack = packs[0];
			if (pack.getType() == 1902) {

				DataBuffer db = new DataBuffer(pack.getData());
				// The pack starts with a success flag; on failure a centered toast asks for a
				// retry.
				boolean suc = db.getBoolean();
				if (!suc) {
					Toast to = Toast.makeText(this, "　　同步失败，请重试。", Toast.LENGTH_SHORT);
					to.setGravity(Gravity.CENTER, 0, 0);
					to.show();
				} else {
					// Mode 2 download replaces the watch list with the server's codes and saves
					// it.
					if (resp.getTradeRuestId() == 2) {
						// 下载自选股
						String[] codes = db.getStrings();
						Storage.MINE_CODES = codes;
						if (Globe.getDebugStatue()) {
							System.out.println("download:" + codes.length);
							System.out.println("mine_codes:" + Storage.MINE_CODES.length);
						}

						Globe.vecFreeStock.clear();
						Functions.UpdateStock(Storage.MINE_CODES);
						Functions.saveFreeStock();
						System.out.println("Globe.vecFreeStock:"+Globe.vecFreeStock.size());

						Toast to = Toast.makeText(this, "　　同步成功。",
								Toast.LENGTH_SHORT);
						to.setGravity(Gravity.CENTER, 0, 0);
						to.show();
					} else {
						// Mode 0 merges local codes then server codes not already present, e.g.
						// local A,B and server B,C gives A,B,C, saves them, then uploads with mode
						// 1, whose reply shows the success toast.
						if (resp.getTradeRuestId() == 0) {
							// 初始同步
							String[] codes0 = Storage.MINE_CODES;
							String[] codes1 = db.getStrings();
							Vector v = new Vector();
							int i;
							if (codes0 != null) {
								for (i = 0; i < codes0.length; ++i) {
									v.addElement(codes0[i]);
								}
							}

							for (i = 0; i < codes1.length; ++i) {
								if (v.indexOf(codes1[i]) == -1) {
									v.addElement(codes1[i]);
								}
							}

							String[] codes = new String[v.size()];
							for (i = 0; i < codes.length; ++i) {
								codes[i] = (String) v.elementAt(i);
							}

							Storage.MINE_CODES = codes;
							Functions.UpdateStock(Storage.MINE_CODES);
							Functions.saveFreeStock();

							syncSelectedStks(1);
						} else {
							Toast to = Toast.makeText(this, "　　同步成功。",
									Toast.LENGTH_SHORT);
							to.setGravity(Gravity.CENTER, 0, 0);
							to.show();
						}
					}
				}
			}
		}
	}

	@Override
	public void clean() {

	}

	@Override
	public void httpException(Exception e) {

	}

	@Override
	public void destroy() {
		// Clears the shared web view and stores the table stretch setting.
		Globe.webView = null;
		isQuit = true;


		rms.put("TABLE_STRETCH", Globe.isTableStretch);
        rms.close();
}

	@Override
	public void openPopupwin() {
		// Opening the popup from elsewhere goes to screen 2 instead; onKeyDown calls the
		// superclass to show the real popup.
		showSetting();
	}

	@Override
	public void popWinItemSelected(int id) {
		// Ids follow mMenuNames01: 0 and 2 open pages with the login user added by
		// getLoginUserUrl, 1 opens the shortcut setting screen.
		switch (id) {
		case 0:
			String url = "http://sq.quotesite.example/market/";
			url = Functions.getLoginUserUrl(url);
			Functions.goNextUrl(this, null, url, null);
			break;
		case 1:
			changeTo( ShortCutSettingScreen.class );
			break;
		case 2:
			url = "http://mnews.quotesite.example/wap/html/1/market/zbxw/1.html";
			url = Functions.getLoginUserUrl(url);
			Functions.goNextUrl(this, null, url, null);
			break;
		}
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
	}

	@Override
	public void onOptionMenuSelect(int id) {
	}

	private void positionInit() {
		// Splits the height left after three icon rows (icon height plus 14 each) into five gaps,
		// e.g. 800 minus 60, 80 and 50 minus 3 times 129 leaves 223, giving 44.
		space = (Globe.fullScreenHeight
				- Globe.mTaskHeight - Globe.BottomButton_H - Globe.Title_H - 3 * (icon_Height + 14)) / 5;
		int ly = Globe.rec_tab.getHeight();
		int i;
		i = Globe.fullScreenHeight - ly - Globe.mTaskHeight - Globe.BottomButton_H - Globe.Title_H;
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		lp.setMargins(0, ly, 0, 0);
		RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, Globe.fullScreenHeight - Globe.BottomButton_H
				- Globe.mTaskHeight);//gridview的高度
		lp1.setMargins(0, space, 0, 0);
		grid_IconAll.setLayoutParams(lp1);
		grid_IconAll.setVerticalSpacing(space);

		// Places the tab arc 10 pixels above the bottom button.
		tabArc.setPosition(Globe.fullScreenHeight
				- Globe.mTaskHeight -Globe.BottomButton_H - 10);

		if (Globe.isTableStretch == 0) {
			changeMainLayoutKind(1);
		} else {
			changeMainLayoutKind(2);
		}
	}

	@Override
	public void update() {

		// Runs on each update until the task bar reports a height; while it still reads 0,
		// positionInit is skipped but the request is sent again on the next update.
		if (Globe.mTaskHeight == 0) {
			Globe.mTaskHeight = mTaskBar.getHeight();
			if (Globe.mTaskHeight != 0)
				positionInit();
			sendFreeStockList();// 请求自选股数据
		}
		// Keeps the tab arc showing the current screen.
		tabArc.setKind( main_Container.getCurScreen() );
		if ( tabArc != null ) {
			tabArc.postInvalidate();
		}
	}

	/**
	 * ListView item的点击事件函数
	 */
	class ItemClickListener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> a, View view, int num, long id) {
			// Row numbers follow title2[0].
			switch (num) {
			case 0:// 进入网络选择界面

				int gprs = rms.getInt("GPRS_CHOICE");
				{
					Bundle bd = new Bundle();
					bd.putInt("type", 1);
					bd.putInt("gprs", gprs);
					changeTo( NetSelectScreen.class, bd );
				}

				break;
			case 1:// 主站选择
				Bundle bd = new Bundle();
				bd.putBoolean("host_setting", true);
				Intent intent = new Intent();
				intent.putExtras(bd);
				intent.setClass(MainMenuScreen.this, SelectHostActivity.class);
				startActivity(intent);
				break;
			case 2:// 选择刷新频率
				showSettingDialog(6, "刷新频率设置");
				break;
			case 3:
				syncSelectedStks( 0 );
				break;
			case 4:
				syncSelectedStks( 1 );
				break;
			case 5:
				syncSelectedStks( 2 );
				break;
			case 6:

				showSettingDialog( 3, "默认开机页设置" );// 默认开机页设置
				break;
			case 7:
				showSettingDialog( 2, "F10信息设置" );
				break;
			case 8:
				showSettingDialog( 1, "实时解盘弹出设置" );
				break;
			case 9:// 版本升级
				// Compares the first character as major and the text from index 2 as minor, e.g.
				// 5.88 against 6.01 or 5.90 offers an upgrade; Globe.newVision must have that
				// shape or parseInt throws.
				String version1 = "5.88".trim();
				String version2 = Globe.newVision.trim();
				int num1 = Integer.parseInt(version1.substring(0,1));
				int num2 = Integer.parseInt(version2.substring(0,1));
				int num3 = Integer.parseInt(version1.substring(2));
				int num4 = Integer.parseInt(version2.substring(2));
				int type = 3;
				if(num2 > num1){
					Globe.bulletinWords = "您当前版本为: 5.88" + "系统有更新版本: "
					+ Globe.newVision + "\n点\"升级\"键后自动更新。";
					type = 2;
				}else{
					if(num2 == num1){
						if(num3 >= num4){
							Globe.bulletinWords = "您当前版本为: 5.88 " + "您已经是最新版本！";
							type = 3;
						}else{
							Globe.bulletinWords = "您当前版本为: 5.88" + "系统有更新版本: "
							+ Globe.newVision + "\n点\"升级\"键后自动更新。";
							type = 2;
						}
					}else{
						Globe.bulletinWords = "您当前版本为: 5.88 " + "您已经是最新版本！";
						type = 3;
					}
				}
				Bundle bd1 = new Bundle();
				// 2 offers the upgrade and 3 reports the version is current; both screens show
				// Globe.bulletinWords.
				bd1.putInt("screenId", type);
				changeTo( BulletScreen.class, bd1 );
				break;
			case 10: // 清除数据
				showSettingDialog( 0, "清除数据" );
				break;
			case 11:// 风险提示
				String title = getString(R.string.trade_risk_prompt_title);
				String content = getString(R.string.trade_risk_prompt_content);
				// Title and body come from string resources and go to promptTrade.
				promptTrade( title, content );
				break;
			case 12:
				Functions.goNextUrl(
						MainMenuScreen.this,
						null,
						"http://mnews.quotesite.example/wap/news/intro/qsxx/lxwm/804.html",
						null);// 联系我们;
				break;
			}
		}
	}

	/**
	 * 每个view对应的监听函数
	 */
	class ItemClickListener2 implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int position,
				long id) {

			// Positions follow gridName; shortcut clicks arrive here with their mapped grid
			// position.
			switch (position) {
				case 0:
					changeTo(StockMineListScreen.class);
					break;
				case 1:
				{
				    Bundle bd = new Bundle();
	                bd.putInt("screenId", 4002);
					changeTo( CashRankingScreen.class, bd );
				}
					break;
				case 2:
					// Opens the trade menu when logged in, otherwise the login screen.
					if (TradeHelper.hasLogined()) {
						changeTo(TradeMenuNew.class);
					} else {
						changeTo( TradeLogin1.class );
					}
					break;
				case 3:// 大盘指数
				{
					Bundle bd = new Bundle();
					bd.putInt("screenId", 1200);
					changeTo( StockListScreen.class, bd );
					break;
				}
				case 4:// 最新浏览
				{
					Bundle bd = new Bundle();
	                bd.putInt("screenId", 1110);
					changeTo( StockListScreen.class, bd );
					break;
				}
				case 5:
				{
				    Bundle bd = new Bundle();
				    bd.putInt("screenId", 4500);
				    changeTo( StockRegionListScreen.class, bd );
				    break;
				}
				case 6:// 阶段统计
				    // When the limit check fails it returns early and skips progressCtrl.end
				    // below.
				    if ( !Functions.LimitCheck( 4, MainMenuScreen.this ) ) {
				        return;
				    }
                    {
                        Bundle bd = new Bundle();
                        bd.putInt("screenId", 4601 );
                    	changeTo( PartstaticScreen.class, bd );
                    }
					break;
				case 7:
				{
					Bundle bd = new Bundle();
					bd.putInt("screenId", 1002);
					changeTo( SubMenuScreen.class, bd );
				}
					break;
				case 8:// 精品资讯
					String url = "http://mnews.quotesite.example/wap/news/news/qs/index.html";
					Functions.goNextUrl(MainMenuScreen.this, null, url, null);
					break;
				case 9:
					url = "http://sq.quotesite.example/market/index/t/1/qs/1";
					Functions.goNextUrl_Web(MainMenuScreen.this, null, url, null);
					break;
				case 10:
					// The host comes from Globe.wapHost.
					url = "http://" + Globe.wapHost + "/wapqs/wml/1/pzzx/1.html";
					Functions.goNextUrl_Web(MainMenuScreen.this, null, url, null);
					break;
				case 11:// 系统设定
					showSetting();
					break;
				default:
					break;
			}
			// Ends the progress control after each handled position, including unknown ones.
			Globe.progressCtrl.end();
		}
	}


	class ItemClickListener3 implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int position,
								long arg3) {
			// Handles positions 0 to 3 the same way as ItemClickListener2.
			switch (position) {
				case 0:// 我的自选
					changeTo(StockMineListScreen.class);
					break;
				case 1:// 涨跌排行
				{
				    Bundle bd = new Bundle();
	                bd.putInt("screenId", 4002);
					changeTo( CashRankingScreen.class, bd );
				}
					break;
				case 2:// 委托交易
					if (TradeHelper.hasLogined()) {
						changeTo(TradeMenuNew.class);
					} else {
						changeTo( TradeLogin1.class );
					}
					break;
				case 3:// 大盘指数
				{
					Bundle bd = new Bundle();
					bd.putInt("screenId", 1200);
					changeTo( StockListScreen.class, bd );
				}
					break;
			}
			Globe.progressCtrl.end();
		}

	}
	
	/**
	 * index picks the row group of the two parallel arrays; with title2 and summery2 only group 0
	 * exists.
	 */
	private class MyAdapter extends BaseAdapter {  
		  
		    /** 
		     * 定义内部类，说明每个item由哪些控件组成 
		     */  
		  
		    private class ViewHolder {  
		        TextView tx1;  
		        TextView tx2;  
		    }  
		  
		    private String[][] title_;  
		    private String[][] summery_;  
		    public int index;  
		    

		    
		    private LayoutInflater mInflater;  
		  
		    public MyAdapter(String[][] t,String[][] s) {  
		        mInflater = LayoutInflater.from(MainMenuScreen.this);  
		        title_ = t;
		        summery_ = s;
		    }  
		  
		    @Override  
		    public int getCount() {  
		        // The row count is the length of the selected group.
		        return title_[index].length;// 得到listview的总数目  
		    }  
		  
		    @Override  
		    public Object getItem(int position) {  
		        return title_[index][position];  
		    }  
		  
		    @Override  
		    public long getItemId(int position) {  
		        return position;  
		    }  
		    
		    public int getIndex(){
		    	return index;
		    }  
		  
		    @Override  
		    public View getView(int position, View convertView, ViewGroup parent) {  
		        ViewHolder holder;  
		  
		        // A new row view is inflated only when none is recycled; recycled rows reuse the
		        // holder stored in their tag.
		        if (convertView == null) {
		            // 获得ListView每一个item的界面  
		          
		            convertView = mInflater.inflate(R.layout.listview_ele_2, null);  
		  
		            // 初始化ListView中每一个item里面各个控件  
		            holder = new ViewHolder();  
		            holder.tx1 = (TextView) convertView.findViewById(R.id.listele2_tx01);
		            holder.tx2 = (TextView) convertView.findViewById(R.id.listele2_tx02);
		            convertView.setTag(holder);  
		        } else { 
		            holder = (ViewHolder) convertView.getTag();  
		        } 
		  
		        // Text size and color are applied on every bind, so recycled rows always get this
		        // styling.
		        holder.tx1.setTextSize(Globe.stockPondFontNormal);  
		        holder.tx1.setTextColor(0xffffffff);  
		  
		        holder.tx2.setTextSize(Globe.stockPondFontMini);  
		        holder.tx2.setTextColor(0xffff8302);     
		        
		        holder.tx1.setText(title_[index][position]);  
		        holder.tx2.setText(summery_[index][position]);  
		        return convertView;  
		    }  
		  
		}  
}
