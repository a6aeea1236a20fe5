package com.android.dazhihui.view;

/** 港股: the Hong Kong market. */
public class HKMarketScreen extends StockListScreen {
	public HKMarketScreen() {
		screenId = 4300;
	}
}
