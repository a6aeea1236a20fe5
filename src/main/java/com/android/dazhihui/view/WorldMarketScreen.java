package com.android.dazhihui.view;

/** 全球指数 (5001, 5002): the world indices; a paid feature (Globe.limits bit 1) from the menus. */
public class WorldMarketScreen extends StockListScreen {
}
