package kd.bos.stub;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in: the in-memory object store behind the platform's data service helpers. Objects
 * are kept per table by id; loads hand out copies, so a change counts once it is saved. An entity
 * is its own table unless the host metadata {@code /entities.properties} names another.
 */
public final class Store {

	private static final Map<String, Map<String, DynamicObject>> DATA = new LinkedHashMap<String, Map<String, DynamicObject>>();

	private static final Properties TABLES = new Properties();

	static {
		try (InputStream in = Store.class.getResourceAsStream("/entities.properties")) {
			if (in != null) {
				TABLES.load(in);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	private static final AtomicLong IDS = new AtomicLong(100000L);

	private Store() {
	}

	/** Saves a copy of the object under its id, assigning one when absent; returns the id. */
	public static synchronized Object save(DynamicObject obj) {
		Object id = obj.getPkValue();
		if (id == null || "".equals(id) || Long.valueOf(0).equals(id)) {
			id = IDS.incrementAndGet();
			obj.set("id", id);
		}
		table(obj.getEntityName()).put(String.valueOf(id), obj.copy());
		return id;
	}

	public static synchronized DynamicObject get(String entity, Object pk) {
		DynamicObject obj = pk == null ? null : table(entity).get(String.valueOf(pk));
		return obj == null ? null : obj.copy();
	}

	public static synchronized List<DynamicObject> find(String entity, QFilter[] filters) {
		List<DynamicObject> found = new ArrayList<DynamicObject>();
		for (DynamicObject obj : table(entity).values()) {
			if (QFilter.matchesAll(filters, obj)) {
				found.add(obj.copy());
			}
		}
		return found;
	}

	public static synchronized boolean delete(String entity, Object pk) {
		return table(entity).remove(String.valueOf(pk)) != null;
	}

	public static synchronized void clear() {
		DATA.clear();
	}

	private static Map<String, DynamicObject> table(String entity) {
		String name = TABLES.getProperty(entity, entity);
		Map<String, DynamicObject> table = DATA.get(name);
		if (table == null) {
			table = new LinkedHashMap<String, DynamicObject>();
			DATA.put(name, table);
		}
		return table;
	}
}
