package kd.isc.iscb.platform.core.dc;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.OperationServiceHelper;

/**
 * Stand-in (stubs/isc): the data copy engine, which was not shipped. Starting an execution marks it
 * running ("R"), records the user it runs as ("run_by") and saves it; nothing is copied.
 */
public class DataCopyTask {

	public static void start(DynamicObject execution, boolean option) {
		execution.set("state", "R");
		execution.set("run_by", RequestContext.get().getUserId());
		OperationServiceHelper.executeOperate("save", execution.getEntityName(), new DynamicObject[] { execution }, OperateOption.create());
	}
}
