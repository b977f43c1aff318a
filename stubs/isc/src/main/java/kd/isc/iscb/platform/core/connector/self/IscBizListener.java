package kd.isc.iscb.platform.core.connector.self;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import kd.bos.context.RequestContext;

/**
 * Stand-in (stubs/isc): the business-event listeners of the integration platform, whose engine was
 * not shipped. init() records the account and tenant ("account@tenant") it initialised them for.
 */
public class IscBizListener {

	private static final List<String> initialised = new CopyOnWriteArrayList<String>();

	public static void init() {
		initialised.add(RequestContext.get().getAccountId() + "@" + RequestContext.get().getTenantId());
	}

	public static List<String> getInitialised() {
		return initialised;
	}
}
