/*
 * Encrypts and decrypts stored strings with AES and carries the ciphertext as Base64 with no line
 * breaks. Both directions derive the same 256-bit key through secretKey, so a key string of any
 * length works. encrypt throws on failure, while decrypt reports any failure as an empty string.
 */
package com.galnevo.galnevo.util;

import android.util.Base64;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES encryption of the values the app stores (login data, the cached profile). The AES key is the
 * SHA-256 digest of the key string. The same value and key always give the same text, since
 * LocalDbManager looks a row up by its encrypted user id.
 */
public class StringCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	/**
	 * @return Base64 text of the encrypted value; null for a null value
	 */
	public static String encrypt(String value, String key) {
		if (value == null) {
			return null;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.ENCRYPT_MODE, secretKey(key));
			byte[] encrypted = cipher.doFinal(value.getBytes("UTF-8"));
			return Base64.encodeToString(encrypted, Base64.NO_WRAP);
		} catch (Exception e) {
			// An encryption failure is rethrown unchecked and reaches the caller, unlike a
			// decryption failure.
			throw new IllegalStateException("加密失败", e);
		}
	}

	/**
	 * @return the plain value; null for null, "" for "" and for text that does not decrypt with
	 *         this key
	 */
	public static String decrypt(String value, String key) {
		if (value == null || value.length() == 0) {
			return value;
		}
		try {
			Cipher cipher = Cipher.getInstance(TRANSFORMATION);
			cipher.init(Cipher.DECRYPT_MODE, secretKey(key));
			// Text that is not valid Base64, or that was made with another key, throws here or in
			// decode and ends in the catch below.
			byte[] decrypted = cipher.doFinal(Base64.decode(value, Base64.NO_WRAP));
			return new String(decrypted, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static SecretKeySpec secretKey(String key) throws Exception {
		// SHA-256 always gives 32 bytes, so the spec is an AES-256 key whatever the length of the
		// key string.
		byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		return new SecretKeySpec(digest, "AES");
	}
}
