/*
 * Tests the DB2 connection factory registered under "DB2": building a URL from a link config, the
 * data-source fields parsed from it, the SQL helpers, which metadata types are accepted, and how a
 * failed connect is reported.
 */
package kd.isc.iscb.platform.core.connector.db2;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.sql.SQLException;

import org.junit.jupiter.api.Test;

import com.ibm.db2.jcc.DB2SimpleDataSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.isc.iscb.platform.core.factory.FactoryManager;
import kd.isc.iscb.util.except.IscBizException;

class Db2ConnectionFactoryTest {

	private final Db2ConnectionFactory factory = (Db2ConnectionFactory) FactoryManager.get("DB2");

	/**
	 * A minimal isc_database_link row; attr1 becomes the fourth URL part and the current schema.
	 */
	private static DynamicObject config(String server, int port) {
		DynamicObject cfg = new DynamicObject("isc_database_link");
		cfg.set("server_ip", server);
		cfg.set("server_port", port);
		cfg.set("sql_database", "SAMPLE");
		cfg.set("attr1", "APP");
		cfg.set("user", "db2inst1");
		cfg.set("password", "secret");
		return cfg;
	}

	@Test
	void dataSourceFromConfigUrl() throws SQLException {
		String url = factory.getURL(config("host", 50000));
		// The URL format is server:port:database:attr1.
		assertEquals("host:50000:SAMPLE:APP", url);
		DB2SimpleDataSource ds = factory.createDataSource(url, "u", "p");
		// The four parts map onto the data source, with driver type 4.
		assertEquals("host 50000 SAMPLE APP 4 u", ds.getServerName() + " " + ds.getPortNumber() + " " + ds.getDatabaseName() + " "
				+ ds.getCurrentSchema() + " " + ds.getDriverType() + " " + ds.getUser());
		// A URL with fewer than four parts fails on indexing rather than with a business error.
		assertThrows(ArrayIndexOutOfBoundsException.class, () -> factory.createDataSource("host:50000", "u", "p"));
	}

	@Test
	void sqlMetadataAndQuote() {
		assertEquals("select 1 from SYSIBM.SYSDUMMY1", factory.getTestSQL());
		// The SELECT is kept as written with FETCH FIRST n ROWS ONLY added; a limit of 0 becomes 1
		// on the next line.
		assertEquals("SELECT * FROM T FETCH FIRST 10 ROWS ONLY", factory.topSQL(null, "SELECT * FROM T", 10));
		assertEquals("select a FROM T FETCH FIRST 1 ROWS ONLY", factory.topSQL(null, "select a FROM T", 0));
		// Only SELECT statements may be limited.
		assertThrows(IllegalArgumentException.class, () -> factory.topSQL(null, "delete from T", 10));
		// TABLE is answered true, PROCEDURE false, and an unknown type such as INDEX is rejected.
		assertTrue(factory.hasMetaData("APP.T", "TABLE", null));
		assertFalse(factory.hasMetaData("APP.P", "PROCEDURE", null));
		assertThrows(IllegalArgumentException.class, () -> factory.hasMetaData("APP.X", "INDEX", null));
		// The quote character is a space.
		assertEquals(' ', factory.getQuot());
	}

	@Test
	void connectReportsDriverFailure() throws Exception {
		int port;
		// Binds a free port, then closes it, so nothing listens there when connect runs.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		IscBizException e = assertThrows(IscBizException.class, () -> factory.connect(config("localhost", port)));
		// The error message carries the URL it tried, and the driver's SQLException is kept as its
		// cause.
		assertTrue(e.getMessage().contains("localhost:" + port + ":SAMPLE:APP"), e.getMessage());
		assertTrue(e.getCause() instanceof SQLException);
	}
}
