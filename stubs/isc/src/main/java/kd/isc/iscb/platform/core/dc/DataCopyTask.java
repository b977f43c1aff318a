package kd.isc.iscb.platform.core.dc;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Stand-in (stubs/isc): the data copy engine, which was not shipped. Starting an execution marks it
 * running ("R") and saves it; nothing is copied.
 */
public class DataCopyTask {

	public static void start(DynamicObject execution, boolean option) {
		execution.set("state", "R");
		OperationServiceHelper.executeOperate("save", execution.getEntityName(), new DynamicObject[] { execution }, OperateOption.create());
	}
}
