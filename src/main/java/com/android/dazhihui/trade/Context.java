package com.android.dazhihui.trade;

/**
 * Trade-side state shared between screens.
 */
public class Context {
	public static int TRADE_MENU_INDEX;
}
