package kd.bos.orm.util;

/**
 * Host stand-in: argument assertions.
 */
public class Assert {

	public static void notNull(Object value, String message) {
		if (value == null) {
			throw new IllegalArgumentException(message);
		}
	}
}
