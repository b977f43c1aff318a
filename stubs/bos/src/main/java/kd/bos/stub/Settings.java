package kd.bos.stub;

/**
 * Host stand-in: the platform's settings, read from Java system properties.
 */
public final class Settings {

	private Settings() {
	}

	public static String get(String name, String defaultValue) {
		String value = System.getProperty(name);
		return value == null || value.trim().isEmpty() ? defaultValue : value.trim();
	}
}
