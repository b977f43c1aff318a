/*
 * Keeps values in insertion order; get tries the exact name first, then follows a dotted name one
 * level per dot. Typed getters give 0 or false for missing values, and a missing entry collection
 * is created and stored on first read.
 */
package kd.bos.dataentity.entity;

import java.io.Serializable;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Host stand-in: a data object of an entity, kept as property values by name. A dotted name such as
 * {@code flow.number} reads through referenced objects.
 */
public class DynamicObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String entityName;

	private final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public DynamicObject(String entityName) {
		this.entityName = entityName;
	}

	public String getEntityName() {
		return entityName;
	}

	public Map<String, Object> getValues() {
		return values;
	}

	public Object get(String name) {
		if (values.containsKey(name)) {
			return values.get(name);
		}
		int dot = name.indexOf('.');
		if (dot > 0) {
			Object ref = values.get(name.substring(0, dot));
			return ref instanceof DynamicObject ? ((DynamicObject) ref).get(name.substring(dot + 1)) : null;
		}
		return null;
	}

	public void set(String name, Object value) {
		values.put(name, value);
	}

	public Object getPkValue() {
		return values.get("id");
	}

	public String getString(String name) {
		Object value = get(name);
		return value == null ? null : String.valueOf(value);
	}

	public int getInt(String name) {
		Object value = get(name);
		return value instanceof Number ? ((Number) value).intValue() : value == null ? 0 : Integer.parseInt(value.toString().trim());
	}

	public long getLong(String name) {
		Object value = get(name);
		return value instanceof Number ? ((Number) value).longValue() : value == null ? 0L : Long.parseLong(value.toString().trim());
	}

	public boolean getBoolean(String name) {
		Object value = get(name);
		return value instanceof Boolean ? (Boolean) value : value != null && ("1".equals(value.toString()) || "true".equalsIgnoreCase(value.toString()));
	}

	public Date getDate(String name) {
		return (Date) get(name);
	}

	public DynamicObject getDynamicObject(String name) {
		return (DynamicObject) get(name);
	}

	public DynamicObjectCollection getDynamicObjectCollection(String name) {
		DynamicObjectCollection rows = (DynamicObjectCollection) get(name);
		if (rows == null) {
			rows = new DynamicObjectCollection(entityName + "." + name);
			values.put(name, rows);
		}
		return rows;
	}

	/** A copy of this object, with copies of its entry rows and referenced objects. */
	public DynamicObject copy() {
		DynamicObject copy = new DynamicObject(entityName);
		for (Map.Entry<String, Object> e : values.entrySet()) {
			Object value = e.getValue();
			if (value instanceof DynamicObject) {
				value = ((DynamicObject) value).copy();
			} else if (value instanceof DynamicObjectCollection) {
				DynamicObjectCollection rows = new DynamicObjectCollection(((DynamicObjectCollection) value).getEntityName());
				for (DynamicObject row : (DynamicObjectCollection) value) {
					rows.add(row.copy());
				}
				value = rows;
			}
			copy.values.put(e.getKey(), value);
		}
		return copy;
	}

	@Override
	public String toString() {
		return entityName + values;
	}
}
