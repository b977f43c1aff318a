package kd.isc.iscb.util.misc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * JSON text of values (nulls in maps kept), and values of JSON text (maps and lists).
 */
public class Json {

	public static String toString(Object value) {
		return toString(value, false);
	}

	public static String toString(Object value, boolean pretty) {
		return pretty ? JSON.toJSONString(value, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect, SerializerFeature.PrettyFormat)
				: JSON.toJSONString(value, SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}

	public static Object toObject(String text) {
		return text == null ? null : JSON.parse(text);
	}
}
