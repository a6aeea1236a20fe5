package com.android.dazhihui.view;

/** 我的自选：the watchlist (Globe.vecFreeStock), quoted by code. */
public class StockMineListScreen extends StockListScreen {
	public StockMineListScreen() {
		screenId = 1100;
	}
}
