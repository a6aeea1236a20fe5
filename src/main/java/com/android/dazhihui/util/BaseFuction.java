package com.android.dazhihui.util;

import java.text.DecimalFormat;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BaseFuction {
	/**
	 * Decodes a drawable and scales it by scaleW and scaleH (at least 1 px each way).
	 */
	public static Bitmap createBitmap(Resources res, int id, float scaleW, float scaleH) {
		Bitmap b = BitmapFactory.decodeResource(res, id);
		if (b == null) {
			return null;
		}
		return Bitmap.createScaledBitmap(b, Math.max(1, (int) (b.getWidth() * scaleW)),
				Math.max(1, (int) (b.getHeight() * scaleH)), true);
	}

	/** Formats a number string with a DecimalFormat pattern; bad input comes back unchanged. */
	public static String getFormatString(String s, String pattern) {
		try {
			return new DecimalFormat(pattern).format(Double.parseDouble(s.trim()));
		} catch (Exception e) {
			return s;
		}
	}

	/** 0 for null or bad input. */
	public static double getTransStrToDouble(String s) {
		try {
			return Double.parseDouble(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** 0 for null or bad input. */
	public static int getTransStrToInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
