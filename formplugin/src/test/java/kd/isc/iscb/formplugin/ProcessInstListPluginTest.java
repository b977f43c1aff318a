/*
 * Seeds one service flow with three variables and four process instances, then opens the
 * process-instance list in VIEW. The variables are orderNo (input), result (output) and memo
 * (neither). The instances are in states Failed, Complete, Running and Interrupted. Tests run list
 * operations and check the forms they open, read back as strings through last, state changes in
 * the Store, and messages for refused selections. Downloaded xlsx and zip files are decoded
 * through helpers from ExecLogXlsDownloadTest.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static kd.isc.iscb.formplugin.ExecLogXlsDownloadTest.xlsx;
import static kd.isc.iscb.formplugin.ExecLogXlsDownloadTest.zip;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.stub.HostView;
import kd.bos.stub.Store;

/** The process-instance list, its exports and the variables export. */
public class ProcessInstListPluginTest {

    /**
     * List view opened fresh by seed before each test.
     */
    private HostView v;

    @BeforeEach
    public void seed() {
        // The flow is saved only after its variables are added, so the stored row includes them.
        DynamicObject flow = new DynamicObject("isc_service_flow");
        flow.set("id", 801L);
        flow.set("number", "order_sync");
        flow.set("name", "订单同步");
        DynamicObject string = save("isc_type_simple_value", 91L, "number", "string");
        DynamicObject order = save("isc_metadata_schema", 92L, "number", "bd_order");
        variable(flow, "orderNo", "订单号", "isc_type_simple_value", string, true, false);
        // The category is given in upper case; the variables dialog later shows it in lower case.
        variable(flow, "result", "结果", "ISC_METADATA_SCHEMA", order, false, true);
        // No description, and neither input nor output, so exports place memo under the other
        // parameters.
        variable(flow, "memo", null, "isc_type_simple_value", string, false, false);
        Store.save(flow);
        DynamicObject creator = save("bos_user", 9L);
        // Epoch time puts these rows far outside the ten-minute window that blocks interrupt
        // retry; 813 uses the current time to fall inside it.
        Date old = new Date(0);
        // 811 carries creator user 9 for creator_retry and server instance srv-1 for the
        // server_instance link.
        save("isc_sf_proc_inst", 811L, "number", "PI-1", "state", "Failed", "flow", flow, "flow_id", 801L, "context", "订单SO-1",
                "variables", "{\"orderNo\":\"SO-1\",\"result\":{\"id\":5},\"memo\":\"m\"}", "creator", creator, "modified_time", old, "server_instance", "srv-1");
        save("isc_sf_proc_inst", 812L, "number", "PI-2", "state", "Complete", "flow", flow, "flow_id", 801L, "context", "...",
                "variables", "{\"orderNo\":\"SO-2\"}", "modified_time", old);
        // 813 and 814 point at flow id 802, which is never saved, and carry no flow object.
        save("isc_sf_proc_inst", 813L, "number", "PI-3", "state", "Running", "flow_id", 802L, "modified_time", new Date());
        save("isc_sf_proc_inst", 814L, "number", "PI-4", "state", "Interrupted", "flow_id", 802L, "modified_time", old);
        // Job instance owned by 813; view_stack_trace opens this one.
        save("isc_job_inst", 901L, "job_owner", 813L);
        v = openForm("isc_sf_proc_inst", null, OperationStatus.VIEW);
    }

    @Test
    public void listOpensFormsRunsInstancesAndChecksTheSelection() {
        assertEquals(false, seen(v, "visible", "btn_view_trace"));
        v.clickHyperlink("billlistap", "number", 0, 811L);
        assertTrue(last(v).startsWith("{formId=isc_sf_proc_diagram, caption=流程图, showType=Modal, status=ADDNEW, params={proc_inst_id=811}"), last(v));
        v.clickHyperlink("billlistap", "server_instance", 0, 811L);
        assertTrue(last(v).endsWith("billFormId=isc_server_instance, filters=[instance_id = srv-1]}"), last(v));
        // A created_time filter on the list is passed to the log list as sf_proc_inst_time_filter.
        v.getControlFilters().getFilters().put("created_time", new ControlFilter(Collections.singletonList("2024-05-01")));
        v.operate("show_log", 811L);
        assertTrue(last(v).endsWith("params={sf_proc_inst_time_filter=[2024-05-01]}, appId=iscb, billFormId=isc_sf_proc_log, filters=[proc_inst in [811]]}"), last(v));
        v.operate("view_trace", 811L);
        // The trace id is "iscb-" followed by the instance id.
        assertTrue(last(v).contains("params={trace_id=iscb-811}"), last(v));
        v.operate("view_diagram", 812L);
        assertTrue(last(v).contains("params={proc_inst_id=812}"), last(v));
        v.operate("show_var", 811L);
        assertTrue(last(v).startsWith("{formId=isc_sf_var_list, caption=变量列表, showType=Modal, status=ADDNEW, params={proc_inst_id=811}"), last(v));
        v.operate("view_stack_trace", 813L);
        assertTrue(last(v).startsWith("{formId=isc_job_inst, caption=null, showType=Modal, status=VIEW, params={view_stack_trace=true}, pkId=901"), last(v));
        // Kept so the end of the test can prove that the refused operations opened no form.
        int shown = shown(v).size();

        // Retry moves Failed 811 to Running; terminate moves Complete 812 to Terminated.
        v.operate("retry", 811L);
        v.operate("terminate", 812L);
        assertEquals("Running Terminated", state(811L) + " " + state(812L));
        // creator_retry runs as the instance creator, so run_by becomes "9", and the request's
        // user is the same again afterwards.
        String user = RequestContext.get().getUserId();
        v.operate("creator_retry", 811L);
        assertEquals("9", Store.get("isc_sf_proc_inst", 811L).get("run_by"));
        assertEquals(user, RequestContext.get().getUserId());

        // 812 is refused as Complete; only running and interrupted instances qualify. 813 is
        // refused because it ran within ten minutes. 814, interrupted long ago, is restarted.
        v.operate("retry_interrupted", 812L);
        v.operate("retry_interrupted", 813L);
        v.operate("retry_interrupted", 814L);
        assertEquals("Running", state(814L));
        assertEquals("[中断重试只支持执行中和中断的任务, 任务在最近10分钟内执行过，暂不支持中断重试。]", seen(v, "messages").toString());
        assertEquals("[success: 已启动重试，请稍后刷新列表查看流程状态]", seen(v, "notifications").toString());

        // Three refusals follow. view_stack_trace accepts one row only. The variable download
        // rejects instances of two flows (801 and 802). The zip exceeds the export limit of 1.
        // subList(2, 5) skips the two retry messages.
        v.operate("view_stack_trace", 811L, 812L);
        v.operate("download_vars_xls", 811L, 813L);
        System.setProperty("isc.allow.max.export", "1");
        try {
            v.operate("download_zip", 811L, 812L);
        } finally {
            System.clearProperty("isc.allow.max.export");
        }
        assertEquals("[只能选择一行。, 只能选择一个流程的相同版本进行下载。, 最大支持1行的导出。]", texts(v, "messages").subList(2, 5).toString());
        assertEquals(shown, shown(v).size());
        assertNull(seen(v, "openedUrls"));
    }

    @Test
    public void exportsInstancesAsXlsxAndAsZipOfTxt() throws Exception {
        // One row per instance, with variables split by is_input and is_output into input, output
        // and other columns, and absent ones written as null. The state is shown by its display
        // name.
        v.operate("download_var", 811L, 812L);
        List<List<String>> rows = xlsx(texts(v, "openedUrls").get(0));
        assertEquals("[序号, 编码, 服务流程编码, 服务流程名称, 流程摘要, 状态, 输入参数, 输出参数, 其他参数]", rows.get(0).toString());
        assertEquals("[1, PI-1, order_sync, 订单同步, 订单SO-1, 已失败, {\"orderNo\":\"SO-1\"}, {\"result\":{\"id\":5}}, {\"memo\":\"m\"}]", rows.get(1).toString());
        assertEquals("[2, PI-2, order_sync, 订单同步, ..., 已结束, {\"orderNo\":\"SO-2\"}, {\"result\":null}, {\"memo\":null}]", rows.get(2).toString());

        // PI-1's file name carries a summary part from its context; PI-2, whose context is "...",
        // gets none.
        v.operate("download_zip", 811L, 812L);
        Map<String, String> files = zip(texts(v, "openedUrls").get(1));
        assertEquals("[已失败-PI-1-order_sync-摘要-订单SO-1.txt, 已结束-PI-2-order_sync.txt]", files.keySet().toString());
        String text = files.get("已失败-PI-1-order_sync-摘要-订单SO-1.txt");
        assertTrue(text.contains("\"proc_state\":\"已失败\"") && text.contains("\"output\":{\"result\":{\"id\":5}}"), text);
    }

    @Test
    public void exportsTheChosenVariables() throws Exception {
        // The dialog receives the selected ids and type xls; its rows are the flow's three
        // variables.
        v.operate("download_vars_xls", 811L, 812L);
        HostView dialog = v.active();
        assertTrue(last(v).startsWith("{formId=isc_sf_vars_down, caption=, showType=Modal, status=ADDNEW, params={proc_inst_id=[811, 812], type=xls}"), last(v));
        List<DynamicObject> vars = dialog.getModel().getEntryEntity("entryentity");
        assertEquals("orderNo 订单号 isc_type_simple_value 91 true false", line(vars.get(0)));
        assertEquals("result 结果 isc_metadata_schema 92 false true", line(vars.get(1)));
        assertEquals(3, vars.size());
        // Rows 1 then 0 are chosen, and the exported columns follow that order: result before
        // orderNo.
        dialog.clickRow("entryentity", 1, 0);
        dialog.operate("download");
        assertEquals(true, seen(dialog, "closed"));
        List<List<String>> rows = xlsx(texts(dialog, "openedUrls").get(0));
        assertEquals("[序号, 编码, 服务流程编码, 服务流程名称, 流程摘要, 状态, result, orderNo]", rows.get(0).toString());
        // Values are written as JSON, so "SO-2" keeps its quotes and the missing result shows
        // null.
        assertEquals("[2, PI-2, order_sync, 订单同步, ..., 已结束, null, \"SO-2\"]", rows.get(2).toString());

        v.operate("download_vars_txt", 811L, 812L);
        dialog = v.active();
        // Downloading with no row chosen is refused with a tip.
        dialog.operate("download");
        assertEquals("[tip: 请至少选择一行]", seen(dialog, "notifications").toString());
        dialog.clickRow("entryentity", 0);
        dialog.operate("download");
        // For txt, one file per instance named by its number holds the chosen variables as JSON.
        assertEquals("{PI-1.txt={\"orderNo\":\"SO-1\"}, PI-2.txt={\"orderNo\":\"SO-2\"}}", zip(texts(dialog, "openedUrls").get(0)).toString());
    }

    /**
     * Appends one row to the flow's variables collection; in and out become is_input and
     * is_output.
     */
    private static void variable(DynamicObject flow, String name, String desc, String category, DynamicObject type, boolean in, boolean out) {
        DynamicObject row = flow.getDynamicObjectCollection("variables").addNew();
        row.set("var_name", name);
        row.set("var_desc", desc);
        row.set("var_category", category);
        row.set("var_type", type);
        row.set("is_input", in);
        row.set("is_output", out);
    }

    /**
     * Reads from the Store, so it reflects what the operations saved.
     */
    private static String state(long id) {
        return Store.get("isc_sf_proc_inst", id).getString("state");
    }

    /**
     * Joins a variables row into one comparable line, with var_type reduced to its primary key.
     */
    private static String line(DynamicObject row) {
        return row.get("var_name") + " " + row.get("var_desc") + " " + row.get("var_category") + " " + row.getDynamicObject("var_type").getPkValue()
                + " " + row.get("is_input") + " " + row.get("is_output");
    }
}
