package com.android.dazhihui.http;

import com.android.dazhihui.trade.n.DataBuffer;
import com.android.dazhihui.trade.n.QuotePack;
import com.android.dazhihui.trade.n.TradePack;

import java.util.Hashtable;
import java.util.Vector;

/**
 * One reply package, parsed by analysisData (layout in StructRequest). Its commId, screenId and
 * request id are those of the request, which the server echoes.
 */
public class Response {
	private int commId;
	private int screenId;
	private int tradeRuestId;
	private Hashtable<Integer, byte[]> data;
	private QuotePack[] quotePacks;
	private TradePack[] tradePacks;

	public void analysisData(byte[] bytes) throws Exception {
		DataBuffer db = new DataBuffer(bytes);
		int kind = db.get(2)[1];
		commId = db.getInt();
		screenId = db.getInt();
		tradeRuestId = db.getInt();
		int left = db.getInt();
		Hashtable<Integer, byte[]> structs = new Hashtable<Integer, byte[]>();
		Vector<QuotePack> quotes = new Vector<QuotePack>();
		Vector<TradePack> trades = new Vector<TradePack>();
		while (left > 0) {
			int type = db.getInt();
			byte[] body = db.get(db.getInt());
			left -= 8 + body.length;
			if (kind == 0) {
				structs.put(type, body);
			} else if (kind == 1) {
				quotes.add(new QuotePack(type, body));
			} else {
				trades.add(TradePack.decode(type, body));
			}
		}
		if (kind == 0) {
			data = structs;
		} else if (kind == 1) {
			quotePacks = quotes.toArray(new QuotePack[quotes.size()]);
		} else {
			tradePacks = trades.toArray(new TradePack[trades.size()]);
		}
	}

	/**
	 * The body of the StructResponse part of this type, or null when the reply has none.
	 */
	public byte[] getData(int type) {
		return data == null ? null : data.get(type);
	}

	public QuotePack[] getQuotePack() {
		return quotePacks;
	}

	/**
	 * Null when no trade reply arrived, as for a failure.
	 */
	public TradePack[] getTradePack() {
		return tradePacks;
	}

	public int getCommId() {
		return commId;
	}

	public void setCommId(int commId) {
		this.commId = commId;
	}

	public int getScreenId() {
		return screenId;
	}

	public void setScreenId(int screenId) {
		this.screenId = screenId;
	}

	public int getTradeRuestId() {
		return tradeRuestId;
	}

	public void setTradeRuestId(int id) {
		tradeRuestId = id;
	}
}
