/*
 * Backs the list of data copy executions by adding behaviour to list operations, hyperlinks and
 * the filter panel. beforeDoOperation limits view and view_stack_trace to one selected row and
 * handles view itself by opening the execution form. The other operations run first, and
 * afterDoOperation then acts on their succeeded primary keys: it opens related log lists, sends
 * cancel signals or retries executions. A retry resets and saves the execution, then starts
 * DataCopyTask under a trace, optionally in a request context built for the execution's creator.
 * The list's modifytime filter value is passed on to opened forms as execution_time_filter.
 */
package kd.isc.iscb.formplugin.dc;

import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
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
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.isc.iscb.formplugin.trace.TraceUtil;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.formplugin.util.PortalFilterSettingUtil;
import kd.isc.iscb.platform.core.connector.self.ProxyUserUtil;
import kd.isc.iscb.platform.core.dc.DataCopyTask;
import kd.isc.iscb.platform.core.task.SignalManager;
import kd.isc.iscb.platform.core.trace.Caller;
import kd.isc.iscb.platform.core.trace.TraceStack;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.trace.TraceTask;

public class DataCopyExecutionListPlugin extends AbstractListPlugin implements FilterContainerInitListener {
	private static final String DATA_COPY_TRIGGER_ID = "data_copy_trigger_id";
	private static final String ISC_DATA_COPY_EXECUTION = "isc_data_copy_execution";
	@Override
	public void setFilter(SetFilterEvent e) {
	}
	
	@Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The listener is added only when the filter container exists, so the interface callback
        // below is not hooked otherwise.
        FilterContainer filterContainer = this.getControl("filtercontainerap");
        if(null != filterContainer){
            filterContainer.addFilterContainerInitListener(this);
        }
    }

    @Override
    public void filterContainerInit(FilterContainerInitArgs args) {
        super.filterContainerInit(args);
        // After the default setup, PortalFilterSettingUtil decides which filter fields are hidden.
        PortalFilterSettingUtil.hiddenFilter(args);
    }
    
    /**
     * Required by FilterContainerInitListener and left empty, so the registration in
     * registerListener adds no behaviour of its own.
     */
    @Override
    public void filterContainerInit(FilterContainerInitEvent filterContainerInitEvent) {
    	
    }

	@Override
	public void beforeBindData(EventObject e) {
		super.beforeBindData(e);
		// The trace button is shown only while TraceStack reports tracing as enabled.
		getView().setVisible(TraceStack.isTraceEnabled(), "btn_view_trace");
	}
	
	@Override
	  public void beforeDoOperation(BeforeDoOperationEventArgs args) {
	    super.beforeDoOperation(args);
	    AbstractOperate operate = (AbstractOperate) args.getSource();
	    String operateKey = operate.getOperateKey();
	    // Both operations work on a single execution, so selecting several rows cancels the
	    // operation with a message.
	    if ("view".equals(operateKey) || "view_stack_trace".equals(operateKey)) {
	      Object[] primaryKeyValues = args.getListSelectedData().getPrimaryKeyValues();
	      if (primaryKeyValues.length > 1) {
	        getView().showMessage(ResManager.loadKDString("只能选择一行。", "DataCopyExecutionListPlugin_0", "isc-iscb-platform-formplugin", new Object[0]));
	        args.setCancel(true);
	        return;
	      }
	      if ("view".equals(operateKey)) {
	        // view is cancelled so the form opened here is its only result; view_stack_trace is
	        // let through and finished in afterDoOperation.
	        args.setCancel(true);
	        Object id = primaryKeyValues[0];
	        showExecutionForm(id);
	      }
	    }
	}
	
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs e) {
		super.afterDoOperation(e);
		// Runs after the platform operation; branches that read getSuccessPkIds act only on rows
		// the operation accepted.
		String op = e.getOperateKey();
		if ("show_logs".equals(op)) {
			showLog(e);
		} else if ("redo".equals(op)) {
			redo(e, false);
		} else if ("cancel".equals(op)) {
			cancel(e);
		} else if ("attach_logs".equals(op)) {
			showAttachLog(e);
		} else if ("view_trace".equals(op)) {
			Object selectedId = FormOpener.getSelectedId(this, e);
			if (selectedId != null) {
				TraceUtil.showTrace(this, D.l(selectedId));
			}
		} else if ("creator_redo".equals(op)) {
			redo(e, true);
		} else if ("time_analysis".equals(op)) {
			Object selectedId = FormOpener.getSelectedId(this, e);
			if (selectedId != null) {
				Map<String, Object> param = new HashMap<String, Object>(1);
				param.put("id", selectedId);
				FormOpener.showTabForm(this, "isc_exectime_analysis", null, param, null);
			}
		} else if ("show_tslogs".equals(op)) {
			showTimeStampLog(e);
    } else if ("view_stack_trace".equals(op)) {
      // Opens the job instance owned by the first succeeded execution, with the stack trace view
      // turned on; without one, a message says so.
      List<Object> successPkIds = e.getOperationResult().getSuccessPkIds();
      // Only the first succeeded key is used; any others are ignored.
      if (successPkIds.size() > 0) {
        QFilter filter = new QFilter("job_owner", "=", successPkIds.get(0));
        // Finds the job instance whose job_owner is that execution id, loading only its id field.
        DynamicObject dataEntity = BusinessDataServiceHelper.loadSingleFromCache("isc_job_inst", "id", new QFilter[] { filter });
        if (dataEntity == null) {
          getView().showMessage(ResManager.loadKDString("没有找到作业实例，无法查看堆栈。", "DataCopyExecutionListPlugin_6", "isc-iscb-platform-formplugin", new Object[0]));
          return;
        }
        Map<String, Object> params = new HashMap<String, Object>(1);
        params.put("view_stack_trace", Boolean.TRUE);
        FormOpener.showView(this, "isc_job_inst", Long.valueOf(dataEntity.getLong("id")), params);
      } 
		}
	}
	
	private void showTimeStampLog(AfterDoOperationEventArgs e) {
		FormOpener.showList(this, "isc_data_ts_log", "task", e);
	}
	
	private void showAttachLog(AfterDoOperationEventArgs e) {
		FormOpener.showList(this, "isc_attachment_log", "task", e);
	}

	private void cancel(AfterDoOperationEventArgs e) {
		// Each succeeded id is sent as a cancel signal keyed by its string form; nothing here
		// waits for the task to stop or reports back.
		List<Object> successPkIds = e.getOperationResult().getSuccessPkIds();
        for(Object id : successPkIds) {
			SignalManager.sendCancelSignal(id.toString());
        }
	}
	
	private void showLog(AfterDoOperationEventArgs e) {
		// With a modifytime filter on the list, its value goes to the log list as
		// execution_time_filter; without one, the log list opens without extra parameters.
		ControlFilters filters = ((IListView) this.getView()).getControlFilters();
		ControlFilter controlFilter = filters.getFilters().get("modifytime");
		if (controlFilter != null) {
			Map<String, Object> params = new HashMap<String, Object>(1);
			params.put("execution_time_filter", controlFilter.getValue());
			FormOpener.showListWithParam(this, "isc_data_copy_exec_log", "data_copy_execution", e, params);
		} else {
			FormOpener.showList(this, "isc_data_copy_exec_log", "data_copy_execution", e);
		}
	}

	/**
	 * An execution is skipped when its trigger already has a running execution, as
	 * isTriggerRunning decides; e.g. three selected rows, one with a running trigger, give success
	 * 2 and omitted 1.
	 */
	private void redo(AfterDoOperationEventArgs e, boolean withContext) {
		int success = 0, omitted = 0; 
		for (Object id : e.getOperationResult().getSuccessPkIds()) {
			DynamicObject execution = BusinessDataServiceHelper.loadSingle(id, ISC_DATA_COPY_EXECUTION);
			if (isTriggerRunning(execution.getLong(DATA_COPY_TRIGGER_ID))) {
				omitted++;
				continue;
			}
			retry(execution, withContext);
			success++;
		}
		showResult(success, omitted);
	}
	
	/**
	 * For success 2 and omitted 1 the message holds the retried part, then the ignored part with
	 * its reason, then a prompt to refresh; with both at zero no notification is shown.
	 */
	private void showResult(int success, int omitted) {
		StringBuilder sb = new StringBuilder();
		if (success > 0) {
			sb.append(ResManager.loadKDString("重试成功：", "DataCopyExecutionListPlugin_1", "isc-iscb-platform-formplugin", new Object[0])).append(success).append(ResManager.loadKDString("个。", "DataCopyExecutionListPlugin_2", "isc-iscb-platform-formplugin", new Object[0]));
		}
		if (omitted > 0) {
			sb.append(ResManager.loadKDString("忽略：", "DataCopyExecutionListPlugin_3", "isc-iscb-platform-formplugin", new Object[0])).append(omitted).append(ResManager.loadKDString("个。忽略原因：方案有任务正在运行；", "DataCopyExecutionListPlugin_4", "isc-iscb-platform-formplugin", new Object[0]));
		}
		if (sb.length() > 0) {
			sb.append(ResManager.loadKDString("请刷新列表查看进度。", "DataCopyExecutionListPlugin_5", "isc-iscb-platform-formplugin", new Object[0]));
			this.getView().showSuccessNotification(sb.toString(), 5000);
		}
	}

	private void retry(DynamicObject execution, boolean withContext) {
		// State C and counters of -1 are saved before the task starts, so the stored row is reset
		// even if starting fails.
		execution.set("state", "C");
		execution.set("total_count", -1);
		execution.set("success_count", -1);
		execution.set("failed_count", -1);
		OperationServiceHelper.executeOperate("save", ISC_DATA_COPY_EXECUTION, 
				new DynamicObject[] { execution }, OperateOption.create());
		if (withContext) {
			innerRetryWithContext(execution);
		} else {
			innerRetry(execution);
		}
	}
	private void innerRetryWithContext(DynamicObject execution) {
		// The caller's context is kept so the finally block restores it even when the retry
		// throws; in between, the task starts under a context ProxyUserUtil builds for the
		// execution's creator.
		RequestContext currentContext = RequestContext.get();
		try {
			RequestContextCreator.restoreForMQ(
					ProxyUserUtil.createRequestContext(currentContext, execution.getDynamicObject("creator").getPkValue().toString())
			); 

			innerRetry(execution);
		} finally {
			RequestContextCreator.restoreForMQ(currentContext);
		}
	}

	private void innerRetry(DynamicObject execution) {
		// The task runs inside TraceStack.trace with Caller.Front and a trace id derived from the
		// execution id.
		TraceStack.trace(Caller.Front, TraceStack.getTraceId(D.l(execution.get("id"))), new TraceTask() {
			
			@Override
			public void run() {
				DataCopyTask.start(execution, false);
			}
		});
	}
	
	/**
	 * A trigger counts as running when at least one of its executions has state R and D.s gives
	 * null for its source_data; running executions with source_data set do not count.
	 */
	public static boolean isTriggerRunning(long triggerId) {
		QFilter qFilter = new QFilter(DATA_COPY_TRIGGER_ID, "=", triggerId).and("state", "in", new String[]{"R"});
		DynamicObject[] executions = BusinessDataServiceHelper.load(ISC_DATA_COPY_EXECUTION, "state, source_data", new QFilter[] {qFilter});
		int count = 0;
		for (DynamicObject e : executions) {
			if (D.s(e.get("source_data")) == null) {
				count ++;
			}
		}
		return count > 0;
	}

	@Override
    public void billListHyperLinkClick(HyperLinkClickArgs args) {
        // The default hyperlink action is cancelled, and the clicked row opens through the same
        // form path the view operation uses.
        args.setCancel(true);
        ListSelectedRow selectedRowInfo = ((BillList)args.getHyperLinkClickEvent().getSource()).getCurrentSelectedRowInfo();
        Object id = selectedRowInfo.getPrimaryKeyValue();
        showExecutionForm(id);
    }

	private void showExecutionForm(Object id) {
		// Opens the execution in a tab, passing the modifytime filter value as
		// execution_time_filter when that filter exists.
		ControlFilters filters = ((IListView) this.getView()).getControlFilters();
		ControlFilter controlFilter = filters.getFilters().get("modifytime");
		if (controlFilter != null) {
			Map<String, Object> params = new HashMap<String, Object>(1);
			params.put("execution_time_filter", controlFilter.getValue());
			FormOpener.showTabViewWithParams(this, ISC_DATA_COPY_EXECUTION, id, params);
		} else {
			FormOpener.showTabView(this, ISC_DATA_COPY_EXECUTION, id);
		}
	}
}
