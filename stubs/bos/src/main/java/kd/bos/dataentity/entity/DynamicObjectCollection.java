package kd.bos.dataentity.entity;

import java.util.ArrayList;

/**
 * Host stand-in: the rows of an entry (or the result of a query), a list of data objects.
 */
public class DynamicObjectCollection extends ArrayList<DynamicObject> {

	private static final long serialVersionUID = 1L;

	private final String entityName;

	public DynamicObjectCollection(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public DynamicObject addNew() {
		DynamicObject row = new DynamicObject(entityName);
		add(row);
		return row;
	}
}
