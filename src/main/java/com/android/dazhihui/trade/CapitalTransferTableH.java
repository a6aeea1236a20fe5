package com.android.dazhihui.trade;

/**
 * 历史调拨流水: the allocation records between two dates (function 12098, columns 12099).
 */
public class CapitalTransferTableH extends TransferTable {
	public CapitalTransferTableH() {
		super("12098", "历史调拨流水", TradeLogin1.Headers12099, TradeLogin1.fields12099);
	}
}
