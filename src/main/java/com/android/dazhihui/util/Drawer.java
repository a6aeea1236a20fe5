package com.android.dazhihui.util;

import android.graphics.Color;

/**
 * Quote number formatting. Prices are ints scaled by 10^decimals.
 */
public class Drawer {
	/**
	 * value / 10^dec with dec decimals: 12345 with 2 gives "123.45", -5 with 2 gives "-0.05".
	 */
	public static String format(int value, int dec) {
		long v = Math.abs((long) value);
		String s = String.valueOf(v);
		if (dec > 0) {
			while (s.length() <= dec) {
				s = "0" + s;
			}
			s = s.substring(0, s.length() - dec) + "." + s.substring(s.length() - dec);
		}
		return value < 0 ? "-" + s : s;
	}

	/** A price of 0 means no trade and shows "-". */
	public static String formatPrice(int price, int dec) {
		return price == 0 ? "-" : format(price, dec);
	}

	/** Change from the previous close, signed: "+0.12". */
	public static String formatDelta2(int price, int close, int dec) {
		if (price == 0 || close == 0) {
			return "-";
		}
		return (price > close ? "+" : "") + format(price - close, dec);
	}

	/** Change rate in hundredths of a percent: 10.5 over 10 gives 500. */
	public static long getRate(int price, int close) {
		if (price == 0 || close == 0) {
			return 0;
		}
		return ((long) price - close) * 10000 / close;
	}

	/** Change rate as a percent with 2 decimals: "+5.00%". */
	public static String formatRate4(int price, int close) {
		if (price == 0 || close == 0) {
			return "-";
		}
		long r = getRate(price, close);
		return (r > 0 ? "+" : "") + format((int) r, 2) + "%";
	}

	/** Up red, down green, unchanged white. */
	public static int getColor(int price, int close) {
		return price > close ? Color.RED : price < close ? Color.GREEN : Color.WHITE;
	}

	public static int getColor(String price, String close) {
		return getColor(Double.compare(BaseFuction.getTransStrToDouble(price),
				BaseFuction.getTransStrToDouble(close)), 0);
	}
}
