package com.android.dazhihui.view;

import android.os.Bundle;

import com.android.dazhihui.Globe;

/**
 * 基金列表 (2601): the quote server's funds. The one chosen becomes Globe.stockCode/stockName and
 * opens FundTabHost; FundTextScreen's menu comes back here through setScreen.
 */
public class FundListScreen extends StockListScreen {
	private static final Class<?>[] FUND_SCREENS = { FundTrend.class, FundTextScreen.class, FundHold.class,
			FundShare.class, FundStruct.class, FundTextScreen.class };

	public FundListScreen() {
		screenId = 2601;
	}

	@Override
	public void init() {
		super.init();
		FundTextScreen.setInstance(this);
	}

	@Override
	public void goToMinute() {
		String[] row = table.getData().elementAt(table.getSelection());
		Globe.stockCode = row[4];
		Globe.stockName = row[0];
		changeTo(FundTabHost.class);
	}

	/** Opens the fund's screen 2611–2616 on its own. */
	public void setScreen(int id, boolean isStock) {
		Bundle bd = new Bundle();
		bd.putInt("screenId", id);
		bd.putBoolean("isStock", isStock);
		changeTo(FUND_SCREENS[id - 2611], bd);
	}
}
