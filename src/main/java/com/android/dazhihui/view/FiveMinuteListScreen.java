package com.android.dazhihui.view;

/** 五分钟涨速 (4052): change over the last five minutes. */
public class FiveMinuteListScreen extends StockListScreen {
}
