package kd.bos.entity.datamodel;

import java.io.Serializable;

/**
 * Host stand-in: a row selected in a list, known by its primary key.
 */
public class ListSelectedRow implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Object primaryKeyValue;

	public ListSelectedRow(Object primaryKeyValue) {
		this.primaryKeyValue = primaryKeyValue;
	}

	public Object getPrimaryKeyValue() {
		return primaryKeyValue;
	}

	@Override
	public String toString() {
		return String.valueOf(primaryKeyValue);
	}
}
