package com.android.dazhihui.http;

import com.android.dazhihui.trade.n.DataBuffer;
import com.android.dazhihui.trade.n.QuotePack;
import com.android.dazhihui.trade.n.TradePack;

/**
 * A request of one kind of parts (StructRequest, QuotePack or TradePack), framed as one package
 * (see StructRequest). The parts are encoded when the request is made; the header is written
 * by getContent(), so the request id can still be set before sending.
 */
public class Request {
	private int kind;
	private int commId;
	private int screenId;
	private int tradeRuestId;
	private DataBuffer parts = new DataBuffer();

	public Request(StructRequest output, int screenId) {
		this(new StructRequest[] { output }, screenId);
	}

	public Request(StructRequest[] output, int screenId) {
		this(0, 0, screenId);
		for (int i = 0; i < output.length; i++) {
			addPart(output[i].getType(), output[i].getBytes());
		}
	}

	public Request(QuotePack[] packs, int commId, int screenId) {
		this(1, commId, screenId);
		for (int i = 0; i < packs.length; i++) {
			addPart(packs[i].getType(), packs[i].getData());
		}
	}

	public Request(TradePack[] packs, int commId, int screenId) {
		this(2, commId, screenId);
		for (int i = 0; i < packs.length; i++) {
			addPart(packs[i].getType(), packs[i].encode());
		}
	}

	private Request(int kind, int commId, int screenId) {
		this.kind = kind;
		this.commId = commId;
		this.screenId = screenId;
	}

	private void addPart(int type, byte[] body) {
		parts.putInt(type);
		parts.putInt(body.length);
		parts.put(body);
	}

	public byte[] getContent() {
		byte[] body = parts.getData();
		DataBuffer db = new DataBuffer();
		db.putByte(0xFD);
		db.putByte(kind);
		db.putInt(commId);
		db.putInt(screenId);
		db.putInt(tradeRuestId);
		db.putInt(body.length);
		db.put(body);
		return db.getData();
	}

	/**
	 * True for TradePack requests, which go to the trade server.
	 */
	public boolean isTrade() {
		return kind == 2;
	}

	public int getCommId() {
		return commId;
	}

	public int getScreenId() {
		return screenId;
	}

	public int getTradeRuestId() {
		return tradeRuestId;
	}

	public void setTradeRuestId(int id) {
		tradeRuestId = id;
	}
}
