package com.android.dazhihui.trade.n;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Little-endian binary buffer: written with the put methods, or read from given bytes. A string
 * is a u16 byte count and UTF-8 bytes; a string array a u16 count and its strings.
 */
public class DataBuffer {
	static final Charset UTF8 = Charset.forName("UTF-8");

	private ByteArrayOutputStream out = new ByteArrayOutputStream();
	private byte[] data;
	private int pos;

	public DataBuffer() {
	}

	public DataBuffer(byte[] data) {
		this.data = data;
	}

	public void put(byte[] b) {
		out.write(b, 0, b.length);
	}

	public void putByte(int v) {
		out.write(v);
	}

	private void putShort(int v) {
		out.write(v);
		out.write(v >> 8);
	}

	public void putInt(int v) {
		putShort(v);
		putShort(v >> 16);
	}

	public void putString(String s) {
		byte[] b = s.getBytes(UTF8);
		putShort(b.length);
		put(b);
	}

	public void putStrings(String[] s) {
		putShort(s.length);
		for (int i = 0; i < s.length; i++) {
			putString(s[i]);
		}
	}

	public byte[] getData() {
		return out.toByteArray();
	}

	public boolean getBoolean() {
		return data[pos++] != 0;
	}

	public byte[] get(int n) {
		pos += n;
		return Arrays.copyOfRange(data, pos - n, pos);
	}

	private int getShort() {
		pos += 2;
		return (data[pos - 2] & 0xFF) | (data[pos - 1] & 0xFF) << 8;
	}

	public int getInt() {
		return getShort() | getShort() << 16;
	}

	public String[] getStrings() {
		String[] s = new String[getShort()];
		for (int i = 0; i < s.length; i++) {
			s[i] = new String(get(getShort()), UTF8);
		}
		return s;
	}

	/**
	 * The bytes as UTF-8 text, as a DataHolder pack is written.
	 */
	public static String decodeString(byte[] b) {
		return new String(b, UTF8);
	}
}
