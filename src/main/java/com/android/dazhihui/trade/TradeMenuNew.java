/*
 * Trade menu screen that shows ten trading actions in a four-column icon grid, each tap opening a
 * trade screen. The menu key opens a popup of market screens instead. init builds the layout, the
 * title and task bar, the grid and the popup adapter. Exit runs one cleanup routine, reached
 * either by confirming the exit dialog from the last grid item or by the setup screen returning
 * result 4097. That routine stops the trade heartbeat flag, calls done on the Protector instance,
 * clears TradeHelper and finishes the screen.
 */
package com.android.dazhihui.trade;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.android.dazhihui.GameConst;
import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.GridViewAdapter;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.Protector;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.view.BondScreen;
import com.android.dazhihui.view.FiveMinuteListScreen;
import com.android.dazhihui.view.FundListScreen;
import com.android.dazhihui.view.FutruesScreen;
import com.android.dazhihui.view.HKMarketScreen;
import com.android.dazhihui.view.SearchStockScreen;
import com.android.dazhihui.view.StockListScreen;
import com.android.dazhihui.view.SubMenuScreen;
import com.android.dazhihui.view.WorldMarketScreen;
import com.android.dazhihui.widget.BottomButton;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TaskBar;
import com.debangzq.dzh.R;

public class TradeMenuNew extends WindowsManager {

	private CustomTitle mCustomTitle;

	/** 底部button **/
	private BottomButton button;

	/** 底部toolbar **/
	private TaskBar mTaskBar;
	/** 交易菜单单项名称 **/
	private String[] gridName = { "资金股份", "委托买入", "委托卖出", "委托撤单", "当日成交",
			"当日委托", "历史成交", "新股配号", "委托设置", "退    出" };

	/** 交易菜单网格 **/
	private GridView grid_IconAll;
	/**
	 * Icon for each gridName entry at the same index; both arrays hold ten items.
	 */
	private Integer[] mImageIds = { R.drawable.tradece_zjgf,
			R.drawable.tradece_mai, R.drawable.tradece_mai2,
			R.drawable.tradece_cedan, R.drawable.tradece_drcj,
			R.drawable.tradece_drwt, R.drawable.tradece_lscx,
			R.drawable.tradece_qzxq, R.drawable.tradece_set,
			R.drawable.tradece_exit };

	private int icon_Height;

	/** popupwindow 适配器 */
	private GridViewAdapter adapter = null;

	// 交易菜单初始化
	public void framemaincreate() {
		mCustomTitle = (CustomTitle) findViewById(R.id.mainmenu_upbar);
		mCustomTitle.setTitle("委托菜单");
		mTaskBar = (TaskBar) findViewById(R.id.mainmenu_btnbar);
		mTaskBar.setLeftId(-1);
		mTaskBar.setRightId(-1);
		button = (BottomButton) findViewById(R.id.mainmenu_button);
	}

	@Override
	public void init() {
		screenId = 30022;
		setContentView(R.layout.trademenunew_layout);
		this.setFatherLayout(findViewById(R.id.mainmenu_layout));
		// Runs only after setContentView, because findViewById searches the layout just set and
		// would return null before it.
		framemaincreate();
		grid_IconAll = ((GridView) findViewById(R.id.mainmenu_gridall));
		// grid_IconAll must be assigned first, since initGridViewLayout calls methods on it. The
		// popup adapter built next is created once here and reused by every openPopupwin call.
		initGridViewLayout();
		// 交易菜单内容在:GameConst.java
		adapter = new GridViewAdapter(this, 2, GameConst.popupWin_Table_Ids,
				GameConst.popupWin_Table_Names);
		LinearLayout btnBar = (LinearLayout) findViewById(R.id.mainmenu_btnbar);
	}

	/**
	 * 初始化交易菜单网格
	 */
	public void initGridViewLayout() {
		// With four columns the ten items lay out as rows of 4, 4 and 2.
		grid_IconAll.setAdapter(new GridViewAdapter(this, 1, mImageIds,
				gridName));
		grid_IconAll.setSelector(R.drawable.icon_down);
		grid_IconAll.setNumColumns(4);
		grid_IconAll.setOnItemClickListener(new ItemClickListener2());
	}

	public void RectangleInit() {

	};

	/**
	 * Clears the heartbeat flag, then calls done on the Protector instance and clears TradeHelper
	 * before finish closes the screen.
	 */
	private void exitwtClearData() {
		TradeHelper.canHeart = false;
		Protector.getInstance().done();
		TradeHelper.clear();
		finish();
	}

	/**
	 * Only the confirm button runs the cleanup; cancel just closes the dialog and leaves the menu
	 * open.
	 */
	public void exitwt() {
		new AlertDialog.Builder(this)
				.setIcon(R.drawable.alert_dialog_icon)
				.setTitle(R.string.ifwantwtquit)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								exitwtClearData();
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {

							}
						}).show();
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 3121 is the request code used when grid item 8 starts SetupMenu; only result 4097 from
		// it triggers the exit cleanup, and any other result is ignored.
		case 3121:
			if (resultCode == 4097) {
				this.exitwtClearData();
			}
			break;
		default:
			break;
		}
	}

	public void openPopupwin() {
		int width = Globe.fullScreenWidth;
		int row = 2;

		// Two rows of 79 give a popup height of 158, spanning the full screen width.
		int height = row * 79;
		this.layoutPopupwin(width, height, adapter);
		// The size and adapter must be set by layoutPopupwin before the base class shows the
		// popup.
		super.openPopupwin();
	}

	/**
	 * id is the popup item index; ids above 7 fall to default and do nothing.
	 */
	public void popWinItemSelected(int id) {
		switch (id) {
		case 0:
			Bundle bd = new Bundle();
			bd.putInt("screenId", 1110);
			changeTo(StockListScreen.class, bd);

			break;
		case 1:
			// 根据权限位选择子菜单
			Globe.canShowFXJ = false;
			// Tests bit 13 of Globe.limits, e.g. limits 0x2000 gives (0x2000 >>> 13) & 1 = 1.
			// canShowFXJ is reset to false just before this, so a cleared bit turns it off again.
			if ((int) (Globe.limits >>> 13 & 1) == 1) {
				Globe.canShowFXJ = true;
			}

			Bundle bbb = new Bundle();
			// Four combinations pick the submenu: both flags give 1001, only FXJ gives 1004, only
			// StockPond gives 1005, neither gives 1003.
			if (Globe.canShowStockPond && Globe.canShowFXJ)
				bbb.putInt("screenId", 1001);
			else if (!Globe.canShowStockPond && Globe.canShowFXJ) {
				bbb.putInt("screenId", 1004);
			} else if (Globe.canShowStockPond && !Globe.canShowFXJ) {
				bbb.putInt("screenId", 1005);
			} else {
				bbb.putInt("screenId", 1003);
			}

			changeTo(SubMenuScreen.class, bbb);

			break;
		case 2:
			Bundle bbb2 = new Bundle();
			bbb2.putInt("screenId", 4052);
			changeTo(FiveMinuteListScreen.class, bbb2);
			break;
		case 3:
			Bundle bb = new Bundle();
			bb.putInt("screenId", 4100);
			changeTo(FutruesScreen.class, bb);
			break;
		case 4:
			Bundle b = new Bundle();
			b.putInt("screenId", 2601);
			b.putBoolean("isStock", true);
			changeTo(FundListScreen.class, b);
			break;
		case 5:
			// 加入商城限制
			if (Functions.LimitCheck(1, TradeMenuNew.this)) {
				Bundle bb1 = new Bundle();
				bb1.putInt("screenId", 5002);
				changeTo(WorldMarketScreen.class, bb1);
			}
			break;
		case 6:
			changeTo(HKMarketScreen.class);
			break;
		case 7:
			Bundle b7 = new Bundle();
			b7.putInt("screenId", 4007);
			changeTo(BondScreen.class, b7);
			break;

		default:
			break;
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Both keys still pass the event on to super, so the base key handling runs as well.
		if (keyCode == KeyEvent.KEYCODE_MENU) {
			this.openPopupwin();
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			changeTo(SearchStockScreen.class);
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 9gongge
	 * */
	class ItemClickListener2 implements OnItemClickListener {

		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			new Intent();
			Bundle bd = null;
			// Buy and sell share EntrustNew, told apart by screenId 0 or 1; items 6 and 7 share
			// HistoryQuiry, with 11142 and 11148.
			switch (position) {
			case 0:
				// 0资金股份
				changeTo(CapitalandHoldingTable.class);
				break;
			case 1:
				// 1委托买入
				bd = new Bundle();
				bd.putInt("screenId", 0);
				changeTo(EntrustNew.class, bd);
				break;
			case 2:
				// 2委托卖出
				bd = new Bundle();
				bd.putInt("screenId", 1);
				changeTo(EntrustNew.class, bd);
				break;
			case 3:
				// 3委托撤单
				changeTo(CancelTable.class);
				break;
			case 4:
				// 4当日成交
				changeTo(BargainTable_today.class);
				break;
			case 5:
				// 5当日委托
				changeTo(EntrustTable_today.class);
				break;
			case 6:
				// 6历史成交
				bd = new Bundle();
				bd.putInt("screenId", 11142);
				changeTo(HistoryQuiry.class, bd);
				break;
			case 7:
				// 7新股配号
				bd = new Bundle();
				bd.putInt("screenId", 11148);
				changeTo(HistoryQuiry.class, bd);
				break;
			case 8:
				// Started for a result with code 3121 so that onActivityResult can run the exit
				// cleanup when the setup screen returns 4097.
				Intent setupIntent = new Intent(TradeMenuNew.this,
						SetupMenu.class);
				startActivityForResult(setupIntent,
						3121);

				break;
			case 9:
				exitwt();
				break;
			default:
				break;
			}
		}

	}

	/**
	 * These WindowsManager hooks are empty, so responses or errors passed to httpCompleted and
	 * httpException are ignored by this screen.
	 */
	@Override
	public void clean() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void update() {

	}

	@Override
	public void onCreateOptionMenu(Menu menu) {

	}

	@Override
	public void onOptionMenuSelect(int id) {

	}

	@Override
	public void httpCompleted(Response resp) {

	}

	@Override
	public void httpException(Exception e) {

	}
}
