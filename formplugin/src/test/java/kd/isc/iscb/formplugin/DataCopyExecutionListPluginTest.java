/*
 * Tests the data-copy execution list's row operations against the stub host and the in-memory
 * Store, and also holds helpers that the other form tests import statically. Rows are saved with
 * save, the form is opened with openForm and operations are fired on the HostView. Outcomes are
 * read back from the host's record map (shown forms, messages, notifications, visibility) through
 * seen, texts, shown and last, or from the Store itself.
 */
package kd.isc.iscb.formplugin;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.HostView;
import kd.bos.stub.Store;

/** The data-copy execution list. */
public class DataCopyExecutionListPluginTest {

    @Test
    public void opensRerunsAndCancelsExecutions() {
        // User 9 is saved as the creator of execution 501 so that creator_redo has someone to run
        // as.
        DynamicObject creator = save("bos_user", 9L);
        save("isc_data_copy_execution", 501L, "state", "F", "data_copy_trigger_id", 51L, "creator", creator);
        // Executions 502 and 503 share trigger 52, and 503 is running ("R"). This makes the redo
        // of 502 get skipped below.
        save("isc_data_copy_execution", 502L, "state", "F", "data_copy_trigger_id", 52L);
        save("isc_data_copy_execution", 503L, "state", "R", "data_copy_trigger_id", 52L);
        save("isc_data_copy_execution", 504L, "state", "F", "data_copy_trigger_id", 54L, "total_count", 8);
        // The job instance points at 501 through job_owner. Execution 502 has no instance, which
        // the last stack-trace step relies on.
        save("isc_job_inst", 601L, "job_owner", 501L);
        String user = RequestContext.get().getUserId();

        HostView v = openForm("isc_data_copy_execution", null, OperationStatus.VIEW);
        // The trace button stays hidden unless ISC_TRACE_ENABLED is "true"; the end of the test
        // checks the other case.
        assertEquals(false, seen(v, "visible", "btn_view_trace"));
        v.operate("view", 501L);
        assertTrue(last(v).startsWith("{formId=isc_data_copy_execution, caption=null, showType=MainNewTabPage, status=VIEW, params={}, pkId=501"), last(v));
        // A modification-time filter on the list is passed into the opened form as
        // execution_time_filter.
        v.getControlFilters().getFilters().put("modifytime", new ControlFilter(Collections.singletonList("2024-05-01")));
        v.clickHyperlink("billlistap", "number", 0, 502L);
        assertTrue(last(v).contains("params={execution_time_filter=[2024-05-01]}, pkId=502"), last(v));
        // Viewing two rows at once only shows a message, so the count of shown forms stays at 2.
        v.operate("view", 501L, 502L);
        assertEquals("只能选择一行。", seen(v, "messages", 0));
        assertEquals(2, shown(v).size());

        // Execution 504 is restarted: its state becomes R, the three counts are reset to -1 and
        // run_by is set to the current user. Execution 502 is ignored because its trigger already
        // has a running execution.
        v.operate("redo", 504L, 502L);
        assertEquals("success: 重试成功：1个。忽略：1个。忽略原因：方案有任务正在运行；请刷新列表查看进度。", seen(v, "notifications", 0));
        DynamicObject e = Store.get("isc_data_copy_execution", 504L);
        assertEquals("R -1 -1 -1 " + user, e.get("state") + " " + e.get("total_count") + " " + e.get("success_count") + " " + e.get("failed_count") + " " + e.get("run_by"));
        assertEquals("F", Store.get("isc_data_copy_execution", 502L).get("state"));
        // creator_redo runs the execution as its creator, 9, and the request user is afterwards
        // back to what it was.
        v.operate("creator_redo", 501L);
        assertEquals("9", Store.get("isc_data_copy_execution", 501L).get("run_by"));
        assertEquals(user, RequestContext.get().getUserId());
        v.operate("cancel", 503L);
        assertEquals("X", Store.get("isc_data_copy_execution", 503L).get("state"));

        // Each log operation opens its own log list, filtered on this execution's id and still
        // carrying the time filter.
        v.operate("show_logs", 501L);
        assertTrue(last(v).endsWith("params={execution_time_filter=[2024-05-01]}, appId=iscb, billFormId=isc_data_copy_exec_log, filters=[data_copy_execution in [501]]}"), last(v));
        v.operate("attach_logs", 501L);
        assertTrue(last(v).endsWith("billFormId=isc_attachment_log, filters=[task in [501]]}"), last(v));
        v.operate("show_tslogs", 501L);
        assertTrue(last(v).endsWith("billFormId=isc_data_ts_log, filters=[task in [501]]}"), last(v));
        v.operate("time_analysis", 501L);
        assertTrue(last(v).startsWith("{formId=isc_exectime_analysis, caption=null, showType=MainNewTabPage, status=ADDNEW, params={id=501}"), last(v));
        // The trace form receives "iscb-" followed by the execution id as trace_id.
        v.operate("view_trace", 501L);
        assertTrue(last(v).contains("formId=isc_trace_view") && last(v).contains("params={trace_id=iscb-501}"), last(v));
        // The stack trace opens job instance 601, found through job_owner, as a modal view. For
        // 502 no instance exists, so a second message appears instead.
        v.operate("view_stack_trace", 501L);
        assertTrue(last(v).startsWith("{formId=isc_job_inst, caption=null, showType=Modal, status=VIEW, params={view_stack_trace=true}, pkId=601"), last(v));
        v.operate("view_stack_trace", 502L);
        assertEquals("没有找到作业实例，无法查看堆栈。", seen(v, "messages", 1));

        System.setProperty("ISC_TRACE_ENABLED", "true");
        try {
            assertEquals(true, seen(openForm("isc_data_copy_execution", null, OperationStatus.VIEW), "visible", "btn_view_trace"));
        } finally {
            System.clearProperty("ISC_TRACE_ENABLED");
        }
    }

    /**
     * Builds a record from alternating key and value arguments, for example ("state", "F",
     * "total_count", 8). An odd number of arguments throws ArrayIndexOutOfBoundsException.
     */
    static DynamicObject save(String entity, Object id, Object... values) {
        DynamicObject obj = new DynamicObject(entity);
        obj.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        Store.save(obj);
        return obj;
    }

    /**
     * Returns the toString of the most recently shown form's parameter. It throws when no form was
     * shown, because the index becomes -1.
     */
    static String last(HostView v) {
        return shown(v).get(shown(v).size() - 1).toString();
    }

    /** Opens a form as the user would, with custom parameters. */
    static HostView openForm(String formId, Map<String, Object> params, OperationStatus status) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        // With null params the parameter keeps whatever custom params it starts with.
        if (params != null) {
            param.setCustomParams(params);
        }
        param.setStatus(status);
        return HostView.open(param);
    }

    /** What the host's record shows at the path (the kind, then keys or list indexes), or null. */
    static Object seen(HostView v, Object... path) {
        Object o = v.record();
        for (Object step : path) {
            // Integer steps index lists and other steps are map keys, and a null anywhere on the
            // path yields null. A non-Integer step applied to a list throws ClassCastException.
            o = o == null ? null : o instanceof List ? ((List<?>) o).get((Integer) step) : ((Map<?, ?>) o).get(step);
        }
        return o;
    }

    /** The record's texts of the kind: notifications, messages or opened URLs. */
    @SuppressWarnings("unchecked")
    static List<String> texts(HostView v, String kind) {
        // A kind that was never recorded gives an empty list.
        return (List<String>) v.record().getOrDefault(kind, Collections.emptyList());
    }

    @SuppressWarnings("unchecked")
    static List<FormShowParameter> shown(HostView v) {
        // With no shown form this is an empty list, which last cannot index.
        return (List<FormShowParameter>) v.record().getOrDefault("shownForms", Collections.emptyList());
    }
}
