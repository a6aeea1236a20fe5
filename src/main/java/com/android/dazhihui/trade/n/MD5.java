/*
 * Computes the MD5 digest of a byte array, turning a missing MD5 provider into an unchecked
 * IllegalStateException.
 */
package com.android.dazhihui.trade.n;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class MD5 {
	public static byte[] getMD5(byte[] data) {
		try {
			return MessageDigest.getInstance("MD5").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
