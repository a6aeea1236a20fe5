/*
 * Draws a fund's trend chart for screen 2611. init calls setScreen, which builds the layout, adds
 * a FundLineCtrl sized by Globe.rec_fund and sends a paired 2310/2311 request for Globe.stockCode.
 * httpCompleted takes the decimal length from the 2310 reply and gives the chart the 2311 bytes
 * with that length. Touches on 2611 go to the chart as press, drag and release. Orientation
 * changes rebuild the rectangles and hide the bars in landscape. A popup menu maps item positions
 * to other market screens.
 */
package com.android.dazhihui.view;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.android.dazhihui.GameConst;
import com.android.dazhihui.Globe;
import com.android.dazhihui.Rectangle;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.adapter.GridViewAdapter;
import com.android.dazhihui.ctrl.FlipperCtrl;
import com.android.dazhihui.ctrl.FundLineCtrl;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.http.StructRequest;
import com.android.dazhihui.http.StructResponse;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.widget.BottomButton;
import com.android.dazhihui.widget.TableLayout;
import com.android.dazhihui.widget.TaskBar;
import com.debangzq.dzh.R;

import java.util.Vector;

/**
 *	基金走势
 *	类说明：基金走势视图
 */
public class FundTrend extends WindowsManager{
	private FlipperCtrl flipperCtrl;
	private GridViewAdapter adapter = null;
	private TaskBar mTaskBar;
	private FundLineCtrl fundLineCtrl;
	private BottomButton button;
	private int index;
	private Rectangle rec_table_2;
	private String[] listName = null;
	private TableLayout mTableLayout;
	private int[] screenIDArrayMoney = {2612, 2614, 2615, 2616};
	private int[] screenIDArrayStock = {2611, 2613};
	private boolean isStock;

	private byte turn = 0;
	private int new_beginID = 0;
	private int old_beginID = 0;


	@Override
	public void init() {
		// The intent extras sent by FundTabHost are not read. The screen id and stock flag are
		// fixed here instead.
		screenId = 2611;
		isStock = true;
		listName = getResources().getStringArray(R.array.fund_gallery_name);

		// A restored screenId is read here, but setScreen resets screenId to 2611 regardless of
		// the id it receives.
		if(savedInstanceState!=null){
			screenId = savedInstanceState
			.getInt("screenId");
		}
		adapter = new GridViewAdapter(this, 2,
				GameConst.popupWin_Table_Ids,
				GameConst.popupWin_Table_Names);
		
		setScreen(screenId, isStock);
	}


	/**
	 * 发包：基金走势包
	 */
	private void sendJZZS(){

		// Both requests carry the same stock code and travel in one Request. httpCompleted later
		// picks the reply parts apart by their type numbers.
		StructRequest[] output = new StructRequest[2];
		// 增加基金走势包：基金净值、基金资料
		output[0] = new StructRequest(2310);
		output[0].writeString(Globe.stockCode);
		output[1] = new StructRequest(2311);
		output[1].writeString(Globe.stockCode);
		Request request = new Request(output, screenId);
		sendRequest(request, true);
	}

	
	/**
	 * Paging step set by sendTable, always 10 rows.
	 */
	private int number;
	

	//	表和数字区域左右移动
	@Override
	public void sendTable(int index) {
		// Index 2 pages back. Once new_beginID is non-zero, the new start is the table's begin id
		// minus 10, clamped at 0. For example, begin 25 gives 15, and begin 7 gives 0.
		if (index == 2) {
			if (new_beginID != 0) {
				delAutoRequest(autoRequest);
				number = 10;
				new_beginID = mTableLayout.getBeginId() - number > 0 ? mTableLayout
						.getBeginId() - number : 0;
			}
			return;
		} else if (index == 3) {

			// 去服务器的包
			Vector<String[]> data = mTableLayout.getData();
			if (data != null) {
				if (mTableLayout.hasMoreInfo()) {
					delAutoRequest(autoRequest);
					new_beginID = mTableLayout.getEndId() + 1;
					number = 10;
					
				}
				return;
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
		super.onConfigurationChanged(newConfig);
		// ORIENTATION_PORTRAIT is 1 and ORIENTATION_LANDSCAPE is 2, so this maps portrait to 0 and
		// landscape to 1. setScreen and RectangleInit test for that 0.
		orientation = newConfig.orientation-1;
		Functions.Log("orientation = "+orientation);

		// Window, bitmaps and rectangles are rebuilt for the new size before the popup is closed
		// and visibility is switched.
		windowInit();
		BitmapInit();
		RectangleInit();
		closePopupwin();
		if(newConfig.orientation == Configuration.ORIENTATION_PORTRAIT){
			button.setVisibility(View.VISIBLE);
			mTaskBar.setVisibility(View.VISIBLE);
			if(screenId==2611){		
				fundLineCtrl.setRect(Globe.rec_fund);
			}
		}else{
			button.setVisibility(View.INVISIBLE);
			mTaskBar.setVisibility(View.INVISIBLE);
			if(screenId==2611){		
				fundLineCtrl.setRect(Globe.rec_fund);
			}
		}

	}

	/**
	 * Both arguments are ignored: the screen id becomes 2611 and the stock flag true.
	 * setContentView replaces the whole view, so each call creates a new chart control and sends a
	 * new request.
	 */
	public void setScreen(int id, boolean is) {
		int lid=-1;
		int rid=5;
		screenId = 2611;
		setContentView(R.layout.fund_framelayout);
		FrameLayout m_FrameLayout = (FrameLayout) this
		.findViewById(R.id.fundframe_framelayout);

		mTaskBar = (TaskBar) findViewById(R.id.fundframe_btnbar);

		isStock = true;

		fundLineCtrl = new FundLineCtrl(this);
		// Globe.rec_fund holds whatever FundTabHost last computed on a focus change.
		// onWindowFocusChanged reapplies it later.
		fundLineCtrl.setRect(Globe.rec_fund);
		m_FrameLayout.addView(fundLineCtrl);
		

		//底下按钮
		 button = (BottomButton) findViewById(R.id.fundframe_button);

		// The task bar is given left id -1 and right id 5.
		mTaskBar.setLeftId(lid);
		mTaskBar.setRightId(rid);

		// Non-zero means landscape, where the bottom button and task bar are hidden, as in
		// onConfigurationChanged.
		if (orientation != 0) {
			button.setVisibility(View.INVISIBLE);
			mTaskBar.setVisibility(View.INVISIBLE);
		}
		//基金走势包
		sendJZZS();
	}

	@Override
	public void update() {
		if(fundLineCtrl!=null){
			// postInvalidate lets a redraw be requested from a thread other than the UI thread.
			fundLineCtrl.postInvalidate();
		}
	}

	public int getScreenId() {
		return screenId;
	}


	public boolean getStockType() {
		return isStock;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		// Picks up the latest Globe.rec_fund, which FundTabHost rebuilds when its own window focus
		// changes.
		fundLineCtrl.setRect(Globe.rec_fund);
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	public void openPopupwin() {
		Bundle bd = new Bundle();
		bd.putInt("type", 2);
		changeTo(MainMenuScreen.class, bd);
		finish();
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
	}

	@Override
	public void onOptionMenuSelect(int id) {
	}

	@Override
	public void popWinItemSelected(int id) {
		switch (id) {
		case 0:// 自选
			removeScreenWithoutId(1000);
			Bundle bd0 = new Bundle();
			bd0.putInt("screenId", 1110);
			changeTo(StockListScreen.class, bd0);
			break;
		case 1:// A股行情
			Globe.canShowFXJ = false;
			// Bit 13 of Globe.limits grants FXJ. For example, limits 0x2000 sets canShowFXJ true.
			if (((Globe.limits >>> 13) & 1) == 1) {
				Globe.canShowFXJ = true;
			}
			Bundle bd7 = new Bundle();
			// The stock-pond and FXJ flags together choose the submenu screen: both give 1001, FXJ
			// only gives 1004, stock pond only gives 1005, and neither gives 1003.
			if (Globe.canShowStockPond && Globe.canShowFXJ) {
				bd7.putInt("screenId", 1001);
			} else if (!Globe.canShowStockPond && Globe.canShowFXJ) {
				bd7.putInt("screenId", 1004);
			} else if (Globe.canShowStockPond && !Globe.canShowFXJ) {
				bd7.putInt("screenId", 1005);
			} else {
				bd7.putInt("screenId", 1003);
			}
			removeScreenWithoutId(1000);
			changeTo(SubMenuScreen.class, bd7);
			break;
		case 2:// 大盘五分钟
			removeScreenWithoutId(1000);
			Bundle bd1 = new Bundle();
			bd1.putInt("screenId", 4052);
			changeTo(FiveMinuteListScreen.class, bd1);
			break;
		case 3:// 期货实时行情
			removeScreenWithoutId(1000);
			Bundle bd2 = new Bundle();
			bd2.putInt("screenId", 4100);
			changeTo(FutruesScreen.class, bd2);
			break;
		case 5:// 环球市场
			// Opens world markets only when Functions.LimitCheck allows limit 1; otherwise the
			// choice does nothing.
			if (Functions.LimitCheck(1, this)) {
				removeScreenWithoutId(1000);
				Bundle bd4 = new Bundle();
				bd4.putInt("screenId", 5002);
				changeTo(WorldMarketScreen.class, bd4);
			}
			break;
		case 6:// 港股市场
			removeScreenWithoutId(1000);
			changeTo(HKMarketScreen.class);
			break;
		case 7:
			removeScreenWithoutId(1000);
			Bundle bd6 = new Bundle();
			bd6.putInt("screenId", 4007);
			changeTo(BondScreen.class, bd6);
			break;
		}
	}

	@Override
	public void clean() {

	}

	@Override
	public void destroy() {

	}

	@Override
	public void httpCompleted(Response resp) {
		try{
			//基金净值
			byte[] tmp =resp.getData(2310);
			if(tmp!=null){
				// The 2310 reply fields must be read in this order. The two strings and the state
				// byte are read only to reach the decimal length that follows.
				StructResponse in = new StructResponse(tmp);
				String jz = in.readString();
				String fRate= in.readString();
				byte tstate = in.readByte();
				int decLen = in.readByte();

				//基金资料
				tmp =resp.getData(2311);
				// The chart gets the 2311 data only when a 2310 part was also present. Any
				// exception is swallowed and leaves the chart unchanged.
				if(tmp!=null){
					fundLineCtrl.setData(tmp, (byte)decLen);
				}
			}
		}catch(Exception ex){

		}
	}

	@Override
	public void httpException(Exception e) {

	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (screenId == 2611) {
			int touchAction = event.getAction();
			int x = (int) event.getX();
			// The y coordinate is shifted by Globe.beginY before it is passed to the chart.
			int y = (int) event.getY() - Globe.beginY;
			// The gesture detector sees every event on this screen before the chart handlers run.
			mGestureDetector.onTouchEvent(event);

			switch (touchAction) {

			case MotionEvent.ACTION_DOWN: // 触笔按下

				if (screenId == 2611 && fundLineCtrl != null) {
					fundLineCtrl.onPointerPressed(x, y);
				}
				break;

			case MotionEvent.ACTION_UP: // 触笔抬起
				if (screenId == 2611 && fundLineCtrl != null) {
					fundLineCtrl.onPointerReleased(x, y);
				}
				break;
			case MotionEvent.ACTION_MOVE: // 触笔滑动
				if (screenId == 2611 && fundLineCtrl != null) {
					fundLineCtrl.onPointerDragged(x, y);
				}
			}
		}
		// The event is always reported as consumed, even when the screen is not 2611.
		return true;
	}

	@Override
	public void goToMinute() {
		Vector<String> codes = mTableLayout.getCode();

		if (codes!=null){
			int id=mTableLayout.getSelection();
			int len=codes.size();

			// The selection is range-checked against the code list. The row's first column then
			// becomes the global stock name.
			if(id>=0&&id<len){
				Globe.stockCode=codes.elementAt(id);
				Vector<String[]> captionDec=mTableLayout.getData();
				String[] name=captionDec.elementAt(id);
				Globe.stockName=name[0];

				if(screenId!=2601){
				}

			}
		}
	}

	@Override
	public void RectangleInit() {
		// The task bar height is computed only once, while it is still zero. It is the scaled
		// button height, truncated to an int, plus 4.
		if (Globe.mTaskHeight == 0) {
			Globe.mTaskHeight = (int) (Globe.rec_btn2.getHeight() * Globe.scale_icon)
			+ 4;
		}
		if (orientation == 0) {
			// In portrait the table area also leaves room for the bottom button, task bar and tab
			// strip. In landscape only the title height is removed.
			Globe.recTable = new Rectangle(0, 0, Globe.fullScreenWidth,
					Globe.fullScreenHeight - Globe.BottomButton_H
							- Globe.mTaskHeight - Globe.Title_H-FundTabHost.sTabWidget_H);
			// 30% of the height with integer division, so a height of 95 gives 28.
			rec_table_2 = new Rectangle(0, Globe.Title_H,
					Globe.fullScreenWidth, Globe.fullScreenHeight
							- Globe.BottomButton_H - Globe.mTaskHeight
							- Globe.Title_H - Globe.fullScreenHeight * 30 / 100);
		} else {
			Globe.recTable = new Rectangle(0, Globe.Title_H,
					Globe.fullScreenWidth, Globe.fullScreenHeight
							- Globe.Title_H);
			rec_table_2 = new Rectangle(0, Globe.Title_H,
					Globe.fullScreenWidth-FundTabHost.sTabWidget_H, Globe.fullScreenHeight
							- Globe.Title_H - Globe.fullScreenHeight * 30 / 100);
		}
	}
}
