/*
 * Opens the custom-parameter dialog with a JSON configuration, an edit flag and help text, and
 * checks three things. Each key becomes a row whose key cell is locked. The help link opens a text
 * dialog with that help. "return" closes the dialog and hands the edited map back as JSON to the
 * close callback, under action id getCustomParam. A second dialog opened without these params
 * hides the toolbar and the help link.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.stub.HostView;
import kd.isc.iscb.util.misc.Json;

/** The custom-parameter dialog. */
public class ParamCustomConfigFormPluginTest {

    @Test
    public void editsTheConfigurationAndReturnsItToTheParentAsJson() {
        // Collects the callback's action id first and the parsed return data second, which the
        // assertions index by.
        List<Object> returned = new ArrayList<>();
        FormShowParameter param = new FormShowParameter();
        param.setFormId("isc_param_custom_config");
        param.setCustomParam("configuration", "{\"host\":\"mq1\",\"port\":5672}");
        // With edit true the advcontoolbarap toolbar is visible, and a help text makes the help
        // link visible; the plain dialog at the end shows both hidden without them.
        param.setCustomParam("edit", true);
        param.setCustomParam("help", "host: the server");
        param.setCloseCallBack(new CloseCallBack(new AbstractFormPlugin() {
            @Override
            public void closedCallBack(ClosedCallBackEvent evt) {
                returned.add(evt.getActionId());
                returned.add(Json.toObject((String) evt.getReturnData()));
            }
        }, "getCustomParam"));
        HostView view = HostView.open(param);
        // Two configuration keys give two rows, and the key cells are disabled so only values can
        // change.
        assertEquals(2, ((List<?>) seen(view, "data", "entryentity")).size());
        assertEquals(false, seen(view, "enabled", "key[0]"));
        assertEquals(false, seen(view, "enabled", "key[1]"));
        assertEquals(true, seen(view, "visible", "advcontoolbarap"));
        assertEquals(true, seen(view, "visible", "help"));

        view.click("help");
        FormShowParameter help = shown(view).get(0);
        assertEquals("isc_text_content_dialog", help.getFormId());
        assertEquals("host: the server", help.getCustomParam("content"));

        // Edits the entry row in the model directly, changing only the host value.
        for (DynamicObject row : view.getModel().getEntryEntity("entryentity")) {
            if ("host".equals(row.getString("key"))) {
                row.set("value", "mq2");
            }
        }
        view.operate("return");
        assertEquals(true, seen(view, "closed"));
        Map<String, Object> expected = new HashMap<>();
        expected.put("host", "mq2");
        // The port goes in as the number 5672 but comes back as the string "5672", so returned
        // values are strings.
        expected.put("port", "5672");
        assertEquals("getCustomParam", returned.get(0));
        assertEquals(expected, returned.get(1));

        // Opened without any custom params, both the toolbar and help are hidden.
        HostView plain = openForm("isc_param_custom_config", null, OperationStatus.ADDNEW);
        assertEquals(false, seen(plain, "visible", "advcontoolbarap"));
        assertEquals(false, seen(plain, "visible", "help"));
    }
}
