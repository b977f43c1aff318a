package kd.bos.entity.filter;

import java.util.List;

/**
 * Host stand-in: the values a user filters a list field by.
 */
public class ControlFilter {

	private final List<Object> value;

	public ControlFilter(List<Object> value) {
		this.value = value;
	}

	public List<Object> getValue() {
		return value;
	}
}
