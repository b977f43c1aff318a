package kd.isc.iscb.util.connector.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.isc.iscb.util.connector.PermissionMode;

/**
 * State that the integration hub sets up for each data center it calls: the permission mode.
 */
public class ConnectorCallback {

	private static final Map<String, PermissionMode> modes = new ConcurrentHashMap<String, PermissionMode>();

	/** The mode set for the data center, or null when none was set up. */
	public static PermissionMode getPermissionMode(String dataCenter) {
		return modes.get(dataCenter);
	}

	public static void setPermissionMode(String dataCenter, PermissionMode mode) {
		if (mode == null) {
			modes.remove(dataCenter);
		} else {
			modes.put(dataCenter, mode);
		}
	}
}
