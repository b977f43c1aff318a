package kd.isc.iscb.connector.ierp.svc;

import java.util.Map;

import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;

/**
 * Stand-in (stubs/isc): base of the connector commands whose engines were not shipped. Each
 * answers with an error naming its command.
 */
public abstract class StandInCommand implements CommandExecutor {

	public Object execute(ConnectorContext ctx, Map<String, Object> params) {
		throw new UnsupportedOperationException("Command " + getClass().getSimpleName() + " is not available here: its engine was not shipped.");
	}
}
