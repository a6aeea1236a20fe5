package com.android.dazhihui.trade;

import android.widget.TextView;

import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.debangzq.dzh.R;

/**
 * 资金股份: the account's cash (11104, columns 11105, one row a currency) above its holdings
 * (11146, columns 11147).
 */
public class CapitalandHoldingTable extends TradeTable {
	public CapitalandHoldingTable() {
		super("11146", "资金股份", TradeLogin1.Headers11147, TradeLogin1.fields11147);
		layout = R.layout.capital_holding;
	}

	@Override
	public void refresh() {
		sendHoldingTable(true);
	}

	/**
	 * Asks for the holdings from their first page; with capital the cash first, and the holdings
	 * when it has come.
	 */
	public void sendHoldingTable(boolean capital) {
		if (capital) {
			send(TradeHelper.getDataHolder("11104"), 4);
		} else {
			super.refresh();
		}
	}

	@Override
	protected void reply(int id, DataHolder dh) {
		StringBuffer s = new StringBuffer();
		for (int r = 0; r < dh.getRowCount(); r++) {
			for (int c = 0; c < TradeLogin1.Headers11105.length; c++) {
				s.append(s.length() == 0 ? "" : c == 0 ? "\n\n" : "\n").append(TradeLogin1.Headers11105[c]).append(": ")
						.append(TradeHelper.trimnull(dh.getString(r, TradeLogin1.fields11105[c])));
			}
		}
		((TextView) findViewById(R.id.capital_tv)).setText(s);
		sendHoldingTable(false);
	}
}
