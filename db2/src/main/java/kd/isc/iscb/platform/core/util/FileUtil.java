package kd.isc.iscb.platform.core.util;

import kd.bos.context.RequestContext;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;

public class FileUtil {

	/**
	 * Characters a file name may not hold on common file systems.
	 */
	private static final String ILLEGAL_CHARS = "\\/:*?\"<>|";

	public static String removeIllegalChar(String name) {
		StringBuilder sb = new StringBuilder(name.length());
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			if (c >= ' ' && ILLEGAL_CHARS.indexOf(c) < 0) {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Lets the current user download the file at url with the rights of the given form of the given
	 * app.
	 */
	public static void addDownloadPermission(String entity, String url, String appId) {
		DB.execute(DBRoute.of("ISCB"), "INSERT INTO T_ISC_DOWNLOAD_PERM (FURL, FENTITY, FAPPID, FUSERID) VALUES (?, ?, ?, ?)",
				new Object[] { url, entity, appId, RequestContext.get().getUserId() });
	}
}
