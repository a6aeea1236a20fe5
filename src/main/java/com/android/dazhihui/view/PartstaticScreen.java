package com.android.dazhihui.view;

/** 阶段统计 (4601): change over a period; a paid feature (Globe.limits bit 4). */
public class PartstaticScreen extends StockListScreen {
}
