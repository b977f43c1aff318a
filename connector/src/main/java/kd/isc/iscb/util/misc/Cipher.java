package kd.isc.iscb.util.misc;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts text with a key (AES with the first 16 bytes of the key's SHA-256, Base64 text).
 */
public class Cipher {

	public static String encrypt(String text, String key) {
		return Base64.getEncoder().encodeToString(run(javax.crypto.Cipher.ENCRYPT_MODE, text.getBytes(StandardCharsets.UTF_8), key));
	}

	public static String decrypt(String text, String key) {
		return new String(run(javax.crypto.Cipher.DECRYPT_MODE, Base64.getDecoder().decode(text), key), StandardCharsets.UTF_8);
	}

	private static byte[] run(int mode, byte[] data, String key) {
		try {
			byte[] hash = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec(hash, 0, 16, "AES"));
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalArgumentException("Cipher failed: " + e.getMessage(), e);
		}
	}
}
