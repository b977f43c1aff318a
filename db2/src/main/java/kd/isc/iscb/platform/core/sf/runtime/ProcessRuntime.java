package kd.isc.iscb.platform.core.sf.runtime;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.platform.core.sf.Const.VariableType;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.flow.core.Flow;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.Variable;
import kd.isc.iscb.util.misc.Json;

/**
 * The runtime of a process instance (isc_sf_proc_inst): the flow it runs (isc_service_flow by the
 * instance's flow_id, one row of its entry "variables" per variable) and the values of its variables
 * (the instance's "variables", a JSON object by variable name).
 */
public class ProcessRuntime extends FlowRuntime {

	private final DynamicObject inst;

	private ProcessRuntime(Flow flow, DynamicObject inst) {
		super(flow);
		this.inst = inst;
	}

	@SuppressWarnings("unchecked")
	public static FlowRuntime loadRuntime(long id) {
		DynamicObject inst = BusinessDataServiceHelper.loadSingle(id, "isc_sf_proc_inst");
		if (inst == null) {
			throw new IscBizException(String.format(ResManager.loadKDString("流程实例（%s）不存在或已被删除。", "ProcessRuntime_0", "isc-iscb-platform-core"), id));
		}
		DynamicObject def = BusinessDataServiceHelper.loadSingle(inst.get("flow_id"), "isc_service_flow");
		if (def == null) {
			throw new IscBizException(String.format(ResManager.loadKDString("流程实例（%1$s）的服务流程（%2$s）不存在或已被删除。", "ProcessRuntime_1", "isc-iscb-platform-core"), id, inst.get("flow_id")));
		}
		Flow flow = new Flow();
		for (DynamicObject row : def.getDynamicObjectCollection("variables")) {
			Variable variable = new Variable(D.s(row.get("var_name")), D.s(row.get("var_desc")));
			variable.setAttribute("define", define(row));
			flow.addVariable(variable);
		}
		ProcessRuntime runtime = new ProcessRuntime(flow, inst);
		String values = D.s(inst.get("variables"));
		if (values != null) {
			for (Map.Entry<String, Object> e : ((Map<String, Object>) Json.toObject(values)).entrySet()) {
				runtime.set(e.getKey(), e.getValue());
			}
		}
		return runtime;
	}

	/**
	 * The definition of a variable from its row: its category, its type (a data schema by id, a
	 * simple value type by number), whether it is an array, an input, an output.
	 */
	private static Map<String, Object> define(DynamicObject row) {
		String category = D.s(row.get("var_category"));
		DynamicObject type = row.getDynamicObject("var_type");
		Map<String, Object> define = new HashMap<String, Object>();
		define.put("category", category);
		if (type != null) {
			define.put("type", VariableType.isc_metadata_schema.name().equalsIgnoreCase(category) ? type.getPkValue() : type.get("number"));
		}
		define.put("is_array", row.get("is_array"));
		define.put("is_input", row.get("is_input"));
		define.put("is_output", row.get("is_output"));
		return define;
	}

	/**
	 * The instance object that the runtime was loaded from.
	 */
	public static DynamicObject getProcessObj(FlowRuntime runtime) {
		return ((ProcessRuntime) runtime).inst;
	}
}
