package com.android.dazhihui.trade;

import android.os.Bundle;

import java.util.Arrays;

/**
 * 委托撤单: today's orders that can still be cancelled (11132, columns 11133). A row opens Cancel
 * with its contract number, and the list is asked again when the screen comes back.
 */
public class CancelTable extends TradeTable {
	private boolean shown;

	public CancelTable() {
		super("11132", "委托撤单", TradeLogin1.Headers11133, TradeLogin1.fields11133);
	}

	@Override
	public void showNotify() {
		if (shown) {
			refresh();
		}
		shown = true;
	}

	@Override
	protected void detail(Bundle b, String[] row) {
		int k = Arrays.asList(fields).indexOf("1042");
		if (k >= 0) {
			b.putString("1042", row[k]);
		}
	}
}
