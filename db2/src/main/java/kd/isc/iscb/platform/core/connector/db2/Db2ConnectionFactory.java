/*
 * Supplies DB2 connections to the JDBC connector framework: getURL packs host, port, database and
 * schema from the configuration into a colon-joined string, and createDataSource splits it back
 * into a type-4 DB2 data source. Other overrides give the test query, row limiting, supported
 * metadata types and the quote character.
 */
package kd.isc.iscb.platform.core.connector.db2;

import com.ibm.db2.jcc.DB2SimpleDataSource;

import java.sql.SQLException;

import kd.bos.dataentity.entity.DynamicObject;
import kd.isc.iscb.platform.core.connector.ConnectionWrapper;
import kd.isc.iscb.platform.core.connector.JdbcConnectionWrapper;
import kd.isc.iscb.platform.core.connector.jdbc.AbstractConnectionFactory;
import kd.isc.iscb.util.connector.server.MetaType;

public class Db2ConnectionFactory extends AbstractConnectionFactory {

	@Override
	protected DB2SimpleDataSource createDataSource(String url, String user, String password) throws SQLException {
		DB2SimpleDataSource db2DataSource = new DB2SimpleDataSource();
        db2DataSource.setUser(user);
        db2DataSource.setPassword(password);
        // Fields come back in getURL's order, e.g. "db1:50000:SAMPLE:APP" gives server db1, port
        // 50000, database SAMPLE, schema APP.
        String[] urlPara = url.split(":");
        String serverName = urlPara[0];
        int portNumber = Integer.parseInt(urlPara[1]);
        String databaseName = urlPara[2];
        String schema = urlPara[3];
        db2DataSource.setServerName(serverName);
        db2DataSource.setPortNumber(portNumber);
        db2DataSource.setDatabaseName(databaseName);
        //使用type 4驱动
        db2DataSource.setDriverType(4);
        //设置当前schema
        db2DataSource.setCurrentSchema(schema);

		return db2DataSource;
	}

	@Override
	protected String getURL(DynamicObject cfg) {
		String server = cfg.getString("server_ip");
		int port = cfg.getInt("server_port");
		String database = cfg.getString("sql_database");
		String schema = cfg.getString("attr1");
		return server + ":" + port + ":" + database + ":" + schema;
		
	}

	@Override
	protected String getTestSQL() {
		return "select 1 from SYSIBM.SYSDUMMY1";
	}

	@Override
	public String topSQL(JdbcConnectionWrapper cn, String sql, int topN) {
		if (!(sql.startsWith("select") || sql.startsWith("SELECT")))
			throw new IllegalArgumentException(sql);
		// A topN below 1 is raised to 1, so topN 0 yields FETCH FIRST 1 ROWS ONLY.
		return sql + " FETCH FIRST " + Math.max(1, topN) + " ROWS ONLY";
	}

	@Override
	public boolean hasMetaData(String metaFullname, String type, ConnectionWrapper cn) {
		// valueOf throws IllegalArgumentException for a name outside MetaType; only VIEW and TABLE
		// return true, whatever the name.
		switch (MetaType.valueOf(type)) {
		case VIEW:
		case TABLE:
			return true;
		}
		return false;
	}

	@Override
	public char getQuot() {
		return ' ';
	}

}
