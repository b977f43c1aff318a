package kd.bos.servicehelper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/**
 * Host stand-in: plain queries on the in-memory store. Each row holds the selected properties under
 * their names (a dotted name read through referenced objects).
 */
public class QueryServiceHelper {

	public static DynamicObjectCollection query(String entity, String selectFields, QFilter[] filters) {
		DynamicObjectCollection rows = new DynamicObjectCollection(entity);
		for (DynamicObject obj : Store.find(entity, filters)) {
			DynamicObject row = rows.addNew();
			for (String field : selectFields.split(",")) {
				row.set(field.trim(), obj.get(field.trim()));
			}
		}
		return rows;
	}

	public static boolean exists(String entity, Object pk) {
		return Store.get(entity, pk) != null;
	}
}
