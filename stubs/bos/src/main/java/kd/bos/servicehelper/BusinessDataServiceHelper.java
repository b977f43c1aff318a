package kd.bos.servicehelper;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/**
 * Host stand-in: loads data objects from the in-memory store. The selected properties are not
 * narrowed: a loaded object holds all its properties.
 */
public class BusinessDataServiceHelper {

	public static DynamicObject newDynamicObject(String entity) {
		return new DynamicObject(entity);
	}

	public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters) {
		List<DynamicObject> found = Store.find(entity, filters);
		return found.toArray(new DynamicObject[found.size()]);
	}

	/**
	 * The orderBy argument is ignored, so the rows are not sorted by it. The platform's load
	 * returns them in that order before the top rows are taken.
	 */
	public static DynamicObject[] load(String entity, String selectProperties, QFilter[] filters, String orderBy, int top) {
		List<DynamicObject> found = Store.find(entity, filters);
		if (top > 0 && found.size() > top) {
			found = found.subList(0, top);
		}
		return found.toArray(new DynamicObject[found.size()]);
	}

	public static DynamicObject loadSingle(Object pk, String entity) {
		return Store.get(entity, pk);
	}

	public static DynamicObject loadSingle(Object pk, String entity, String selectProperties) {
		return Store.get(entity, pk);
	}

	public static DynamicObject loadSingle(String entity, String selectProperties, QFilter[] filters) {
		List<DynamicObject> found = Store.find(entity, filters);
		return found.isEmpty() ? null : found.get(0);
	}

	public static DynamicObject loadSingleFromCache(Object pk, String entity, String selectProperties) {
		return Store.get(entity, pk);
	}

	public static DynamicObject loadSingleFromCache(String entity, QFilter[] filters) {
		return loadSingle(entity, null, filters);
	}

	public static DynamicObject loadSingleFromCache(String entity, String selectProperties, QFilter[] filters) {
		return loadSingle(entity, selectProperties, filters);
	}
}
