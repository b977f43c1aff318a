package kd.bos.dataentity.resource;

/**
 * Host stand-in: the platform's language resources. Every text is returned as given (the key and
 * project name only identify it for translation).
 */
public final class ResManager {

	private ResManager() {
	}

	public static String loadKDString(String text, String key, String project, Object... params) {
		return text;
	}
}
