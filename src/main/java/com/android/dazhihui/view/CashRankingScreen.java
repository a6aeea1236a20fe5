package com.android.dazhihui.view;

/** 涨跌排行 (4002): the quote server's stocks ranked by change. */
public class CashRankingScreen extends StockListScreen {
}
