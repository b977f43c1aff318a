/*
 * Lets a user view and edit a set of key/value parameters that the opening form passes in as a
 * JSON "configuration" custom parameter, and sends the edited pairs back as JSON. The entry grid
 * is filled when the form is created, with existing keys locked. The "return" operation collects
 * the rows, returns them to the parent and closes the form. The optional "help" custom parameter
 * supplies text shown in a dialog from the help button.
 */
package kd.isc.iscb.formplugin.tools;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;

public class ParamCustomConfigFormPlugin extends AbstractFormPlugin {

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Without this registration, click() would never receive the help button's events.
        addClickListeners("help");
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String cfgStr = (String) this.getView().getFormShowParameter().getCustomParam("configuration");
        Map<String,Object> configuration = (Map) Json.toObject(cfgStr);
        if (configuration != null && !configuration.isEmpty()) {
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
            // Clearing first makes the grid hold only the passed pairs, one row each.
            entryentity.clear();
            int i = 0;
            for(Map.Entry<String,Object> item : configuration.entrySet()) {
                DynamicObject itemObj = entryentity.addNew();
                itemObj.set("key", item.getKey());
                itemObj.set("value", item.getValue());
                // The counter follows addNew order from row 0, so only the value column stays
                // editable for supplied keys.
                this.getView().setEnable(false, i++, "key");
            }
            this.getView().updateView("entryentity");
        }

        boolean edit = D.x(this.getView().getFormShowParameter().getCustomParam("edit"));
        // The "edit" custom parameter decides whether the entry toolbar is shown.
        this.getView().setVisible(edit, "advcontoolbarap");

        String helpText = (String) this.getView().getFormShowParameter().getCustomParam("help");
        // The help button is hidden when no help text was passed, so its click handler only runs
        // when there is text.
        this.getView().setVisible(helpText != null, "help");
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        if ("return".equals(args.getOperateKey())) {
            DynamicObjectCollection entryentity = this.getModel().getEntryEntity("entryentity");
            Map<String,Object> returnData = new HashMap<>(entryentity.size());
            for(DynamicObject o : entryentity) {
                // Keys are unique in a HashMap, so if added rows repeat a key, the later row's
                // value wins.
                returnData.put(o.getString("key"), o.getString("value"));
            }
            this.getView().returnDataToParent(Json.toString(returnData, true));
            // The data is handed to the parent before the form closes.
            this.getView().close();
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control control = (Control) evt.getSource();
        if ("help".equals(control.getKey())) {
            String helpText = (String) this.getView().getFormShowParameter().getCustomParam("help");

            String title = ResManager.loadKDString("帮助", "ParamCustomConfigFormPlugin_0", "isc-iscb-platform-formplugin");
            Map<String, Object> params = new HashMap<>();
            params.put("content", helpText);
            // The help text travels to the text dialog as its "content" parameter.
            FormOpener.showForm(this, "isc_text_content_dialog", title, params, null);
        }
    }
}
