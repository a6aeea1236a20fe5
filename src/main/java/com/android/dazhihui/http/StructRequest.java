package com.android.dazhihui.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Vector;

/**
 * One part of a quote request.
 *
 * Wire format (this project's own, little-endian). One package, either way, on either socket:
 *   u8 0xFD, u8 kind (0 StructRequest/StructResponse parts, 1 QuotePack, 2 TradePack),
 *   i32 commId, i32 screenId, i32 request id (the id given to sendRequest); a reply echoes
 *   these three from its request,
 *   i32 n, then n bytes of parts, each: i32 type, i32 length, body.
 *   Another marker or kind, or n < 0 or n > 16 MB, is "PACKAGE_ILLEGIMATE".
 * In a body: short = 2 bytes, int = 4, byte = 1, string = u16 byte count + UTF-8,
 *   string vector = u16 count + strings. TradePack bodies: see trade.n.TradePack.
 * Part types are the quote server's (its stand-in, stubs/server/QuoteServer.java, lists them);
 * 0x0b80, the start's server info: string user name, string phone -> string bulletin, string
 * newest version, string update url, int limits.
 */
public class StructRequest {
	private int type;
	private ByteArrayOutputStream out = new ByteArrayOutputStream();

	public StructRequest(int type) {
		this.type = type;
	}

	int getType() {
		return type;
	}

	byte[] getBytes() {
		return out.toByteArray();
	}

	public void writeShort(int v) {
		out.write(v);
		out.write(v >> 8);
	}

	public void writeInt(int v) {
		writeShort(v);
		writeShort(v >> 16);
	}

	public void writeString(String s) {
		byte[] b = toUtf8(s);
		writeShort(b.length);
		out.write(b, 0, b.length);
	}

	public void writeVector(Vector<String> v) {
		writeVector(v, 0, v.size());
	}

	/**
	 * Writes at most len strings from start on, fewer when the vector ends first.
	 */
	public void writeVector(Vector<String> v, int start, int len) {
		int end = Math.min(v.size(), start + len);
		writeShort(Math.max(0, end - start));
		for (int i = start; i < end; i++) {
			writeString(v.elementAt(i));
		}
	}

	public void cloese() {
		try {
			out.close();
		} catch (IOException e) {
		}
	}

	static byte[] toUtf8(String s) {
		return (s == null ? "" : s).getBytes(UTF8);
	}

	static final Charset UTF8 = Charset.forName("UTF-8");
}
