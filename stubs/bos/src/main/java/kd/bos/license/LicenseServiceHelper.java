package kd.bos.license;

import java.util.HashMap;
import java.util.Map;

/**
 * Host stand-in: the platform's licence service. Its licence server can't be had, so every request
 * is refused: no licences and no expiry date.
 */
public class LicenseServiceHelper {

	/**
	 * The licence group's answer: "success", "message", "count" (licences), "expire_date" (a date),
	 * "calc_type", "file_type", "region", "version".
	 */
	public static Map<String, Object> getLicenseGroupInfo(String tenantId, String groupNumber) {
		Map<String, Object> result = new HashMap<String, Object>();
		result.put("success", Boolean.FALSE);
		result.put("message", "The licence server refused: no licence of group " + groupNumber + " for tenant " + tenantId + ".");
		result.put("count", 0);
		return result;
	}
}
