package com.android.dazhihui.trade.n;

import com.android.dazhihui.util.BaseFuction;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

/**
 * A trade function's fields, as UTF-8 text: sections split by '\n', the first the header, each
 * further one a row; every field of a section is written as "\u0001key=value". The header holds
 * 21000 (function id), 21008 (return code, "0" or absent = OK) and 21009 (message), and reply
 * totals such as 1289. A request is the header alone.
 */
public class DataHolder {
	private Map<String, String> head = new LinkedHashMap<String, String>();
	private Vector<Hashtable<String, String>> rows = new Vector<Hashtable<String, String>>();

	public DataHolder(String funcId) {
		if (funcId != null) {
			head.put("21000", funcId);
		}
	}

	public DataHolder setString(String key, String value) {
		head.put(key, value == null ? "" : value);
		return this;
	}

	public DataHolder setInt(String key, int value) {
		return setString(key, String.valueOf(value));
	}

	/**
	 * Copies the header fields of the given holder that this one lacks.
	 */
	DataHolder fill(DataHolder from) {
		for (Map.Entry<String, String> e : from.head.entrySet()) {
			if (!head.containsKey(e.getKey())) {
				head.put(e.getKey(), e.getValue());
			}
		}
		return this;
	}

	public byte[] getData() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : head.entrySet()) {
			sb.append('\u0001').append(e.getKey()).append('=').append(e.getValue());
		}
		return sb.toString().getBytes(DataBuffer.UTF8);
	}

	/**
	 * Parses any bytes; text that is no DataHolder gives one with whatever fields it has.
	 */
	public static DataHolder getFrom(byte[] data) {
		DataHolder dh = new DataHolder(null);
		String[] sections = DataBuffer.decodeString(data).split("\n");
		for (int s = 0; s < sections.length; s++) {
			Hashtable<String, String> row = new Hashtable<String, String>();
			String[] fields = sections[s].split("\u0001");
			for (int i = 0; i < fields.length; i++) {
				int eq = fields[i].indexOf('=');
				if (eq > 0) {
					row.put(fields[i].substring(0, eq), fields[i].substring(eq + 1));
				}
			}
			if (s == 0) {
				dh.head.putAll(row);
			} else {
				dh.rows.add(row);
			}
		}
		return dh;
	}

	public boolean isOK() {
		String code = head.get("21008");
		return code == null || code.equals("0");
	}

	public String getMessage() {
		String msg = head.get("21009");
		return msg == null ? "" : msg;
	}

	public int getRowCount() {
		return rows.size();
	}

	/**
	 * Null for a missing row or key.
	 */
	public String getString(int row, String key) {
		return row < 0 || row >= rows.size() ? null : rows.elementAt(row).get(key);
	}

	/**
	 * 0 for a missing or non-numeric value.
	 */
	public int getInt(int row, String key) {
		return BaseFuction.getTransStrToInt(getString(row, key));
	}

	public int getInt(String key) {
		return BaseFuction.getTransStrToInt(head.get(key));
	}
}
