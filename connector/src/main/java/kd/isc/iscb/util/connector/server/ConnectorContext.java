package kd.isc.iscb.util.connector.server;

import java.sql.Connection;
import java.util.Map;

/**
 * What the connector server needs from the environment that serves it.
 */
public interface ConnectorContext {

	enum Operation {
		READ, WRITE
	}

	/** The key that data exchanged with the caller is encrypted with. */
	String getKey();

	Connection getConnection();

	void dispose(Connection cn);

	boolean supportsTransaction();

	void logger(String message, Throwable error);

	void logger(String command, String sql, Map<String, Object> params);

	/** Whether the operation on the object (entity or table) is permitted. */
	boolean isValid(String meta, Operation op);

	Returns createReturns(String command);

	Object getResult(String id);

	void removeResult(String id);
}
