/*
 * Drives the aggregation-function selector through the stub form host and checks what it records.
 * On opening it checks the function grid and the tip panel. It then checks what a click and a
 * double click change, and what is handed back on OK or on a plain close. The record is read with
 * the shared seen path helper.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.stub.HostView;

/** The aggregation-function selector, through the form host. */
public class AggrFnSelectorFormPluginTest {

    @Test
    public void listsFunctionsShowsTipsAndReturnsTheExpression() {
        Map<String, Object> params = new HashMap<>();
        params.put("aggr_fn", "old");
        // The opening value is passed as aggr_fn. The grid lists 21 functions, and the first
        // function's tip fills the markdown panel.
        HostView view = openForm("isc_aggr_fn_selector", params, OperationStatus.ADDNEW);
        List<?> rows = (List<?>) seen(view, "data", "entryentity");
        assertEquals(21, rows.size());
        assertEquals("to_eas_id(BOSTYPE)", ((Map<?, ?>) rows.get(0)).get("aggr_fn"));
        assertEquals("null_if(field=value)", ((Map<?, ?>) rows.get(20)).get("aggr_fn"));
        assertEquals("求平均值，对源单分录属性值求平均值", ((Map<?, ?>) rows.get(1)).get("desc"));
        assertTrue(text(view, "markdownap").startsWith("**to_eas_id(BOSTYPE)**"));

        // Clicking row 1, column 2 puts an expression into the code editor and the matching tip
        // into the markdown panel.
        view.clickRow("entryentity", 1, 2);
        assertEquals("avgsum", text(view, "codeeditap"));
        assertTrue(text(view, "markdownap").startsWith("**sum**"));

        // A double click only rewrites the aggr_fn custom parameter: nothing is returned and the
        // form stays open.
        view.doubleClickRow("entryentity", 3);
        assertEquals("count", view.getFormShowParameter().getCustomParam("aggr_fn"));
        assertNull(seen(view, "returnedData"));

        // OK returns the editor's text, so the clicked row's expression is returned rather than
        // the double-clicked row's "count".
        view.click("btnok");
        assertEquals(true, seen(view, "closed"));
        assertEquals("avgsum", seen(view, "returnedData", 0, "aggr_fn"));

        // Closing without OK hands back the opening parameters as the returned data.
        HostView closedOnly = openForm("isc_aggr_fn_selector", params, OperationStatus.ADDNEW);
        closedOnly.close();
        assertEquals(params, seen(closedOnly, "returnedData", 0));
    }

    /**
     * Reads a control's text from the record, or null if the control never set one.
     */
    private static String text(HostView view, String key) {
        return (String) seen(view, "controls", key, "text");
    }
}
