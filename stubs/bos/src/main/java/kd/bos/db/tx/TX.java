package kd.bos.db.tx;

import java.io.InputStreamReader;
import java.io.Reader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.h2.tools.RunScript;

import kd.bos.stub.Settings;

/**
 * Host stand-in: connections to the platform database. Every route hands on to one H2 database,
 * whose JDBC URL is the setting {@code bos.db.url} (default an in-memory database). When a URL is
 * first opened, every classpath resource {@code iscb/schema.sql} is run on it once.
 */
public final class TX {

	public static final String DEFAULT_URL = "jdbc:h2:mem:bos;DB_CLOSE_DELAY=-1";

	private static final String SCHEMA = "iscb/schema.sql";

	private static final Set<String> opened = Collections.synchronizedSet(new HashSet<String>());

	private TX() {
	}

	public static Connection getConnection(String route, boolean readOnly) {
		String url = Settings.get("bos.db.url", DEFAULT_URL);
		try {
			Connection cn = DriverManager.getConnection(url, "sa", "");
			if (!opened.contains(url)) {
				createSchema(url, cn);
			}
			cn.setReadOnly(readOnly);
			return cn;
		} catch (SQLException e) {
			throw new IllegalStateException("cannot open database " + url + " for route " + route + ": " + e.getMessage(), e);
		}
	}

	private static synchronized void createSchema(String url, Connection cn) throws SQLException {
		if (opened.contains(url)) {
			return;
		}
		try {
			for (URL resource : Collections.list(TX.class.getClassLoader().getResources(SCHEMA))) {
				try (Reader reader = new InputStreamReader(resource.openStream(), StandardCharsets.UTF_8)) {
					RunScript.execute(cn, reader);
				}
			}
		} catch (java.io.IOException e) {
			throw new SQLException("cannot read " + SCHEMA, e);
		}
		opened.add(url);
	}
}
