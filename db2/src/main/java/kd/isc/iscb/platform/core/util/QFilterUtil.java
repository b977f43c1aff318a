package kd.isc.iscb.platform.core.util;

import java.util.ArrayList;
import java.util.List;

import kd.bos.orm.query.QFilter;

/**
 * Builds the filters of a query one condition at a time; all of them must hold.
 */
public class QFilterUtil {

	public static Builder builder() {
		return new Builder();
	}

	public static class Builder {
		private final List<QFilter> filters = new ArrayList<QFilter>();

		public Builder put(String property, String cp, Object value) {
			filters.add(new QFilter(property, cp, value));
			return this;
		}

		public QFilter[] build() {
			return filters.toArray(new QFilter[filters.size()]);
		}
	}
}
