package kd.isc.iscb.util.script;

import com.alibaba.fastjson.JSON;

/**
 * The script helpers: JSON literals of the scripts.
 */
public class Script {

	/** The value of a JSON text: objects as maps, arrays as lists; null for null. */
	public static Object parseJson(String json) {
		return json == null ? null : JSON.parse(json);
	}
}
