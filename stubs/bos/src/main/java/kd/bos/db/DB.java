package kd.bos.db;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;

import kd.bos.db.tx.TX;

/**
 * Host stand-in: runs a statement with parameters on the platform database (H2, see {@link TX}).
 */
public final class DB {

	private DB() {
	}

	public static int execute(DBRoute route, String sql, Object[] params) {
		try (Connection cn = TX.getConnection(route.getRouteKey(), false); PreparedStatement ps = cn.prepareStatement(sql)) {
			for (int i = 0; params != null && i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e.getMessage() + ": " + sql, e);
		}
	}
}
