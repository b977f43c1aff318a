/*
 * Lists the variables of a process flow in a grid and lets the user pick which ones to export for
 * a set of process instances. Before data binding, the instance ids passed in the custom parameter
 * proc_inst_id are read, and the runtime of the first id is loaded. Each variable of that
 * runtime's flow then becomes one grid row. When the download operation runs, the selected rows'
 * variable names and all passed ids go to a text or spreadsheet exporter, chosen by the custom
 * parameter type. The returned URL is opened and the form closes.
 */
package kd.isc.iscb.formplugin.sf;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.formplugin.export.ProcInstVarsTxtDownload;
import kd.isc.iscb.formplugin.export.ProcInstVarsXlsDownload;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.platform.core.sf.Const;
import kd.isc.iscb.platform.core.sf.runtime.ProcessRuntime;
import kd.isc.iscb.platform.core.util.QFilterUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.flow.core.Flow;
import kd.isc.iscb.util.flow.core.FlowRuntime;
import kd.isc.iscb.util.flow.core.Variable;

public class  FlowVariableDownLoadListPlugin extends AbstractListPlugin implements Const {

    public static final String ENTRY_ENTITY = "entryentity";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        getVarInfo();
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // Only the download operation is handled here; every other operate key gets just the base
        // behaviour.
        if ("download".equals(args.getOperateKey())) {
            List<Object> proc_inst_ids = (List) this.getView().getFormShowParameter().getCustomParam("proc_inst_id");
            List<String> vars = getVars();
            // With no rows selected the export is refused with a tip, and the form stays open.
            if(vars.size() ==0){
                this.getView().showTipNotification(ResManager.loadKDString("请至少选择一行", "CustomFunctionListPlugin_1", "isc-iscb-platform-formplugin"));
                return;
            }
            try {
                // Any type other than exactly txt, including a missing parameter, falls back to
                // the spreadsheet export.
                if("txt".equals(this.getView().getFormShowParameter().getCustomParam("type"))){
                    this.getView().openUrl(new ProcInstVarsTxtDownload(proc_inst_ids,vars).download());
                }else {
                    this.getView().openUrl(new ProcInstVarsXlsDownload(proc_inst_ids,vars).download());
                }
                this.getView().close();
            }catch (Throwable e){
                FormOpener.showErrorMessage(this.getView(), e);
            }
        }
    }

    /**
     * Turns each selected row index into that row's var_name, in the order of the grid's selection
     * array; an empty selection gives an empty list.
     */
    public List<String> getVars() {
        EntryGrid control = getControl(ENTRY_ENTITY);
        int[] selectRows = control.getSelectRows();
        List<String> vars = new ArrayList<>(selectRows.length);
        for (int selectRow : selectRows) {
            DynamicObjectCollection entryList = getModel().getEntryEntity(ENTRY_ENTITY);
            DynamicObject object = entryList.get(selectRow);
            vars.add(object.getString("var_name"));
        }
        return vars;
    }

    private void getVarInfo() {
        List<Object> proc_inst_ids = (List) this.getView().getFormShowParameter().getCustomParam("proc_inst_id");

        DynamicObjectCollection entryList = getModel().getEntryEntity(ENTRY_ENTITY);
        // Clearing first means rows are not appended twice if data binding runs again.
        entryList.clear();
        // The parameter must hold at least one id, and only the first one decides which flow's
        // variables are listed.
        FlowRuntime flowRuntime = ProcessRuntime.loadRuntime(D.l(proc_inst_ids.get(0)));
        showVarsList(entryList, flowRuntime.getFlow());
    }

    private void showVarsList(DynamicObjectCollection entryList, Flow flow) {
        Map<String, ? extends Variable> vmap = flow.getVariables();
        for (Map.Entry<String, ? extends Variable> entry : vmap.entrySet()) {
            Variable variable = entry.getValue();
            showVar(entryList.addNew(), variable);
        }
    }

    /**
     * Fills one grid row from the variable's define attribute map. The var_type column gets a
     * record chosen by category: for isc_metadata_schema the type string is the primary key of an
     * isc_metadata_schema record, and for isc_type_simple_value the lower-cased type is matched
     * against number through the cache. Any other category leaves var_type null.
     */
    private void showVar(DynamicObject row, Variable variable) {
        Map<String, Object> varDefine = (Map) variable.getAttribute("define");
        String varCategory = D.s(varDefine.get("category"));
        String varType = D.s(varDefine.get("type"));
        DynamicObject meta = null;
        if (VariableType.isc_metadata_schema.name().equalsIgnoreCase(varCategory)) {
            meta = BusinessDataServiceHelper.loadSingle(varType, "isc_metadata_schema");
        } else if (VariableType.isc_type_simple_value.name().equalsIgnoreCase(varCategory)) {
            meta = BusinessDataServiceHelper.loadSingleFromCache("isc_type_simple_value", QFilterUtil.builder().put("number", "=", varType.toLowerCase()).build());
        }

        row.set("var_name", variable.getName());
        row.set("var_desc", variable.getTitle());
        row.set("var_category", varCategory.toLowerCase());
        row.set("var_type", meta);
        row.set("is_array", varDefine.get("is_array"));
        row.set("is_input", varDefine.get("is_input"));
        row.set("is_output", varDefine.get("is_output"));
    }

}
