package kd.isc.iscb.platform.core.util;

import kd.bos.context.RequestContext;

/**
 * Request contexts and tenant properties.
 */
public class ContextUtil {

	/** A copy of the current context for the given account and tenant. */
	public static RequestContext createRequestContext(String accountId, String tenantId) {
		RequestContext ctx = RequestContext.get().copy();
		ctx.setAccountId(accountId);
		ctx.setTenantId(tenantId);
		return ctx;
	}

	/** The tenant's property of that name (a Java system property here), or null. */
	public static String getTenantProperty(String name) {
		return System.getProperty(name);
	}
}
