package com.android.dazhihui.trade.n;

import java.security.GeneralSecurityException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB without padding under a 16-byte key. encrypt fills the data with zero bytes to whole
 * 16-byte blocks, so the handshake's 16 bytes stay 16.
 */
public class AES {
	public static byte[] encrypt(byte[] data, byte[] key) {
		return run(Cipher.ENCRYPT_MODE, Arrays.copyOf(data, (data.length + 15) / 16 * 16), key);
	}

	public static byte[] decrypt(byte[] data, byte[] key) {
		return run(Cipher.DECRYPT_MODE, data, key);
	}

	private static byte[] run(int mode, byte[] data, byte[] key) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/NoPadding");
			c.init(mode, new SecretKeySpec(key, "AES"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}
}
