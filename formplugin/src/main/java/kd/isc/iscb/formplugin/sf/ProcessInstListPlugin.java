/*
 * Handles the process instance list: hyperlink clicks, toolbar operations and the checks that run
 * before them. beforeDoOperation vets export operations by selection size; for the per-variable
 * exports it also requires every selected instance to share one flow id. afterDoOperation then
 * dispatches on the operate key. It opens diagrams, logs, traces, variable forms or downloads, or
 * it resumes or terminates the instances the operation reported as successful. creator_retry
 * switches the request context to each instance's creator for the resume call and restores the
 * caller's context afterwards. A listener on the filter container lets its init hide filters.
 */
package kd.isc.iscb.formplugin.sf;

import java.util.EventObject;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.entity.filter.ControlFilters;
import kd.bos.filter.FilterContainer;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.control.events.FilterContainerInitListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.formplugin.export.ProcInstTxtDownload;
import kd.isc.iscb.formplugin.export.ProcInstXlsDownload;
import kd.isc.iscb.formplugin.trace.TraceUtil;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.formplugin.util.PortalFilterSettingUtil;
import kd.isc.iscb.platform.core.connector.self.ProxyUserUtil;
import kd.isc.iscb.platform.core.sf.Const;
import kd.isc.iscb.platform.core.trace.TraceStack;
import kd.isc.iscb.util.dt.D;

public class ProcessInstListPlugin extends AbstractListPlugin implements Const,FilterContainerInitListener {

    /**
     * The base implementation is not called, so this list adds no filter of its own here.
     */
    @Override
    public void setFilter(SetFilterEvent e) {
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The filter container may be absent from the form, hence the null check.
        FilterContainer filterContainer = this.getControl("filtercontainerap");
        if(null != filterContainer) {
            filterContainer.addFilterContainerInitListener(this);
        }
    }
    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        // Filter hiding is delegated to PortalFilterSettingUtil once the base setup has run.
        super.filterContainerInit(args);
        PortalFilterSettingUtil.hiddenFilter(args);
    }

    /**
     * The listener interface's callback is empty; all filter adjustment happens in the overload
     * that takes FilterContainerInitArgs.
     */
    @Override
    public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {

    }

    /**
     * Takes over hyperlink clicks on two columns. number opens the clicked instance's process
     * diagram, and server_instance opens the server instance list filtered on that instance's
     * server_instance value. Clicks on other columns keep the default action.
     */
    @Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        String fieldName = args.getHyperLinkClickEvent().getFieldName();
        if ("number".equalsIgnoreCase(fieldName)) {
            // Cancelling stops the platform's default hyperlink navigation for this column.
            args.setCancel(true);
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            long id = D.l(billList.getCurrentSelectedRowInfo().getPrimaryKeyValue());
            // A non-positive id opens nothing.
            if (id > 0) {
                Util.openProcessDiagram(this, id, null);
            }
        }
        else if("server_instance".equals(fieldName)){
            args.setCancel(true);
            BillList billList = (BillList) args.getHyperLinkClickEvent().getSource();
            long id = D.l(billList.getCurrentSelectedRowInfo().getPrimaryKeyValue());
            // Only server_instance is loaded; the record is read by id to get the value the server
            // instance list is filtered on.
            DynamicObject procInst = BusinessDataServiceHelper.loadSingle("isc_sf_proc_inst", "server_instance",
                    new QFilter[]{new QFilter("id", "=", id)});
            QFilter qFilter = new QFilter("instance_id", "=", procInst.get("server_instance"));
            FormOpener.showList(this,"isc_server_instance",qFilter);
        }
    }
    
    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
    	// The trace button is shown only while tracing is enabled.
    	this.getView().setVisible(TraceStack.isTraceEnabled(), "btn_view_trace");
    }

    /**
     * Opens the log list for the chosen instance. When this list has a created_time filter set,
     * its value is passed on under the key sf_proc_inst_time_filter; otherwise the plain list is
     * opened.
     */
    private void showLog(AfterDoOperationEventArgs e) {
        ControlFilters filters = ((IListView) this.getView()).getControlFilters();
        ControlFilter controlFilter = filters.getFilters().get("created_time");
        if (controlFilter != null) {
            Map<String, Object> params = new HashMap<>(1);
            params.put("sf_proc_inst_time_filter", controlFilter.getValue());
            FormOpener.showListWithParam(this, "isc_sf_proc_log", "proc_inst", e, params);
        } else {
            FormOpener.showList(this, "isc_sf_proc_log", "proc_inst", e);
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        // Every branch below runs inside one try, so an exception from any of them is shown as an
        // error message in the view instead of being thrown.
        super.afterDoOperation(args);
        try {
            String operateKey = args.getOperateKey();
            if ("show_log".equals(operateKey)) {
                showLog(args);
            } else if ("view_trace".equals(operateKey)) {
                Object selectedId = FormOpener.getSelectedId(this, args);
                if (selectedId != null) {
                    TraceUtil.showTrace(this, D.l(selectedId));
                }
            } else if ("retry".equals(operateKey)) {
                // Only the ids the operation processed successfully are resumed, one after
                // another.
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                for (final Object id : successPkIds) {
                    ProcessTraceUtil.resume(D.l(id));
                }
            } else if ("view_diagram".equals(operateKey)) {
                // The diagram opens only for a positive id.
                long id = D.l(FormOpener.getSelectedId(this, args));
                if (id > 0) {
                    Util.openProcessDiagram(this, id, null);
                }
            } else if ("terminate".equals(operateKey)) { // terminate a process inst
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                for (final Object id : successPkIds) {
                    ProcessTraceUtil.terminate(D.l(id));
                }
            } else if ("show_var".equals(operateKey)) {
                // show_var passes the single selected id as proc_inst_id, while the variable
                // export branches below pass the whole list of succeeded ids.
                Object id = FormOpener.getSelectedId(this, args);
                if (id != null) {
                    Map<String, Object> params = new HashMap<>();
                    params.put("proc_inst_id", id);
                    FormOpener.showForm(this, "isc_sf_var_list",
                            ResManager.loadKDString("变量列表", "ProcessInstListPlugin_0", "isc-iscb-platform-formplugin"),
                            params, null);
                }
            } else if ("creator_retry".equals(operateKey)) {
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                creatorRetry(successPkIds);
            } else if ("download_var".equals(operateKey)) {
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                this.getView().openUrl(new ProcInstXlsDownload(successPkIds).download());
            } else if ("download_zip".equals(operateKey)) {
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                this.getView().openUrl(new ProcInstTxtDownload(successPkIds).download());
            } else if ("download_vars_txt".equals(operateKey)) { // 导出变量txt
                // The variable download form reads proc_inst_id as a list and uses type, txt here
                // or xls below, to choose its exporter.
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                Map<String, Object> params = new HashMap<>();
                params.put("proc_inst_id", successPkIds);
                params.put("type", "txt");
                FormOpener.showForm(this, "isc_sf_vars_down", "", params, "");
            } else if ("download_vars_xls".equals(operateKey)) { // 导出变量excel
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                Map<String, Object> params = new HashMap<>();
                params.put("proc_inst_id", successPkIds);
                params.put("type", "xls");
                FormOpener.showForm(this, "isc_sf_vars_down", "", params, "");
            } else if ("retry_interrupted".equals(operateKey)) {
                retryInterrupted(args);
            } else if ("view_stack_trace".equals(operateKey)) {
                List<Object> successPkIds = args.getOperationResult().getSuccessPkIds();
                // Only the first succeeded id is used; beforeDoOperation already cancels when more
                // than one row is selected.
                if (successPkIds.size() > 0) {
                    // The job instance is looked up by job_owner equal to the process instance id,
                    // and a message is shown if none is found.
                    QFilter filter = new QFilter("job_owner", "=", successPkIds.get(0));
                    DynamicObject dataEntity = BusinessDataServiceHelper.loadSingleFromCache("isc_job_inst",
                            "id",
                            new QFilter[]{filter});
                    if (dataEntity == null) {
                        this.getView().showMessage(ResManager.loadKDString("没有找到作业实例，无法查看堆栈。",
                                "DataCopyExecutionListPlugin_6", "isc-iscb-platform-formplugin"));
                        return;
                    }
                    Map<String, Object> params = new HashMap<>(1);
                    params.put("view_stack_trace", Boolean.TRUE);
                    FormOpener.showView(this, "isc_job_inst", dataEntity.getLong("id"), params);
                }
            }
        } catch (Exception e) {
            FormOpener.showErrorMessage(this.getView(), e);
        }
    }

    /**
     * Resumes a stuck instance only when its state is Running or Interrupted and its modified_time
     * is at least ten minutes old. For example, an instance modified nine minutes ago is refused,
     * while one modified eleven minutes ago is resumed.
     */
    private void retryInterrupted(AfterDoOperationEventArgs args) {
        long procInstId = D.l(FormOpener.getSelectedId(this, args));
        // An id of 0 means no usable row was selected, so nothing happens.
        if (procInstId == 0L) {
            return ;
        }
        DynamicObject obj = BusinessDataServiceHelper.loadSingle(procInstId, "isc_sf_proc_inst", "state,modified_time,number,id,flow_id");
        if (!"Running".equals(obj.getString("state")) && !"Interrupted".equals(obj.getString("state"))) {
            getView().showMessage(ResManager.loadKDString("中断重试只支持执行中和中断的任务", "ProcessInstListPlugin_1", "isc-iscb-platform-formplugin"));
            return ;
        }
        // 10 * 60 * 1000 is ten minutes in milliseconds, measured from modified_time to now.
        if (System.currentTimeMillis() - D.l(obj.getDate("modified_time")) < 10 * 60 * 1000) {
            getView().showMessage(ResManager.loadKDString("任务在最近10分钟内执行过，暂不支持中断重试。", "ProcessInstListPlugin_2", "isc-iscb-platform-formplugin"));
            return ;
        }
        ProcessTraceUtil.resume(procInstId);
        getView().showSuccessNotification(ResManager.loadKDString("已启动重试，请稍后刷新列表查看流程状态", "ProcessInstListPlugin_3", "isc-iscb-platform-formplugin"));
    }

    /**
     * Cancels operations before they run. The two instance downloads are capped by row count, the
     * two variable exports are capped and must also share one flow id, and view_stack_trace allows
     * at most one selected row.
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        AbstractOperate operate = (AbstractOperate) args.getSource();
        String operateKey = operate.getOperateKey();
        if ("download_var".equals(operateKey) || "download_zip".equals(operateKey)) {
            if (isMoreThanMaxLists(args)) {
                args.setCancel(true);
            }
        } else if ("download_vars_txt".equals(operateKey) || "download_vars_xls".equals(operateKey)) {
            if (isMoreThanMaxLists(args)) {
                args.setCancel(true);
            }
            // Both checks run even when the first one fails, so a selection breaking both rules
            // shows two messages.
            if (isHasMultiVersion(args)) {
                args.setCancel(true);
            }
        } else if ("view_stack_trace".equals(operateKey)) {
            Object[] primaryKeyValues = args.getListSelectedData().getPrimaryKeyValues();
            // Only more than one row is rejected here; a single row passes.
            if (primaryKeyValues.length > 1) {
                this.getView().showMessage(ResManager.loadKDString("只能选择一行。",
                        "DataCopyExecutionListPlugin_0", "isc-iscb-platform-formplugin"));
                args.setCancel(true);
                return;
            }
        }
    }


    /**
     * Loads flow_id for every selected instance and collects the distinct values; more than one
     * distinct value shows a message and returns true. Selected ids with no matching record add
     * nothing, so an empty load returns false.
     */
    public boolean isHasMultiVersion(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection selectedData = args.getListSelectedData();
        Object[] primaryKeyValues = selectedData.getPrimaryKeyValues();
        DynamicObject[] procInsts = BusinessDataServiceHelper.load(
                "isc_sf_proc_inst",
                "flow_id",
                new QFilter[]{
                        new QFilter("id", "in", primaryKeyValues)
                }
        );
        Set<Long> flowIds = new HashSet<>(procInsts.length);
        for (DynamicObject object : procInsts) {
            flowIds.add(object.getLong("flow_id"));
        }
        if (flowIds.size() > 1) {
            this.getView().showMessage(ResManager.loadKDString("只能选择一个流程的相同版本进行下载。",
                    "ProcessInstListPlugin_4", "isc-iscb-platform-formplugin"));
            return true;
        }
        return false;
    }


    /**
     * Reads the limit from the system property isc.allow.max.export, which defaults to 500, and
     * raises any value below 1 to 1. For example, a property of 0 gives a limit of 1, so selecting
     * two rows is refused. A null selection is never over the limit.
     */
    public boolean isMoreThanMaxLists(BeforeDoOperationEventArgs args) {
        ListSelectedRowCollection selectedData = args.getListSelectedData();
        if (null != selectedData) {
            int max = D.i(System.getProperty("isc.allow.max.export", "500"));
            max = Math.max(max, 1);
            if (selectedData.size() > max) {
                this.getView().showMessage(
                        String.format(ResManager.loadKDString("最大支持%s行的导出。", "ProcessInstListPlugin_6",
                                "isc-iscb-platform-formplugin"), max)
                );
                return true;
            }
        }
        return false;
    }

    /**
     * For each succeeded id, loads the instance's creator, builds a request context for that user
     * from the current one, installs it and resumes the instance. The finally block puts the
     * original context back, so it is restored even when loading or resuming throws.
     */
    private void creatorRetry(List<Object> successPkIds) {
        for (final Object id : successPkIds) {
            // The caller's context is captured at the start of each iteration, before it is
            // replaced.
            RequestContext currentContext = RequestContext.get();
            try {
                DynamicObject obj = BusinessDataServiceHelper.loadSingle(id.toString(), "isc_sf_proc_inst", "creator");
                // resume under the creator's identity
                RequestContextCreator.restoreForMQ(
                		ProxyUserUtil.createRequestContext(currentContext, obj.getDynamicObject("creator").getPkValue().toString()));
                ProcessTraceUtil.resume(D.l(id));
            } finally {
                RequestContextCreator.restoreForMQ(currentContext);
            }
        }
    }
}
