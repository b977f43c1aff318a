package kd.bos.url;

import kd.bos.stub.Settings;

/**
 * Host stand-in: the platform's web address, from the setting {@code bos.url}.
 */
public class UrlService {

	public static String getDomainContextUrl() {
		return Settings.get("bos.url", "http://localhost:8080/ierp");
	}
}
