/*
 * Shows a scrolling block of fund profile text below the tab strip. init reads screenId and
 * isStock from the launching intent, sizes the scroll view and shows a "no content" placeholder.
 * For screen 2612 it also sends request 2315 with the current stock code, and httpCompleted
 * replaces the placeholder with the decoded reply text. Option-menu choices finish this screen and
 * pass the target screen id to the static FundListScreen registered through setInstance.
 */
package com.android.dazhihui.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.http.StructRequest;
import com.android.dazhihui.http.StructResponse;
import com.android.dazhihui.util.Functions;
import com.debangzq.dzh.R;

/**
 *	类说明：基金公司概况页面
 */
public class FundTextScreen extends WindowsManager {
	private ScrollView mScrollView;
	private TextView m_TextView;
	/**
	 * Indexed by how far a menu item id lies past fundhb1, so the fundhb ids must be consecutive.
	 * For example, fundhb3 gives index 2 and screen 2615.
	 */
	private int[] screenIDArrayMoney = {2612, 2614, 2615, 2616}; 
	/**
	 * Indexed by how far a menu item id lies past fundqb1: fundqb1 maps to 2611 and fundqb2 to
	 * 2613.
	 */
	private int[] screenIDArrayStock = {2611, 2613}; 
	private boolean isStock;

	@Override
	public void init() {
		Intent intent = getIntent();
		Bundle bd = intent.getExtras();
		// The launching intent must carry extras, as FundTabHost supplies; getExtras returning
		// null would throw here.
		screenId = bd.getInt("screenId");
		isStock= bd.getBoolean("isStock");
		setContentView(R.layout.fundtext_layout);

		// Height is the full screen minus bottom button, title, task bar and tab strip. If
		// FundTabHost has not yet measured the tab strip, its height counts as zero.
		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT,
				Globe.fullScreenHeight-Globe.BottomButton_H-Globe.Title_H-Globe.mTaskHeight-FundTabHost.sTabWidget_H);
		mScrollView = (ScrollView) findViewById(R.id.fund_ScrollView);
		mScrollView.setLayoutParams(rl);

		m_TextView = (TextView) findViewById(R.id.fund_TextView);
		m_TextView.setText(getString(R.string.nocontent));

		// Only 2612 sends a request; 2616 sends nothing, so its placeholder text stays.
		if(screenId==2612){
			new StringBuilder(String.valueOf(Globe.stockName)).append("(")
			.append(getString(R.string.jbgk)).append(")").toString();
			sendJJGK();
		}else if(screenId==2616){
			new StringBuilder(String.valueOf(Globe.stockName)).append("(")
			.append(getString(R.string.xwgg)).append(")").toString();
		}
	}

	private void sendJJGK(){
		StructRequest output = new StructRequest(2315);
		output.writeString(Globe.stockCode);
		Request request = new Request(output, screenId);
		sendRequest(request, true);
		output.cloese();
	}

	@Override
	public void httpCompleted(Response resp) {
		try{
			// getData returns null when the reply holds no 2315 part, and the placeholder is then
			// left in place. Any decoding error is printed and also leaves the current text
			// unchanged.
			byte[] tmp =resp.getData(2315);
			if(tmp!=null){
				StructResponse in = new StructResponse(tmp);
				m_TextView.setText(Functions.formatSpecString(in.readString()));
			}
		}catch(Exception ex){
			ex.printStackTrace();
		}
	}

	//按键处理
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		Functions.Log("keyCode="+keyCode);
		switch (keyCode) {

		case KeyEvent.KEYCODE_SEARCH:// 搜索
			changeTo(SearchStockScreen.class);
			break;
		case KeyEvent.KEYCODE_MENU:
			openPopupwin();
			break;
		default:
			break;
		}
		// Search and menu keys are still passed on to the superclass after being handled here.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void openPopupwin() {
		// Opens the main menu with type 2, then finishes this screen so it does not stay
		// underneath.
		Bundle bd = new Bundle();
		bd.putInt("type", 2);
		changeTo(MainMenuScreen.class, bd);
		finish();
	}

	@Override
	public void onCreateOptionMenu(Menu menu) {
		super.createMenu(R.menu.fundhb_menu, menu);
		if(isStock){//股票
			mMenu.setGroupVisible(R.id.fund_group, false);
			mMenu.setGroupVisible(R.id.fundqb_group, true);
			mMenu.setGroupVisible(R.id.fundhb_group, true);
		}else{//货币
			mMenu.setGroupVisible(R.id.fund_group, false);
			mMenu.setGroupVisible(R.id.fundqb_group, false);
			mMenu.setGroupVisible(R.id.fundhb_group, true);
		}
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Reapplies the same group visibility as onCreateOptionMenu to mMenu each time the menu is
		// about to show. Money funds hide the fundqb group; stock funds show it.
		if(isStock){//股票
			mMenu.setGroupVisible(R.id.fund_group, false);
			mMenu.setGroupVisible(R.id.fundqb_group, true);
			mMenu.setGroupVisible(R.id.fundhb_group, true);
		}else{//货币
			mMenu.setGroupVisible(R.id.fund_group, false);
			mMenu.setGroupVisible(R.id.fundqb_group, false);
			mMenu.setGroupVisible(R.id.fundhb_group, true);
		}
		return true;
	}

	@Override
	public void onOptionMenuSelect(int id) {
		switch(id){
		case R.id.fundqb1:
		case R.id.fundqb2:
			finish();
			// The stock items always pass true as the stock flag, whatever isStock holds.
			application.setScreen(screenIDArrayStock[id-R.id.fundqb1], true);
			break;
		case R.id.fundhb1:
			// fundhb1 maps to 2612, which is this text screen itself, so on 2612 the choice is
			// ignored instead of reopening the same screen.
			if(screenId!=2612){
				finish();
				application.setScreen(screenIDArrayMoney[id-R.id.fundhb1], isStock);
			}
			break;
		case R.id.fundhb2:
		case R.id.fundhb3:
		case R.id.fundhb4:
			finish();
			application.setScreen(screenIDArrayMoney[id-R.id.fundhb1], isStock);
			break;
		}
	}

	/**
	 * 设置application的FundListScreen的实例
	 * @param tab
	 */
	public static void setInstance(FundListScreen tab) {
		// The instance is static, shared by every FundTextScreen. It must be set before any menu
		// choice, because onOptionMenuSelect calls it directly.
		application = tab;
	}
	private static FundListScreen application;

	@Override
	public void destroy() {

	}

	@Override
	public void clean() {

	}

	@Override
	public void update() {

	}

	@Override
	public void httpException(Exception e) {

	}

}
