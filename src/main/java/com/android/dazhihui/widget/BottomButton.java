/*
 * Builds a five-button bottom navigation bar and sends each button press to another screen through
 * WindowsManager. The bar inflates one child layout and labels its buttons from the theme row
 * chosen by type. The constructor reads type from styled attributes before calling initButton,
 * because initButton uses it to pick the labels. The hosting Context is stored and later cast to
 * WindowsManager or tested against screen classes, so the bar expects to sit inside one of those
 * screens. Measure and layout give the single inflated child the full size of this view.
 */
package com.android.dazhihui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.trade.RemoveAccount;
import com.android.dazhihui.trade.TradeLogin1;
import com.android.dazhihui.trade.TradeLogin2;
import com.android.dazhihui.trade.TradeMenuNew;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.util.Functions;
import com.android.dazhihui.view.CashRankingScreen;
import com.android.dazhihui.view.FundTabHost;
import com.android.dazhihui.view.KlineScreen;
import com.android.dazhihui.view.MainMenuScreen;
import com.android.dazhihui.view.MinuteScreen;
import com.android.dazhihui.view.StockMineListScreen;
import com.debangzq.dzh.R;

public class BottomButton extends LinearLayout {
	/** 底部按钮 */
	private Button[] myButton;
	/** 不同主题的底部按钮的名称 */
	private String[][] name = {
			{ "首页", "排行", "自选", "交易", "更多" },
			{ "首页", "排行", "自选", "交易", "设置" },
			{ "首页", "排行", "自选", "交易", "更多" } };
	/** 底部按钮栏的主题类型 */
	private int type;
	/**
	 * The hosting screen. Click handling casts it to WindowsManager or checks it against screen
	 * classes to pick the action.
	 */
	private Context application;

	public BottomButton(Context context) {
		this(context, null);
	}

	public BottomButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 获取xml中指定的属性值
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DZHLayout);

		// Attribute 0 of DZHLayout is the theme, and it defaults to 0 when absent. It must be 0, 1
		// or 2 because it selects a row of name.
		type = a.getInt(0, 0);
		a.recycle();
		application = context;
		initButton();
	}

	/**
	 * 设置底部按钮主题
	 * 
	 * @param t
	 */
	public void setType(int t) {
		// The labels set in initButton take the new theme's names.
		type = t;
		// t must be 0, 1 or 2. Only the text changes; the colour and listener set in initButton
		// stay.
		for (int i = 0; i < myButton.length; i++) {
			myButton[i].setText(name[type][i]);
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// The first child is the bar inflated in initButton. It gets the whole area of this view
		// instead of the place LinearLayout computed for it.
		View view = getChildAt(0);
		if (view.getVisibility() != GONE) {
			int width = getWidth();
			int height = getHeight();
			view.layout(0, 0, width, height);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		View view = getChildAt(0);
		// The child is measured with this view's own specs so it can fill the same size in
		// onLayout.
		view.measure(widthMeasureSpec, heightMeasureSpec);
	}

	/**
	 * 初始化底部按钮xml文件
	 */
	public void initButton() {
		myButton = new Button[5]; // 初始化按钮数组

		LinearLayout hostView = (LinearLayout) View.inflate(application,
				R.layout.button_ele, null);
		// Each call adds another inflated bar. Measure and layout only handle getChildAt(0), the
		// first one.
		addView(hostView);
		myButton[0] = (Button) hostView.findViewById(R.id.btnele_btn1);
		myButton[1] = (Button) hostView.findViewById(R.id.btnele_btn2);
		myButton[2] = (Button) hostView.findViewById(R.id.btnele_btn3);
		myButton[3] = (Button) hostView.findViewById(R.id.btnele_btn4);
		myButton[4] = (Button) hostView.findViewById(R.id.btnele_btn5);
		// One listener serves all five buttons and tells them apart by view id.
		btnClickListener bcl = new btnClickListener();
		for (int i = 0; i < myButton.length; i++) {
			myButton[i].setText(name[type][i]);
			myButton[i].setTextColor(Color.WHITE);
			myButton[i].setOnClickListener(bcl);
		}
	}

	/**
	 * 底部button栏的监听事件
	 * 
	 */
	class btnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();

			switch (id) {
			case R.id.btnele_btn1: // 首页
				if (application instanceof MainMenuScreen) {
					((MainMenuScreen) application).showWebView();
				} else {
					// Outside the main menu, screens other than id 1000 are removed and the first
					// container entry is treated as the main menu. If the cast or lookup throws,
					// all screens are cleared and MainMenuScreen is started with type 0.
					try {
						((WindowsManager) application)
								.removeScreenWithoutId(1000);
						WindowsManager windowsManager = Globe.ViewContainer.elementAt(0);
						((MainMenuScreen) windowsManager).showWebView();
					} catch (Exception e) {
						Functions.removeAllScreen();
						Bundle bd1 = new Bundle();
						bd1.putInt("type", 0);
						WindowsManager.changeTo(application, MainMenuScreen.class, bd1);
					}
				}
				break;
			case R.id.btnele_btn2: { // 排行
				((WindowsManager) application).removeScreenWithoutId(1000);
				// The ranking screen is opened with screenId 4002 after clearing every screen
				// except id 1000.
				Bundle bd1 = new Bundle();
				bd1.putInt("screenId", 4002);
				WindowsManager.changeTo(application, CashRankingScreen.class, bd1);
				break;
			}
			case R.id.btnele_btn3: // 自选
				((WindowsManager) application).removeScreenWithoutId(1000);
				WindowsManager.changeTo(application, StockMineListScreen.class);
				break;
			case R.id.btnele_btn4: // 交易
				if (application instanceof TradeMenuNew 
						|| application instanceof TradeLogin2 
						|| application instanceof TradeLogin1 
						|| application instanceof RemoveAccount) {
					// 当直接点击交易按钮的时候，点击后不再回调交易界面
				} else if (application instanceof MinuteScreen || application instanceof KlineScreen) {
					// 判断是分时还是K线
					((WindowsManager) application).openPopupwinWithType(2);
				} else {
					// Opens the trading menu only with a live login and the first login screen
					// otherwise.
					if (TradeHelper.hasLogined()) {
						WindowsManager.changeTo(application, TradeMenuNew.class);
					} else {
						WindowsManager.changeTo(application, TradeLogin1.class);
					}
				}
				break;
			case R.id.btnele_btn5: // 更多
				// FundTabHost ignores this button. Chart screens open popup type 1 and every other
				// screen opens the default popup.
				if (application instanceof FundTabHost) {

				} else if (application instanceof MinuteScreen || application instanceof KlineScreen) {
					// 判断是分时还是K线
					((WindowsManager) application).openPopupwinWithType(1);
				} else {
					((WindowsManager) application).openPopupwin();
				}
				break;
			}
		}
	}
}
