package com.android.dazhihui.view;

/** 债券 (4007): the bond market. */
public class BondScreen extends StockListScreen {
}
