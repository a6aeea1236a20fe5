/*
 * Reads the body of one reply part front to back through a single cursor, so fields must be read
 * in the same order and sizes they were written, little-endian.
 */
package com.android.dazhihui.http;

/**
 * Reads one part of a quote reply, in the layout StructRequest describes.
 */
public class StructResponse {
	private byte[] data;
	private int pos;

	public StructResponse(byte[] data) {
		this.data = data;
	}

	public byte readByte() {
		return data[pos++];
	}

	/** Unsigned 16 bits. */
	public int readShort() {
		int v = (data[pos] & 0xFF) | (data[pos + 1] & 0xFF) << 8;
		pos += 2;
		return v;
	}

	/**
	 * The bytes FF FF give 65535 from readShort but -1 here.
	 */
	public int readShortWithSign() {
		return (short) readShort();
	}

	public int readInt() {
		return readShort() | readShort() << 16;
	}

	public int readIntWithSign() {
		return readInt();
	}

	public String readString() {
		int n = readShort();
		String s = new String(data, pos, n, StructRequest.UTF8);
		pos += n;
		return s;
	}
}
