/*
 * Null-safe emptiness checks: null counts as empty for collections and arrays.
 */
package kd.isc.iscb.platform.core.util;

import java.util.Collection;

public class CollectionUtils {

	public static boolean isEmpty(Collection<?> c) {
		return c == null || c.isEmpty();
	}

	public static boolean isEmpty(Object[] a) {
		return a == null || a.length == 0;
	}
}
