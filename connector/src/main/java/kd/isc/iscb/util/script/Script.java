package kd.isc.iscb.util.script;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.parser.Feature;

/**
 * The script engine's entry points used here.
 */
public class Script {

	/** The value of JSON text: objects as maps (keys in text order), arrays as lists. */
	public static Object parseJson(String text) {
		return text == null ? null : JSON.parse(text, Feature.OrderedField);
	}
}
