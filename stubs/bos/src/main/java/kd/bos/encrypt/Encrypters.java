package kd.bos.encrypt;

import java.nio.charset.StandardCharsets;
import java.util.Base64;

/**
 * Host stand-in: encrypted configuration values. A value counts as encrypted when it carries the
 * marker {@code {enc}} followed by the Base64 form of the plain text.
 */
public class Encrypters {

	private static final String MARKER = "{enc}";

	public static boolean isEncrypted(String value) {
		return value != null && value.startsWith(MARKER);
	}

	public static String decode(String value) {
		return new String(Base64.getDecoder().decode(value.substring(MARKER.length())), StandardCharsets.UTF_8);
	}
}
