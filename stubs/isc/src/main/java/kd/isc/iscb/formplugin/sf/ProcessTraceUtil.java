package kd.isc.iscb.formplugin.sf;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;

/**
 * Stand-in of the flow engine's instance control (never shipped): resume sets the process instance
 * "Running", terminate sets it "Terminated", in the store, with the user it was done as ("run_by").
 */
public class ProcessTraceUtil {

	public static void resume(long id) {
		setState(id, "Running");
	}

	public static void terminate(long id) {
		setState(id, "Terminated");
	}

	private static void setState(long id, String state) {
		DynamicObject inst = Store.get("isc_sf_proc_inst", id);
		if (inst != null) {
			inst.set("state", state);
			inst.set("run_by", RequestContext.get().getUserId());
			Store.save(inst);
		}
	}
}
