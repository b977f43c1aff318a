package kd.isc.iscb.util.connector.server;

import java.util.Map;

/**
 * One command of the connector server. Its command name is the simple name of its class.
 */
public interface CommandExecutor {

	/** Runs the command with the caller's params; the result goes back to the caller. */
	Object execute(ConnectorContext ctx, Map<String, Object> params);
}
