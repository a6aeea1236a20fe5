package com.android.dazhihui.trade.n;

import java.security.SecureRandom;
import java.util.Arrays;

/**
 * One part of a trade package (kind 2 of the package in http.StructRequest). Types: 13 the
 * handshake, plain both ways; 0 a plain DataHolder; 1 a DataHolder under the session key,
 * whose body is AES.encrypt(i32 seqId, i32 n, n bytes of DataHolder text). A DataHolder pack
 * made after setKey goes as type 1.
 */
public class TradePack {
	private static final SecureRandom RANDOM = new SecureRandom();
	private static byte[] key;
	private static int seqId;

	private int type;
	private byte[] data;

	public TradePack(byte[] data) {
		this(key == null ? 0 : 1, data);
	}

	public TradePack(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}

	/**
	 * The body as it goes on the wire.
	 */
	public byte[] encode() {
		if (type != 1) {
			return data;
		}
		DataBuffer db = new DataBuffer();
		db.putInt(seqId);
		db.putInt(data.length);
		db.put(data);
		return AES.encrypt(db.getData(), key);
	}

	public static TradePack decode(int type, byte[] body) {
		if (type != 1) {
			return new TradePack(type, body);
		}
		DataBuffer db = new DataBuffer(AES.decrypt(body, key));
		db.getInt();
		return new TradePack(type, db.get(db.getInt()));
	}

	/**
	 * The session key (the handshake's MD5) and the sequence id the server gave; null ends the
	 * session.
	 */
	public static void setKey(byte[] k, int seq) {
		key = k;
		seqId = seq;
	}

	public static byte[] randomBytes(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	public static int randomInt() {
		return RANDOM.nextInt();
	}

	/**
	 * The UTF-8 bytes of s in a field of len bytes, cut or filled with zero bytes.
	 */
	public static byte[] toBytes(String s, int len) {
		return Arrays.copyOf(s.getBytes(DataBuffer.UTF8), len);
	}

	public static boolean match(byte[] a, byte[] b) {
		return Arrays.equals(a, b);
	}
}
