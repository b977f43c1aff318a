package kd.isc.iscb.formplugin.sf;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.isc.iscb.formplugin.util.FormOpener;

public class Util {

	/**
	 * Opens the diagram of a process instance; params, when given, go along to the diagram form.
	 */
	public static void openProcessDiagram(AbstractFormPlugin plugin, long procInstId, Map<String, Object> params) {
		Map<String, Object> p = new HashMap<String, Object>();
		if (params != null) {
			p.putAll(params);
		}
		p.put("proc_inst_id", procInstId);
		FormOpener.showForm(plugin, "isc_sf_proc_diagram", ResManager.loadKDString("流程图", "Util_0", "isc-iscb-platform-formplugin"), p, null);
	}
}
