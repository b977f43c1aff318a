/*
 * Loads a process instance's runtime by id and turns it into an ordered map of header fields: id,
 * instance number, flow number and name, the context digest and the localized state. buildLog also
 * sorts every flow variable into input, output and other maps by the flags in its define
 * attribute. buildLogByVars keeps only the listed variable names, under var_data. ProInstState
 * maps the stored state string to its display text.
 */
package kd.isc.iscb.formplugin.export;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;
import kd.isc.iscb.platform.core.sf.runtime.ProcessRuntime;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.flow.core.Flow;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.Variable;

public class AbstractProcInstDownload {

	/**
	 * A variable flagged both is_input and is_output goes into both the input and output maps;
	 * only one with neither flag lands in other. Each value is read from flowRuntime by the
	 * variable's own name, not by the map key, and entries keep the variables map's iteration
	 * order.
	 */
	protected static void buildVars(FlowRuntime flowRuntime, Map<String, ? extends Variable> variables, Map<String, Object> input, Map<String, Object> output, Map<String, Object> other) {
		for (Map.Entry<String, ? extends Variable> entry : variables.entrySet()) {
			String name = entry.getValue().getName();
			Object value = flowRuntime.get(name);
			// 按输入、输出和其他对变量分类
			Variable variable = entry.getValue();
			// Classification depends only on the define attribute map carried by the variable
			// definition, never on the runtime value.
			Map<String, Object> varDefine = (Map) variable.getAttribute("define");
			boolean isInput = D.x(varDefine.get("is_input"));
			boolean isOutput = D.x(varDefine.get("is_output"));
			if (isInput)
				input.put(name, value);
			if (isOutput)
				output.put(name, value);
			if (!isInput && !isOutput)
				other.put(name, value);
		}
	}

	/**
	 * 根据提供的变量库变量编号构建需要记录的数据信息
	 */
	protected Map<String, Object> buildLogByVars(Object id, List<String> vars) {
		// The id goes through D.l only for loading the runtime; the original id object is what
		// ends up in proc_id.
		FlowRuntime flowRuntime = ProcessRuntime.loadRuntime(D.l(id));
		Flow flow = flowRuntime.getFlow();

		DynamicObject inst = ProcessRuntime.getProcessObj(flowRuntime);

		Map<String, ? extends Variable> variables = flow.getVariables();
		Map<String, Object> data = new LinkedHashMap<String, Object>();
		// Iterates the flow's variables, not vars, so a name in vars that the flow doesn't define
		// is absent from var_data, a name repeated in vars has no extra effect, and var_data
		// follows the flow's variable order.
		for (Map.Entry<String, ? extends Variable> entry : variables.entrySet()) {
			String name = entry.getValue().getName();
			Object value = flowRuntime.get(name);
			if (vars.contains(name))
				data.put(name, value);
		}
		Map<String, Object> log = new LinkedHashMap<String, Object>();
		log.put("var_data", data);
		log.put("proc_id", id);
		log.put("proc_number", inst.getString("number"));
		log.put("flow_number", inst.getString("flow.number"));
		log.put("flow_name", inst.getString("flow.name"));
		log.put("flow_digest", inst.getString("context"));
		// The stored state must equal one of ProInstState's constant names exactly, e.g.
		// "Running", or valueOf throws IllegalArgumentException.
		log.put("proc_state", ProInstState.valueOf(inst.getString("state")).getDesc());
		return log;
	}

	/**
	 * Header keys are put first, then input, output and other, and the LinkedHashMap keeps that
	 * insertion order for whoever serializes the log.
	 */
	protected Map<String, Object> buildLog(Object id) {
		FlowRuntime flowRuntime = ProcessRuntime.loadRuntime(D.l(id));
		Flow flow = flowRuntime.getFlow();

		DynamicObject inst = ProcessRuntime.getProcessObj(flowRuntime);

		Map<String, ? extends Variable> variables = flow.getVariables();
		Map<String, Object> input = new LinkedHashMap<String, Object>();
		Map<String, Object> output = new LinkedHashMap<String, Object>();
		Map<String, Object> other = new LinkedHashMap<String, Object>();
		buildVars(flowRuntime, variables, input, output, other);
		Map<String, Object> log = new LinkedHashMap<String, Object>();

		log.put("proc_id", id);
		log.put("proc_number", inst.getString("number"));
		log.put("flow_number", inst.getString("flow.number"));
		log.put("flow_name", inst.getString("flow.name"));
		log.put("flow_digest", inst.getString("context"));
		log.put("proc_state", ProInstState.valueOf(inst.getString("state")).getDesc());
		log.put("input", input);
		log.put("output", output);
		log.put("other", other);
		return log;
	}

	// 流程实例状态及其显示名称
	enum ProInstState {
		/** 新建 */
		Created(new MultiLangEnumBridge("新建", "AbstractPrcoInstDownload_0", "isc-iscb-platform-formplugin")),
		/** 等待中 */
		Waiting(new MultiLangEnumBridge("等待中", "AbstractPrcoInstDownload_1", "isc-iscb-platform-formplugin")),
		/** 执行中 */
		Running(new MultiLangEnumBridge("执行中", "AbstractPrcoInstDownload_2", "isc-iscb-platform-formplugin")),
		/** 已失败 */
		Failed(new MultiLangEnumBridge("已失败", "AbstractPrcoInstDownload_3", "isc-iscb-platform-formplugin")),
		/** 已结束 */
		Complete(new MultiLangEnumBridge("已结束", "AbstractPrcoInstDownload_4", "isc-iscb-platform-formplugin")),
		/** 已撤销 */
		Terminated(new MultiLangEnumBridge("已撤销", "AbstractPrcoInstDownload_5", "isc-iscb-platform-formplugin")),
		/** 已忽略 */
		Ignored(new MultiLangEnumBridge("已忽略", "AbstractPrcoInstDownload_6", "isc-iscb-platform-formplugin")),
		/** 已中断 */
		Interrupted(new MultiLangEnumBridge("已中断", "AbstractPrcoInstDownload_7", "isc-iscb-platform-formplugin"));

		private final MultiLangEnumBridge desc;

		private ProInstState(MultiLangEnumBridge desc) {
			this.desc = desc;
		}

		/**
		 * The text is resolved through loadKDString on every call rather than held, so it follows
		 * the language in effect at that call.
		 */
		public String getDesc() {
			return desc.loadKDString();
		}

	}

}
