/*
 * Configures the trade table for function 11140 with the 11141 headers and fields.
 */
package com.android.dazhihui.trade;

/**
 * 当日成交: today's deals (11140, columns 11141).
 */
public class BargainTable_today extends TradeTable {
	public BargainTable_today() {
		super("11140", "当日成交", TradeLogin1.Headers11141, TradeLogin1.fields11141);
	}
}
