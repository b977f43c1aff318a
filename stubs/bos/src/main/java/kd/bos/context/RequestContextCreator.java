package kd.bos.context;

/**
 * Host stand-in: binds a request context to the current thread, as a message consumer would.
 */
public class RequestContextCreator {

	public static RequestContext restoreForMQ(RequestContext ctx) {
		RequestContext.set(ctx);
		return ctx;
	}
}
