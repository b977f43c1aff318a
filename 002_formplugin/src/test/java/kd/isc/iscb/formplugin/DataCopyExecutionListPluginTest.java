package kd.isc.iscb.formplugin;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.stub.HostView;
import kd.bos.stub.Store;

/** J14: the data-copy execution list. */
public class DataCopyExecutionListPluginTest {

    @Test
    public void opensRerunsAndCancelsExecutions() {
        DynamicObject creator = save("bos_user", 9L);
        save("isc_data_copy_execution", 501L, "state", "F", "data_copy_trigger_id", 51L, "creator", creator);
        save("isc_data_copy_execution", 502L, "state", "F", "data_copy_trigger_id", 52L);
        save("isc_data_copy_execution", 503L, "state", "R", "data_copy_trigger_id", 52L);
        save("isc_data_copy_execution", 504L, "state", "F", "data_copy_trigger_id", 54L, "total_count", 8);
        save("isc_job_inst", 601L, "job_owner", 501L);
        String user = RequestContext.get().getUserId();

        HostView v = HostView.open("isc_data_copy_execution", null, OperationStatus.VIEW);
        assertEquals(false, v.getVisible().get("btn_view_trace"));
        v.operate("view", 501L);
        assertTrue(last(v).startsWith("{formId=isc_data_copy_execution, caption=null, showType=MainNewTabPage, status=VIEW, params={}, pkId=501"), last(v));
        v.getControlFilters().getFilters().put("modifytime", new ControlFilter(Collections.singletonList("2024-05-01")));
        v.clickHyperlink("billlistap", "number", 0, 502L);
        assertTrue(last(v).contains("params={execution_time_filter=[2024-05-01]}, pkId=502"), last(v));
        v.operate("view", 501L, 502L);
        assertEquals("只能选择一行。", v.getMessages().get(0));
        assertEquals(2, v.getShownForms().size());

        v.operate("redo", 504L, 502L);
        assertEquals("success: 重试成功：1个。忽略：1个。忽略原因：方案有任务正在运行；请刷新列表查看进度。", v.getNotifications().get(0));
        DynamicObject e = Store.get("isc_data_copy_execution", 504L);
        assertEquals("R -1 -1 -1 " + user, e.get("state") + " " + e.get("total_count") + " " + e.get("success_count") + " " + e.get("failed_count") + " " + e.get("run_by"));
        assertEquals("F", Store.get("isc_data_copy_execution", 502L).get("state"));
        v.operate("creator_redo", 501L);
        assertEquals("9", Store.get("isc_data_copy_execution", 501L).get("run_by"));
        assertEquals(user, RequestContext.get().getUserId());
        v.operate("cancel", 503L);
        assertEquals("X", Store.get("isc_data_copy_execution", 503L).get("state"));

        v.operate("show_logs", 501L);
        assertTrue(last(v).endsWith("params={execution_time_filter=[2024-05-01]}, appId=iscb, billFormId=isc_data_copy_exec_log, filters=[data_copy_execution in [501]]}"), last(v));
        v.operate("attach_logs", 501L);
        assertTrue(last(v).endsWith("billFormId=isc_attachment_log, filters=[task in [501]]}"), last(v));
        v.operate("show_tslogs", 501L);
        assertTrue(last(v).endsWith("billFormId=isc_data_ts_log, filters=[task in [501]]}"), last(v));
        v.operate("time_analysis", 501L);
        assertTrue(last(v).startsWith("{formId=isc_exectime_analysis, caption=null, showType=MainNewTabPage, status=ADDNEW, params={id=501}"), last(v));
        v.operate("view_trace", 501L);
        assertTrue(last(v).contains("formId=isc_trace_view") && last(v).contains("params={trace_id=iscb-501}"), last(v));
        v.operate("view_stack_trace", 501L);
        assertTrue(last(v).startsWith("{formId=isc_job_inst, caption=null, showType=Modal, status=VIEW, params={view_stack_trace=true}, pkId=601"), last(v));

        System.setProperty("ISC_TRACE_ENABLED", "true");
        try {
            assertEquals(true, HostView.open("isc_data_copy_execution", null, OperationStatus.VIEW).getVisible().get("btn_view_trace"));
        } finally {
            System.clearProperty("ISC_TRACE_ENABLED");
        }
    }

    static DynamicObject save(String entity, Object id, Object... values) {
        DynamicObject obj = new DynamicObject(entity);
        obj.set("id", id);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        Store.save(obj);
        return obj;
    }

    static String last(HostView v) {
        return v.getShownForms().get(v.getShownForms().size() - 1).toString();
    }
}
