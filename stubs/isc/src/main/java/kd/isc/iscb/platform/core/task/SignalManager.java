package kd.isc.iscb.platform.core.task;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

/**
 * Stand-in of the task signal manager (never shipped): a cancel signal marks the data copy
 * execution cancelled (state "X") in the store at once, where the engine would stop the task.
 */
public class SignalManager {

	public static void sendCancelSignal(String id) {
		DynamicObject execution = Store.get("isc_data_copy_execution", id);
		if (execution != null) {
			execution.set("state", "X");
			Store.save(execution);
		}
	}
}
