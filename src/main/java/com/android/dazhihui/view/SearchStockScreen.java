/*
 * Runs as StockListScreen under id 1300, whose init skips the first request for this id. Tapping
 * go puts the typed text in the inherited key, which the 0x0b8c request sends as its argument.
 * Picking a row then switches to the recently viewed list.
 */
package com.android.dazhihui.view;

import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.dazhihui.Globe;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.util.Functions;
import com.debangzq.dzh.R;

/**
 * 股票搜索：the quote server's matches for a code or a name. The one chosen goes to the front of
 * the recently viewed stocks, which then show (StockListScreen 1110).
 */
public class SearchStockScreen extends StockListScreen {
	public SearchStockScreen() {
		screenId = 1300;
	}

	@Override
	public void init() {
		super.init();
		findViewById(R.id.stocklist_search).setVisibility(View.VISIBLE);
		findViewById(R.id.stocklist_go).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The search text must be set in key before send, because send writes key into the
				// request.
				key = ((EditText) findViewById(R.id.stocklist_key)).getText().toString().trim();
				if (key.length() == 0) {
					Toast.makeText(SearchStockScreen.this, "请输入股票代码或名称", Toast.LENGTH_SHORT).show();
				} else {
					// Clears the previous matches before the new search is sent.
					table.removeData();
					send(0, Globe.Table_Number);
				}
			}
		});
	}

	@Override
	public void httpCompleted(Response resp) {
		super.httpCompleted(resp);
		// A list reply with no rows means nothing matched. The request stops refreshing and the
		// user is told.
		if (resp.getData(0x0b8c) != null && table.getDataLen() == 0) {
			delAutoRequest(autoRequest);
			Toast.makeText(this, "没有找到匹配的股票", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void goToMinute() {
		String[] row = table.getData().elementAt(table.getSelection());
		// As StockListScreen builds each row, column 4 holds the code and column 0 the name.
		Globe.stockCode = row[4];
		Globe.stockName = row[0];
		// Removing the code before inserting it at index 0 moves a code that is already listed to
		// the front, so it never appears twice.
		Globe.vecLaterStock.remove(row[4]);
		Globe.vecLaterStock.insertElementAt(row[4], 0);
		Functions.saveLaterStock();
		open(this, StockListScreen.class, 1110);
		finish();
	}
}
