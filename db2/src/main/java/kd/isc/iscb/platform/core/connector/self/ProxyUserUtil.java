package kd.isc.iscb.platform.core.connector.self;

import kd.bos.context.RequestContext;

/**
 * Runs work on behalf of another user.
 */
public class ProxyUserUtil {

	/** A copy of the context acting as the given user. */
	public static RequestContext createRequestContext(RequestContext ctx, String userId) {
		RequestContext proxy = ctx.copy();
		proxy.setUserId(userId);
		return proxy;
	}
}
