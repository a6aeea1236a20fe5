/*
 * Builds a title bar from an inflated layout whose left, name and icon areas are shown or hidden
 * by a style number. Its three buttons open registration, open or close search, or refresh the
 * hosting trade screen, depending on the style and the host. The constructor reads style and title
 * from styled attributes, finds the widgets, then applies both. onLayout applies them again on
 * every layout pass, so the stored type and title win over direct changes to the views.
 * addToContainer both stores the style and sets visibility, so setType alone shows no change until
 * the next layout.
 */
package com.android.dazhihui.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.trade.CapitalandHoldingTable;
import com.android.dazhihui.trade.EntrustNew;
import com.android.dazhihui.view.RegisterScreen;
import com.android.dazhihui.view.SearchStockScreen;
import com.debangzq.dzh.R;

public class CustomTitle extends LinearLayout {
	private TextView tv_name;
	private Button btn_login;
	private Button btn_search;
	private Button btn_user;
	/**
	 * These are the three areas whose visibility addToContainer switches per style.
	 */
	private RelativeLayout leftLayout;
	private RelativeLayout nameLayout;
	private RelativeLayout iconLayout;
	/** 标题的样式 */
	private int type;
	/** 标题的文本名称 */
	private String title;
	private Context application;

	public CustomTitle(Context context) {
		this(context, null);
	}

	public CustomTitle(Context context, AttributeSet attrs) {
		super(context, attrs);

		// 获取xml中指定的属性值
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.DZHLayout);
		// Attribute 0 is the style, defaulting to 0, and attribute 1 is the title text, which is
		// null when absent.
		type = a.getInt(0, 0);
		title = a.getString(1);
		a.recycle();
		application = context;
		// initWidget must run first because setTitle and addToContainer use the views it finds.
		initWidget();
		if (title != null)
			setTitle(title);
		addToContainer(type);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		if (title != null)
			setTitle(title);
		// This runs on every layout pass, so a style stored by setType or setLoginName takes
		// effect here.
		addToContainer(type);
	}

	/**
	 * 定制标题
	 * 
	 */
	public void initWidget() {
		RelativeLayout hostView = (RelativeLayout) View.inflate(application,
				R.layout.main_titlebar_layout, null);
		addView(hostView);
		leftLayout = (RelativeLayout) hostView
				.findViewById(R.id.main_left_title_ctrl);
		nameLayout = (RelativeLayout) hostView
				.findViewById(R.id.main_left_title_name_ctrl);
		iconLayout = (RelativeLayout) hostView
				.findViewById(R.id.main_left_title_icon_ctrl);
		btn_login = (Button) hostView.findViewById(R.id.denglu_button);
		btn_search = (Button) hostView.findViewById(R.id.search_button);
		btn_user = (Button) hostView.findViewById(R.id.user_button);

		// On the search screen the search button reads as back, and the listener then finishes
		// that screen.
		if (application instanceof SearchStockScreen) {
			btn_search.setText(application.getString(R.string.back));
		}

		btnClickListener btn = new btnClickListener();
		btn_login.setOnClickListener(btn);
		btn_search.setOnClickListener(btn);
		btn_user.setOnClickListener(btn);
		
		// type already holds the attribute value here because the constructor sets it first. In
		// style 3 the login button becomes a refresh button.
		if (type == 3) {
			btn_login.setText(application.getString(R.string.refresh));
		}
		tv_name = (TextView) hostView.findViewById(R.id.middle_title_name_txt);
	}

	/**
	 * 设置标题样式
	 * 
	 * @param type
	 */
	public void setType(int type) {
		this.type = type;
	}

	/**
	 * 设置用户登录名称
	 * 
	 * @param name
	 */
	public void setLoginName(String name) {
		String user_name = name;
		// name must not be null. Names over six characters are cut to six plus "...", so
		// "abcdefgh" shows as "abcdef..." before the greeting.
		if (user_name.length() > 6) {
			user_name = user_name.substring(0, 6);
			user_name = user_name + "...";
		}
		btn_user.setText(user_name + "，你好!");
		btn_user.setTextColor(0xffffffff);
		// After login the bar switches to style 1, which shows only the name area, and later
		// layouts keep that style.
		addToContainer(1);
	}

	/**
	 * 获取标题样式
	 * 
	 * @return type 标题的样式
	 */
	public int getType() {
		return type;
	}

	/**
	 * 布局控制
	 */
	public void addToContainer(int type) {
		// Styles 0 and 3 show the same areas and differ only in the button text and click action.
		// Values other than 0 to 3 are stored but change no visibility.
		this.type = type;
		if (type == 0) {
			// 设置简单的文本样式
			iconLayout.setVisibility(View.GONE);
			leftLayout.setVisibility(View.VISIBLE);
			nameLayout.setVisibility(View.GONE);
		} else if (type == 1) {
			// 只显示名称栏
			iconLayout.setVisibility(View.GONE);
			leftLayout.setVisibility(View.GONE);
			nameLayout.setVisibility(View.VISIBLE);
		} else if (type == 2) {
			// 显示图标
			iconLayout.setVisibility(View.VISIBLE);
			leftLayout.setVisibility(View.GONE);
			nameLayout.setVisibility(View.GONE);
		} else if (type == 3) {
			// 带刷新按钮的样式，图标去除
			iconLayout.setVisibility(View.GONE);
			leftLayout.setVisibility(View.VISIBLE);
			nameLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置标题的文本名称
	 * 
	 * @param title
	 *            标题
	 */
	public void setTitle(String title) {
		this.title = title;
		tv_name.setText(title);
	}

	/**
	 * 监听事件
	 * 
	 */
	class btnClickListener implements OnClickListener {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			Bundle bd = new Bundle();
			switch (id) {
			case R.id.denglu_button:
				// In style 3 the button only refreshes the trade screen that hosts it and never
				// opens registration.
				if (type == 3) {
					// 刷新数据
					if (application instanceof CapitalandHoldingTable) {
						((CapitalandHoldingTable) application)
								.sendHoldingTable(true);
					}
					if (application instanceof EntrustNew) {
						((EntrustNew) application).sendQueryPrice();
					}
					break;
				}
				// On the registration screen itself the login button does nothing.
				if (!(application instanceof RegisterScreen)) {
					bd.putInt("screenId", 502);
					WindowsManager
							.changeTo(application, RegisterScreen.class, bd);
				}
				break;
			case R.id.user_button:
				Bundle bd1 = new Bundle();
				bd1.putInt("screenId", 504);
				WindowsManager
						.changeTo(application, RegisterScreen.class, bd1);
				break;
			case R.id.search_button:
				if(application instanceof SearchStockScreen) {
					((Activity)application).finish();
				} else {
					WindowsManager.changeTo(application,SearchStockScreen.class);
				}
				break;
			}
		}
	}
}
