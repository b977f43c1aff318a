package kd.isc.iscb.platform.core.connector.ierp;

import kd.bos.context.RequestContext;

/**
 * Helpers for this environment as the integration hub's data center.
 */
public class IerpUtil {

	/** The key of the current data center: "account@tenant" of the current request. */
	public static String getAccountKey() {
		RequestContext ctx = RequestContext.get();
		return ctx.getAccountId() + "@" + ctx.getTenantId();
	}
}
