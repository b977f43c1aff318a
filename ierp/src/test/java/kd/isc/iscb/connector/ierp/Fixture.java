/*
 * Test helpers: call sends a params map through a new IscServiceDispatcher, sql writes the ISCB
 * database, and grant rewrites and reloads KEY's hub grants.
 */
package kd.isc.iscb.connector.ierp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.isc.iscb.util.connector.PermissionMode;
import kd.isc.iscb.util.connector.server.ConnectorCallback;

/** Calls through the dispatcher as the host does, and sets up grants for the test account. */
final class Fixture {

	/**
	 * Account 1 of tenant tenant, the request context stub's defaults; grants and modes are stored
	 * under it.
	 */
	static final String KEY = "1@tenant";

	/**
	 * The dispatch test expects messages of handled command failures to end with this, and a null
	 * params map's message not to.
	 */
	static final String SUFFIX = "\t@IERP　\r\n　";

	static ApiResult call(String command, Object... kv) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("command", command);
		for (int i = 0; i < kv.length; i += 2) {
			params.put((String) kv[i], kv[i + 1]);
		}
		return new IscServiceDispatcher().doCustomService(params);
	}

	static void sql(String sql, Object... params) {
		DB.execute(DBRoute.of("ISCB"), sql, params);
	}

	/** Mode GRANTED with exactly these grants ("meta:OP") loaded. */
	static void grant(String... grants) {
		sql("DELETE FROM t_iscb_hub_grant WHERE fdatacenter = ?", KEY);
		for (String g : grants) {
			// Example: "t_r:READ" gives fmeta t_r and fop READ; a grant without a colon throws.
			sql("INSERT INTO t_iscb_hub_grant (fdatacenter, fmeta, fop) VALUES (?, ?, ?)", KEY, g.split(":")[0], g.split(":")[1]);
		}
		IerpConnectorUtil.refreshPermission("1", "tenant");
		ConnectorCallback.setPermissionMode(KEY, PermissionMode.GRANTED);
	}

	static Map<String, Object> map(Object... kv) {
		Map<String, Object> m = new HashMap<String, Object>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put((String) kv[i], kv[i + 1]);
		}
		return m;
	}
}
