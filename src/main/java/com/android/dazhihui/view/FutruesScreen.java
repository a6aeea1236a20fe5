package com.android.dazhihui.view;

/** 期货 (4100): the futures market. */
public class FutruesScreen extends StockListScreen {
}
