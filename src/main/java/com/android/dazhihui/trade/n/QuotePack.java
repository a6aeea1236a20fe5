package com.android.dazhihui.trade.n;

/**
 * A typed binary part of a quote request or reply (kind 1 of the package in StructRequest).
 */
public class QuotePack {
	private int type;
	private byte[] data;

	public QuotePack(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
