package kd.isc.iscb.platform.core.connector;

import java.sql.Connection;

import kd.isc.iscb.util.db.DbUtil;

/**
 * An open JDBC connection to an external database.
 */
public class JdbcConnectionWrapper extends ConnectionWrapper {

	private final Connection connection;

	public JdbcConnectionWrapper(Connection connection) {
		this.connection = connection;
	}

	@Override
	public void close() {
		DbUtil.close(connection);
	}
}
