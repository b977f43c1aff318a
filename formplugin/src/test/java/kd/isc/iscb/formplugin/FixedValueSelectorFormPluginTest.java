/*
 * Opens the fixed-value selector for a trigger of a saved service flow. It checks the tree of
 * variable groups, the expression grid that each tree click fills, the coloured row, and when OK
 * closes the form. It then opens the selector plainly with no environment variables. Flow
 * variables come from the Store and environment variables from t_isc_evn_variable, which the test
 * empties before and after.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.stub.HostView;
import kd.bos.stub.Store;

/** The fixed-value and variable selector. */
public class FixedValueSelectorFormPluginTest {

    @Test
    public void buildsTheTreeFillsTheGridAndReturnsTheExpression() {
        DynamicObject flow = new DynamicObject("isc_service_flow");
        flow.set("id", 7L);
        // The flow has one variable, orderNo, of a simple string type; its id 71 becomes its tree
        // node key.
        DynamicObject var = flow.getDynamicObjectCollection("variables").addNew();
        DynamicObject type = new DynamicObject("isc_type_simple_value");
        type.set("name", "字符串");
        var.set("id", 71L);
        var.set("var_name", "orderNo");
        var.set("var_type", type);
        Store.save(flow);
        // The table is emptied first so that only the Host row appears under the environment
        // group.
        DB.execute(DBRoute.of("ISCB"), "delete from t_isc_evn_variable", null);
        DB.execute(DBRoute.of("ISCB"), "insert into t_isc_evn_variable (fid, fnumber, fname, fvalue, ftype) values (?, ?, ?, ?, ?)",
                new Object[]{1L, "host", "Host", "mq1", 9L});
        Map<String, Object> params = new HashMap<>();
        params.put("flow", 7L);
        // isTrigger brings in fixed values 1013 and 1014, which the plain selector at the end
        // lacks.
        params.put("isTrigger", true);

        HostView view = openForm("isc_fixed_value_selector", params, OperationStatus.ADDNEW);
        assertEquals("[ROOT:全部[isc$FLOW:流程变量[71:orderNo], isc$FIXED:固定值[1013:执行结果创建时间, 1014:执行结果创建时间的十分钟前, 1001:空字符串\"\", "
                + "1002:当前时间, 1003:今天, 1004:当前租户ID, 1005:随机生成长度32位字符串, 1006:随机生成长度19苍穹长整数ID, 1007:随机生成长度10整数ID, "
                + "1008:随机生成长度18字符串, 1009:1天前, 1010:2小时前, 1011:3分钟前, 1012:上个月], isc$PRESET:固定表达式[preset_now:当前时间, "
                + "preset_n_sub_1_hour:前一小时, preset_today:当天0点, preset_t_add_12_hour:当天12点, preset_t_sub_3_day:前三天], "
                + "isc$ISC_ENV:集成云环境变量[1:Host]]]", seen(view, "controls", "treeviewap", "nodes").toString());
        List<Map<String, Object>> rows = rows(view);
        // The grid holds one flow variable, fourteen fixed values, five presets and one
        // environment variable.
        assertEquals(1 + 14 + 5 + 1, rows.size());
        assertEquals("<%src.$.orderNo%>", rows.get(0).get("expression"));
        // Environment expressions use the variable's number (host), not its name (Host).
        assertEquals("<%ISC_ENV.host%>", rows.get(20).get("expression"));
        List<?> styles = (List<?>) seen(view, "controls", "entryentity", "cellStyle");
        // Only the environment row, index 20, gets the green colour; row 19's class has no value.
        assertEquals("20.class=rgb(34,139,34)|19.class", styles.get(20) + "|" + styles.get(19));

        openForm("isc_fixed_value_selector", null, OperationStatus.ADDNEW); // another user's selector leaves this one's variables
        // Clicking ROOT lists every row, a leaf node lists only its own row, and a group node
        // lists its children.
        view.clickTreeNode("treeviewap", "ROOT");
        assertEquals(21, rows(view).size());
        view.clickTreeNode("treeviewap", "1013");
        assertEquals("#{scheduled_time}", rows(view).get(0).get("expression"));
        view.clickTreeNode("treeviewap", "isc$PRESET");
        assertEquals(5, rows(view).size());
        view.clickTreeNode("treeviewap", "1001");
        assertEquals("#{null}", rows(view).get(0).get("expression"));
        assertEquals(1, rows(view).size());

        // OK with no selected row shows a tip and keeps the form open.
        view.click("btnok");
        assertEquals("tip: 请至少选择一行。", seen(view, "notifications", 0));
        assertNull(seen(view, "closed"));
        view.clickRow("entryentity", 0);
        // Once a row is selected, OK closes the form and returns that row's expression.
        view.click("btnok");
        assertEquals(true, seen(view, "closed"));
        assertEquals("#{null}", seen(view, "returnedData", 0, "expression"));

        DB.execute(DBRoute.of("ISCB"), "delete from t_isc_evn_variable", null);
        // With no params and no environment rows, the fixed group comes first under ROOT, and
        // there is neither an environment group nor the trigger-only 1013.
        HostView plain = openForm("isc_fixed_value_selector", null, OperationStatus.ADDNEW);
        String tree = seen(plain, "controls", "treeviewap", "nodes").toString();
        assertTrue(tree.startsWith("[ROOT:全部[isc$FIXED:固定值[1001:"), tree);
        assertFalse(tree.contains("isc$ISC_ENV") || tree.contains("1013"), tree);
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> rows(HostView view) {
        return (List<Map<String, Object>>) seen(view, "data", "entryentity");
    }
}
