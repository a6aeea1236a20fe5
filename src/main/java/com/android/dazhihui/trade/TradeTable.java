/*
 * Drives a paged trade query table: init sets the layout and headers and asks for the first page,
 * sendTable pages by ten rows from the table's current ids, and httpCompleted fills the table from
 * request id 2 and passes other OK replies to reply. Subclasses supply the function, columns and
 * fields, may change layout before init, and can override send, reply and detail. A network
 * failure during a request is shown on the next update.
 */
package com.android.dazhihui.trade;

import android.os.Bundle;

import com.android.dazhihui.Globe;
import com.android.dazhihui.WindowsManager;
import com.android.dazhihui.http.Request;
import com.android.dazhihui.http.Response;
import com.android.dazhihui.trade.n.DataHolder;
import com.android.dazhihui.trade.n.TradeHelper;
import com.android.dazhihui.trade.n.TradePack;
import com.android.dazhihui.widget.CustomTitle;
import com.android.dazhihui.widget.TableLayoutTrade;
import com.debangzq.dzh.R;

/**
 * A paged table of the trade function F shown with the columns of dictionary F+1, as
 * EntrustTable_today does; a tapped row opens its detail in Cancel. The screen id is F.
 */
public abstract class TradeTable extends WindowsManager {
	private final String func, title;
	protected final String[] headers, fields;
	protected int layout = R.layout.entrustable_taday;
	private TableLayoutTrade mTableLayout;
	private int number, new_beginID, old_beginID, count;
	private boolean catchException, sendException;

	protected TradeTable(String func, String title, String[] headers, String[] fields) {
		this.func = func;
		this.title = title;
		this.headers = headers;
		this.fields = fields;
	}

	@Override
	public void init() {
		// The function id must be numeric; it is also the screen id that tags the requests sent
		// from here.
		screenId = Integer.parseInt(func);
		setContentView(layout);
		((CustomTitle) findViewById(R.id.mainmenu_upbar)).setTitle(title);
		mTableLayout = (TableLayoutTrade) findViewById(R.id.entrustable_tableLayout);
		mTableLayout.setHeaders(headers);
		mTableLayout.setCanClick(null);
		mTableLayout.setStockName("证券名称");
		mTableLayout.setHasTwoRow(false);
		refresh();
	}

	/** Asks for the first page again. */
	public void refresh() {
		mTableLayout.removeData();
		number = Globe.Table_Number;
		new_beginID = old_beginID = 0;
		send();
	}

	protected void send() {
		// 1206 is the first row wanted and 1277 how many; the table request always uses request id
		// 2.
		DataHolder dh = TradeHelper.getDataHolder(func).setInt("1206", new_beginID).setInt("1277", number);
		send(dh, 2);
	}

	protected void send(DataHolder dh, int id) {
		sendRequest(new Request(new TradePack[] { new TradePack(dh.getData()) }, 21000, screenId), id);
		// Marks a request as pending so that a following httpException is reported; any handled
		// reply clears it.
		sendException = true;
	}

	@Override
	public void sendTable(int op) {
		if (op == 2 && new_beginID != 0) {
			number = 10;
			// Paging back steps ten rows before the first shown row but not below 0: first shown
			// id 25 asks from 15, id 5 asks from 0.
			new_beginID = Math.max(mTableLayout.getBeginId() - number, 0);
			send();
		} else if (op == 3 && mTableLayout.hasMoreInfo()) {
			number = 10;
			new_beginID = mTableLayout.getEndId() + 1;
			send();
		}
	}

	@Override
	public void httpCompleted(Response resp) {
		int id = resp.getTradeRuestId();
		// Replies with this id are ignored and leave the pending flag set.
		if (id == -1369) {
			return;
		}
		mTableLayout.setMoreInfo(false);
		sendException = false;
		TradePack[] packs = resp.getTradePack();
		if (packs == null) {
			toast("　　连接失败，请重试!");
			return;
		}
		DataHolder dh = DataHolder.getFrom(packs[0].getData());
		if (!dh.isOK()) {
			toast(dh.getMessage());
		} else if (id != 2) {
			reply(id, dh);
		} else if ((count = dh.getRowCount()) == 0) {
			toast("没有取到数据 ");
		} else {
			String[][] data = new String[count][headers.length];
			int[][] colors = new int[count][headers.length];
			for (int i = 0; i < count; i++) {
				for (int c = 0; c < headers.length; c++) {
					String s = dh.getString(i, fields[c]);
					// Missing fields show as "-"; column c reads fields[c], so fields needs at
					// least as many entries as headers.
					data[i][c] = s == null ? "-" : s.trim();
					colors[i][c] = TradeHelper.getCellColor(i, c);
				}
			}
			mTableLayout.setAllLength(dh.getInt("1289"));
			mTableLayout.setSendId(new_beginID);
			mTableLayout.setData(1, data, colors);
			// After paging forward with 50 or more rows held, or after paging back, the view
			// shifts one item; old_beginID then records this page for the next comparison.
			if (new_beginID > old_beginID && mTableLayout.getDataLen() >= 50) {
				mTableLayout.moveUpOneItem();
			} else if (new_beginID < old_beginID) {
				mTableLayout.moveDownOneItem();
			}
			old_beginID = new_beginID;
		}
	}

	/** An OK reply to another request id than the table's 2. */
	protected void reply(int id, DataHolder dh) {
	}

	@Override
	public void goToMinute() {
		int i = mTableLayout.getSelection();
		// count is the row count of the last table reply, so nothing opens before a table with
		// rows has arrived.
		if (count == 0 || i < 0 || i >= mTableLayout.getDataLen()) {
			return;
		}
		String[] row = mTableLayout.getData().get(i);
		StringBuffer info = new StringBuffer();
		for (int j = 0; j < row.length; j++) {
			info.append("\n").append(headers[j]).append(": ").append(row[j] == null ? "-" : row[j]);
		}
		Bundle b = new Bundle();
		b.putString("str", info.toString());
		detail(b, row);
		changeTo(Cancel.class, b);
	}

	/** Adds to what Cancel gets for the row. */
	protected void detail(Bundle b, String[] row) {
	}

	@Override
	public void update() {
		if (catchException) {
			toast("  网络连接超时请重试......");
			catchException = false;
		}
	}

	@Override
	public void httpException(Exception e) {
		if (sendException) {
			catchException = true;
			sendException = false;
		}
	}
}
