package kd.isc.iscb.connector.ierp.svc;

import java.util.Map;

import kd.isc.iscb.connector.ierp.IerpConnectorUtil;
import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;

/**
 * The hub changed the grants of the calling account: every node reloads them.
 */
public class PushPermissionService implements CommandExecutor {

	public Object execute(ConnectorContext ctx, Map<String, Object> params) {
		IerpConnectorUtil.broadcastPermission();
		return Boolean.TRUE;
	}
}
