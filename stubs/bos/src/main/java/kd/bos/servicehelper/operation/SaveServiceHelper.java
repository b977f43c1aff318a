package kd.bos.servicehelper.operation;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

/**
 * Host stand-in: stores data objects directly, with no operation around them.
 */
public class SaveServiceHelper {

	public static Object[] save(DynamicObject[] objects) {
		Object[] ids = new Object[objects.length];
		for (int i = 0; i < objects.length; i++) {
			ids[i] = Store.save(objects[i]);
		}
		return ids;
	}
}
