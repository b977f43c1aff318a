/*
 * Converts recursively in both directions. map2Object treats a list as entry rows only when every
 * element is a map, and a nested map as a referenced object named after its key.
 */
package kd.isc.iscb.platform.core.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Turns data objects into plain maps and back: entry rows become lists of maps, referenced objects
 * become maps.
 */
public class DynamicObjectUtil {

	public static Map<String, Object> object2Map(DynamicObject obj) {
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		// The LinkedHashMap keeps the order of getValues.
		for (Map.Entry<String, Object> e : obj.getValues().entrySet()) {
			Object value = e.getValue();
			if (value instanceof DynamicObjectCollection) {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(object2Map(row));
				}
				value = rows;
			} else if (value instanceof DynamicObject) {
				value = object2Map((DynamicObject) value);
			}
			map.put(e.getKey(), value);
		}
		return map;
	}

	@SuppressWarnings("unchecked")
	public static DynamicObject map2Object(String entity, Map<String, Object> map) {
		DynamicObject obj = new DynamicObject(entity);
		for (Map.Entry<String, Object> e : map.entrySet()) {
			Object value = e.getValue();
			// isRows is true for an empty list, so an empty list only leaves the collection
			// untouched.
			if (value instanceof List && isRows((List<Object>) value)) {
				DynamicObjectCollection rows = obj.getDynamicObjectCollection(e.getKey());
				for (Object row : (List<Object>) value) {
					// Each row is built with the collection's own entity name, not the field key.
					rows.add(map2Object(rows.getEntityName(), (Map<String, Object>) row));
				}
				continue;
			}
			if (value instanceof Map) {
				value = map2Object(e.getKey(), (Map<String, Object>) value);
			}
			// Lists holding any non-map element are set as they are.
			obj.set(e.getKey(), value);
		}
		return obj;
	}

	private static boolean isRows(List<Object> list) {
		for (Object row : list) {
			if (!(row instanceof Map)) {
				return false;
			}
		}
		return true;
	}
}
