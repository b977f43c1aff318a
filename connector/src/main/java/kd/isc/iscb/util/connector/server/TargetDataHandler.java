package kd.isc.iscb.util.connector.server;

import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.connector.Response;

/**
 * Writes one data packet into the target system its own way (instead of the plain table writer).
 */
public interface TargetDataHandler {

	/**
	 * @param judgeFields candidate keys: "$" for the main object, else by entry name
	 */
	Response exec(ConnectorContext ctx, Map<String, Object> data, Map<String, List<String>> judgeFields, String proxy_user);
}
