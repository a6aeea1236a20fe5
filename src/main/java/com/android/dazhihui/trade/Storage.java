/*
 * Keeps trade records in a private preference file as delimited text and mirrors them in static
 * fields, which other trade code reads and assigns directly. Creating an instance loads each saved
 * record over its static, save writes one record by id, and reset clears both the file and the
 * statics. A caller therefore assigns a static and then saves it, and constructs an instance
 * before reading.
 */
package com.android.dazhihui.trade;

import android.content.SharedPreferences;

/**
 * Trade data kept across restarts (shared preferences "trade"). The statics are the working
 * copy: the constructor reloads every stored record into them, save(id) writes one record back.
 * Records: 25 TRADE_ACCOUNTS, 29 DICT_UP_FLAG, 30 DICT_NAMES, 31 DICT_HEADERS, 32 DICT_FIELDS,
 * 39 ENTRUST_ACCOUNTS with ENTRUST_NAME, 40 MOBILE_ACCOUNT_QUANSHANG, 41 MINE_CODES.
 */
public class Storage {
	public static String[][] TRADE_ACCOUNTS = new String[0][];
	public static String DICT_UP_FLAG = "";
	public static String[] DICT_NAMES = new String[0];
	public static String[][] DICT_HEADERS = new String[0][];
	public static String[][] DICT_FIELDS = new String[0][];
	public static String[][] ENTRUST_ACCOUNTS = new String[0][];
	public static String ENTRUST_NAME = "";
	public static String[] MOBILE_ACCOUNT_QUANSHANG;
	public static String[] MINE_CODES;

	private SharedPreferences sp;

	public Storage(android.content.Context context) {
		sp = context.getSharedPreferences("trade", android.content.Context.MODE_PRIVATE);
		String s;
		// Only records that exist overwrite the statics; a missing key leaves the field as it is,
		// including a value set earlier in this process.
		if ((s = get(25)) != null) TRADE_ACCOUNTS = table(s);
		if ((s = get(29)) != null) DICT_UP_FLAG = s;
		if ((s = get(30)) != null) DICT_NAMES = row(s);
		if ((s = get(31)) != null) DICT_HEADERS = table(s);
		if ((s = get(32)) != null) DICT_FIELDS = table(s);
		if ((s = get(39)) != null) ENTRUST_ACCOUNTS = table(s);
		// ENTRUST_NAME has its own key and falls back to the current static when none is saved.
		ENTRUST_NAME = sp.getString("ENTRUST_NAME", ENTRUST_NAME);
		if ((s = get(40)) != null) MOBILE_ACCOUNT_QUANSHANG = row(s);
		if ((s = get(41)) != null) MINE_CODES = row(s);
	}

	public void save(int id) {
		SharedPreferences.Editor e = sp.edit();
		String key = String.valueOf(id);
		// An id outside the listed cases puts nothing, and the commit then writes an unchanged
		// file.
		switch (id) {
		case 25: e.putString(key, text(TRADE_ACCOUNTS)); break;
		case 29: e.putString(key, DICT_UP_FLAG); break;
		case 30: e.putString(key, text(DICT_NAMES)); break;
		case 31: e.putString(key, text(DICT_HEADERS)); break;
		case 32: e.putString(key, text(DICT_FIELDS)); break;
		case 39: e.putString(key, text(ENTRUST_ACCOUNTS)).putString("ENTRUST_NAME", ENTRUST_NAME); break;
		case 40: e.putString(key, text(MOBILE_ACCOUNT_QUANSHANG)); break;
		case 41: e.putString(key, text(MINE_CODES)); break;
		}
		e.commit();
	}

	/** Clears every stored record and sets the statics back to empty. */
	public void reset() {
		sp.edit().clear().commit();
		TRADE_ACCOUNTS = new String[0][];
		DICT_UP_FLAG = "";
		DICT_NAMES = new String[0];
		DICT_HEADERS = new String[0][];
		DICT_FIELDS = new String[0][];
		ENTRUST_ACCOUNTS = new String[0][];
		ENTRUST_NAME = "";
		MOBILE_ACCOUNT_QUANSHANG = null;
		MINE_CODES = null;
	}

	public void close() {
	}

	private String get(int id) {
		return sp.getString(String.valueOf(id), null);
	}

	// Each item ends with \1, each row of a table with \2; null is not stored.
	private static String text(String[] a) {
		if (a == null) return null;
		StringBuilder sb = new StringBuilder();
		for (String s : a) sb.append(s == null ? "" : s).append('\1');
		return sb.toString();
	}

	private static String text(String[][] t) {
		if (t == null) return null;
		StringBuilder sb = new StringBuilder();
		// Example: {{"a","b"},{"c"}} becomes a\1b\1\2c\1\2; a null row is written as an empty row.
		for (String[] a : t) sb.append(a == null ? "" : text(a)).append('\2');
		return sb.toString();
	}

	private static String[] row(String s) {
		return s.length() == 0 ? new String[0] : s.substring(0, s.length() - 1).split("\1", -1);
	}

	private static String[][] table(String s) {
		// Drops the final \2 before splitting, and -1 keeps empty rows; each row then drops its
		// final \1, so the example splits back into {"a","b"} and {"c"}, and null items come back
		// as empty strings.
		String[] rows = s.length() == 0 ? new String[0] : s.substring(0, s.length() - 1).split("\2", -1);
		String[][] t = new String[rows.length][];
		for (int i = 0; i < rows.length; i++) t[i] = row(rows[i]);
		return t;
	}
}
