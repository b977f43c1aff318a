package kd.isc.iscb.util.misc;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;

/**
 * JSON text for people to read: dates as "yyyy-MM-dd HH:mm:ss".
 */
public class Json2 {

	public static String toString(Object value) {
		return JSON.toJSONStringWithDateFormat(value, "yyyy-MM-dd HH:mm:ss", SerializerFeature.WriteMapNullValue, SerializerFeature.DisableCircularReferenceDetect);
	}
}
