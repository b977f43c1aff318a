/*
 * Connection-test command that returns a new map with three entries: the account key from
 * IerpUtil, and the account and tenant of the thread's request context.
 */
package kd.isc.iscb.connector.ierp.svc;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.isc.iscb.platform.core.connector.ierp.IerpUtil;
import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;

/**
 * Connection test: answers with the data center that serves the call.
 */
public class TestService implements CommandExecutor {

	public Object execute(ConnectorContext ctx, Map<String, Object> params) {
		Map<String, Object> info = new HashMap<String, Object>();
		// The dispatcher test expects this key to equal Fixture.KEY, the account and tenant of the
		// default context joined by @.
		info.put("accountKey", IerpUtil.getAccountKey());
		info.put("account", RequestContext.get().getAccountId());
		info.put("tenant", RequestContext.get().getTenantId());
		return info;
	}
}
