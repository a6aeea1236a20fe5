package com.android.dazhihui.rms;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

/**
 * Key/value store kept across restarts (the app's shared preferences "rms"). Each put is
 * written at once; close() has nothing left to do.
 */
public class RmsAdapter {
	private SharedPreferences sp;

	public RmsAdapter(Context context) {
		sp = context.getSharedPreferences("rms", Context.MODE_PRIVATE);
	}

	public void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	public void put(String key, long value) {
		sp.edit().putLong(key, value).commit();
	}

	public void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	public void put(String key, byte[] value) {
		put(key, Base64.encodeToString(value, Base64.NO_WRAP));
	}

	public int getInt(String key) {
		return getInt(key, 0);
	}

	public int getInt(String key, int def) {
		return sp.getInt(key, def);
	}

	public long getLong(String key) {
		return sp.getLong(key, 0);
	}

	/** "" when the key was never stored. */
	public String getString(String key) {
		return sp.getString(key, "");
	}

	/** null when the key was never stored. */
	public byte[] getBytes(String key) {
		String s = sp.getString(key, null);
		return s == null ? null : Base64.decode(s, Base64.NO_WRAP);
	}

	public void close() {
	}
}
