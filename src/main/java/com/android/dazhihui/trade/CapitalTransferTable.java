package com.android.dazhihui.trade;

/**
 * 当日调拨流水: today's allocation records (function 12096, columns 12097).
 */
public class CapitalTransferTable extends TradeTable {
	public CapitalTransferTable() {
		super("12096", "当日调拨流水", TradeLogin1.Headers12097, TradeLogin1.fields12097);
	}
}
