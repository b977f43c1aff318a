package kd.isc.iscb.formplugin.trace;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.platform.core.trace.TraceStack;

/**
 * Shows the trace of the work done on a record (such as an execution or a process instance).
 */
public class TraceUtil {

    public static final String TRACE_FORM = "isc_trace_view";

    /** Opens the trace view in a new tab, on the trace id of the record with that id. */
    public static void showTrace(AbstractFormPlugin plugin, long id) {
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("trace_id", TraceStack.getTraceId(id));
        FormOpener.showTabForm(plugin, TRACE_FORM, ResManager.loadKDString("调用跟踪", "TraceUtil_0", "isc-iscb-platform-formplugin"), params, null);
    }
}
