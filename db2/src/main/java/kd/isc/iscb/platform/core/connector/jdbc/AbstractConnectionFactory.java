package kd.isc.iscb.platform.core.connector.jdbc;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.DataSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.platform.core.connector.ConnectionWrapper;
import kd.isc.iscb.platform.core.connector.JdbcConnectionWrapper;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.except.IscBizException;

/**
 * Opens JDBC connections to an external database from a connection config: the subclass gives the
 * URL from the config, the data source for it and the SQL that proves a connection works.
 */
public abstract class AbstractConnectionFactory {

	/**
	 * Opens a connection with the config's URL, user and password, and runs the test SQL on it.
	 * A failure to open or test is thrown with its cause; the connection is closed then.
	 */
	public JdbcConnectionWrapper connect(DynamicObject cfg) {
		String url = getURL(cfg);
		Connection cn = null;
		try {
			DataSource ds = createDataSource(url, cfg.getString("user"), cfg.getString("password"));
			cn = ds.getConnection();
			test(cn);
			return new JdbcConnectionWrapper(cn);
		} catch (SQLException e) {
			DbUtil.close(cn);
			throw new IscBizException(String.format(ResManager.loadKDString("连接数据库（%1$s）失败：%2$s", "AbstractConnectionFactory_0", "isc-iscb-platform-core"), url, e.getMessage()), e);
		}
	}

	private void test(Connection cn) throws SQLException {
		Statement st = cn.createStatement();
		try {
			ResultSet rs = st.executeQuery(getTestSQL());
			rs.next();
			rs.close();
		} finally {
			DbUtil.close(st);
		}
	}

	protected abstract DataSource createDataSource(String url, String user, String password) throws SQLException;

	protected abstract String getURL(DynamicObject cfg);

	protected abstract String getTestSQL();

	/**
	 * The query limited to its first topN rows.
	 */
	public abstract String topSQL(JdbcConnectionWrapper cn, String sql, int topN);

	/**
	 * Whether metadata of the given {@link kd.isc.iscb.util.connector.server.MetaType} name is read
	 * from this kind of database.
	 */
	public abstract boolean hasMetaData(String metaFullname, String type, ConnectionWrapper cn);

	/**
	 * The character that quotes names in this database; a blank quotes nothing.
	 */
	public abstract char getQuot();
}
