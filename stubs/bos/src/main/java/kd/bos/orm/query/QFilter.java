package kd.bos.orm.query;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * Host stand-in: a query condition, evaluated in memory against data objects. Supports the
 * comparisons {@code =} and {@code in}, joined with {@code and}.
 */
public class QFilter implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String property;

	private final String cp;

	private final Object value;

	private final List<QFilter> nest = new ArrayList<QFilter>();

	public QFilter(String property, String cp, Object value) {
		this.property = property;
		this.cp = cp.trim().toLowerCase();
		this.value = value;
	}

	public QFilter and(String property, String cp, Object value) {
		return and(new QFilter(property, cp, value));
	}

	public QFilter and(QFilter filter) {
		nest.add(filter);
		return this;
	}

	public boolean matches(DynamicObject obj) {
		Object actual = obj.get(property);
		boolean ok;
		if ("=".equals(cp)) {
			ok = same(actual, value);
		} else if ("in".equals(cp)) {
			ok = false;
			for (Object v : values(value)) {
				ok = ok || same(actual, v);
			}
		} else {
			// Any comparison other than = and in throws here, such as > or like. The platform's
			// QFilter accepts those comparisons.
			throw new UnsupportedOperationException(cp);
		}
		for (QFilter f : nest) {
			ok = ok && f.matches(obj);
		}
		return ok;
	}

	public static boolean matchesAll(QFilter[] filters, DynamicObject obj) {
		if (filters != null) {
			for (QFilter f : filters) {
				if (f != null && !f.matches(obj)) {
					return false;
				}
			}
		}
		return true;
	}

	private static boolean same(Object actual, Object expected) {
		if (actual instanceof DynamicObject) {
			actual = ((DynamicObject) actual).getPkValue();
		}
		return actual == null ? expected == null : expected != null && String.valueOf(actual).equals(String.valueOf(expected));
	}

	private static Collection<?> values(Object value) {
		if (value instanceof Collection) {
			return (Collection<?>) value;
		}
		if (value instanceof Object[]) {
			return Arrays.asList((Object[]) value);
		}
		return Arrays.asList(value);
	}

	@Override
	public String toString() {
		return property + " " + cp + " " + value + (nest.isEmpty() ? "" : " and " + nest);
	}
}
