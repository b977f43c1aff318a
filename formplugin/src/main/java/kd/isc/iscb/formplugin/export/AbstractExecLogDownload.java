/*
 * Gathers one execution log, its execution and that execution's trigger into an ordered map for an
 * export to write. Each object is found through the one before it, so a missing log or execution
 * throws before any key is written.
 */
package kd.isc.iscb.formplugin.export;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Json;

/**
 * Builds the record that execution-log exports write: the log (isc_data_copy_exec_log), its
 * execution and the execution's trigger.
 */
public class AbstractExecLogDownload {

	protected Map<String, Object> buildLog(Object id) {
		DynamicObject log = load(id, "isc_data_copy_exec_log");
		// The log's data_copy_execution may hold the referenced object or only its key, and ref
		// turns either into the key. A missing execution fails through load, just as a missing log
		// does.
		DynamicObject execution = load(ref(log.get("data_copy_execution")), "isc_data_copy_execution");
		// The trigger is loaded without load's check, so a deleted trigger does not fail the
		// export and gives trigger_number null.
		DynamicObject trigger = BusinessDataServiceHelper.loadSingle(execution.get("data_copy_trigger_id"), "isc_data_copy_trigger");

		Map<String, Object> map = new LinkedHashMap<String, Object>();
		map.put("log_id", log.getPkValue());
		map.put("src_jf", log.get("src_jf"));
		map.put("trigger_number", trigger == null ? null : trigger.get("number"));
		map.put("execution_number", execution.get("number"));
		map.put("exec_state", log.get("state"));
		map.put("data_src", parse(log.get("data_src")));
		map.put("data_tar", parse(log.get("data_tar")));
		map.put("log", log.get("log"));
		return map;
	}

	private static DynamicObject load(Object id, String entity) {
		DynamicObject obj = BusinessDataServiceHelper.loadSingle(id, entity);
		if (obj == null) {
			throw new IscBizException(String.format(ResManager.loadKDString("数据（%1$s：%2$s）不存在或已被删除。", "AbstractExecLogDownload_0", "isc-iscb-platform-formplugin"), entity, id));
		}
		return obj;
	}

	private static Object ref(Object value) {
		return value instanceof DynamicObject ? ((DynamicObject) value).getPkValue() : value;
	}

	/** Data is kept as JSON text; it is exported as the data it holds. */
	private static Object parse(Object json) {
		String s = D.s(json);
		// Null text is exported as null and never reaches Json.toObject.
		return s == null ? null : Json.toObject(s);
	}
}
