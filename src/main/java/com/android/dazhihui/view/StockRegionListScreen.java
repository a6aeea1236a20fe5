package com.android.dazhihui.view;

/** 板块监测 (4500): the quote server's sectors. */
public class StockRegionListScreen extends StockListScreen {
}
