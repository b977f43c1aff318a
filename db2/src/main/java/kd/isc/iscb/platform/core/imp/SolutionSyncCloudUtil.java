package kd.isc.iscb.platform.core.imp;

import java.util.HashMap;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.isc.iscb.platform.core.solution.PublicResourceUtil;
import kd.isc.iscb.util.dt.D;

/**
 * Keeps a solution in step with the solution cloud: whether the cloud still offers it, and its likes.
 * A solution the cloud does not have, or has taken down, ends in the cloud's message.
 */
public class SolutionSyncCloudUtil {

	private static final String API = "kapi/v2/kdec/iscb/isc_solution_center/";

	/** The cloud offers the solution. */
	public static boolean checkCloudApi(long solutionId) {
		return D.x(PublicResourceUtil.request("GET", API + "check_solution", idParam(solutionId)).get("data"));
	}

	/** Sends the like ("enjoy": true or false, "enjoyId", "enjoyName"); the answer's data is the new count. */
	public static Map<String, Object> uploadSolutionEnjoy(long solutionId, Map<String, Object> params) {
		Map<String, Object> body = new HashMap<String, Object>(params);
		body.put("id", solutionId);
		return PublicResourceUtil.request("POST", API + "enjoy", body);
	}

	/** The answer's data is the solution's like count. */
	public static Map<String, Object> getEnjoyCount(long solutionId) {
		return PublicResourceUtil.request("GET", API + "enjoy_count", idParam(solutionId));
	}

	public static boolean getCurrentUserEnjoy(long solutionId) {
		Map<String, Object> params = idParam(solutionId);
		params.put("user", RequestContext.get().getCurrUserId());
		return D.x(PublicResourceUtil.request("GET", API + "user_enjoy", params).get("data"));
	}

	private static Map<String, Object> idParam(long solutionId) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", solutionId);
		return params;
	}
}
