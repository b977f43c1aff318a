/*
 * Command that runs IerpConnectorUtil.initAccount and answers Boolean.TRUE; an exception from it
 * is not caught here and reaches the caller.
 */
package kd.isc.iscb.connector.ierp.svc;

import java.util.Map;

import kd.isc.iscb.connector.ierp.IerpConnectorUtil;
import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;

/**
 * (Re)initialises the connector for the calling account.
 */
public class InitEnvService implements CommandExecutor {

	public Object execute(ConnectorContext ctx, Map<String, Object> params) {
		IerpConnectorUtil.initAccount();
		return Boolean.TRUE;
	}
}
