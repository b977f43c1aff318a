package kd.bos.servicehelper.operation;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

/**
 * Host stand-in: runs an entity operation; only "save" (stores the objects) is served.
 */
public class OperationServiceHelper {

	public static void executeOperate(String operation, String entity, DynamicObject[] objects, OperateOption option) {
		for (DynamicObject obj : objects) {
			if ("save".equals(operation)) {
				Store.save(obj);
			} else {
				throw new UnsupportedOperationException(operation);
			}
		}
	}
}
