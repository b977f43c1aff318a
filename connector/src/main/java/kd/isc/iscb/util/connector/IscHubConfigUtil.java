package kd.isc.iscb.util.connector;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.connector.server.ConnectorContext;

/**
 * The integration hub's set-up per data center (account key), kept in the platform database: the
 * hub server (t_iscb_hub_server: server, user, permission mode) and the objects granted to it
 * (t_iscb_hub_grant: object, operation).
 */
public class IscHubConfigUtil {

	private static final Map<String, Set<String>> grants = new ConcurrentHashMap<String, Set<String>>();

	/**
	 * Loads the hub server of the data center and sets its permission mode; null when the hub has
	 * not been deployed for it.
	 */
	public static Map<String, String> loadIscHubServerInfo(Connection cn, String dataCenter) {
		try (PreparedStatement ps = cn.prepareStatement("SELECT fserver, fuser, fmode FROM t_iscb_hub_server WHERE fdatacenter = ?")) {
			ps.setString(1, dataCenter);
			try (ResultSet rs = ps.executeQuery()) {
				if (!rs.next()) {
					ConnectorCallback.setPermissionMode(dataCenter, null);
					return null;
				}
				Map<String, String> info = new HashMap<String, String>();
				info.put("server", rs.getString(1));
				info.put("user", rs.getString(2));
				info.put("mode", rs.getString(3));
				ConnectorCallback.setPermissionMode(dataCenter, rs.getString(3) == null ? PermissionMode.GRANTED : PermissionMode.valueOf(rs.getString(3)));
				return info;
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
	}

	/** (Re)loads the objects and operations granted for the data center. */
	public static void loadIscHubPermissions(Connection cn, String dataCenter) {
		Set<String> set = new HashSet<String>();
		try (PreparedStatement ps = cn.prepareStatement("SELECT fmeta, fop FROM t_iscb_hub_grant WHERE fdatacenter = ?")) {
			ps.setString(1, dataCenter);
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					set.add(rs.getString(1) + ":" + rs.getString(2));
				}
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		}
		grants.put(dataCenter, set);
	}

	/** Whether the operation on the object is granted; grants not loaded yet are loaded first. */
	public static boolean hasPermission(String dataCenter, String meta, ConnectorContext.Operation op, ConnectorContext ctx) {
		Set<String> set = grants.get(dataCenter);
		if (set == null) {
			Connection cn = ctx.getConnection();
			try {
				loadIscHubPermissions(cn, dataCenter);
			} finally {
				ctx.dispose(cn);
			}
			set = grants.get(dataCenter);
		}
		return set.contains(meta + ":" + op.name());
	}
}
