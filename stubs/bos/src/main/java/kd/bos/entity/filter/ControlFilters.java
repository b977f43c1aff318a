package kd.bos.entity.filter;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host stand-in: the filters set on a list, by field name.
 */
public class ControlFilters {

	private final Map<String, ControlFilter> filters = new LinkedHashMap<String, ControlFilter>();

	public Map<String, ControlFilter> getFilters() {
		return filters;
	}
}
