package kd.isc.iscb.platform.core.solution;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Turns the cloud's form of a solution into the local one.
 */
public class SolutionResourceUtil {

	/** Fields the cloud keeps for itself (its likes and its own audit fields); no local field takes them. */
	private static final List<String> CLOUD_FIELDS = Arrays.asList("enjoy_num", "creator", "createtime", "modifier", "modifytime");

	/**
	 * Removes the cloud's own fields and the "$" meta keys from the solution and from the rows of its
	 * entries, so that the rest converts field by field.
	 */
	@SuppressWarnings("unchecked")
	public static void removeUnnecessaryFields(Map<String, Object> solution) {
		Iterator<Map.Entry<String, Object>> it = solution.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> e = it.next();
			if (e.getKey().startsWith("$") || CLOUD_FIELDS.contains(e.getKey())) {
				it.remove();
			} else if (e.getValue() instanceof List) {
				for (Object row : (List<Object>) e.getValue()) {
					if (row instanceof Map) {
						removeUnnecessaryFields((Map<String, Object>) row);
					}
				}
			}
		}
	}
}
