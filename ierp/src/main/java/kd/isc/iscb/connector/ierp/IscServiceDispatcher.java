/*
 * Serves the connector's web API entry point by routing each request to a registered command
 * executor. Loading the class installs the task executor, registers the command executors with
 * CommandDispatcher, and installs a binary encoder selector driven by a tenant property. Each call
 * to the Map overload of doCustomService reads the command name and runs the dispatch with a fresh
 * IerpConnectorContext under a trace labelled with that command. The outcome becomes an ApiResult:
 * success for a normal value, a failure with a marked message for a returned Throwable, and an
 * exception result for anything thrown.
 */
package kd.isc.iscb.connector.ierp;

import java.util.Map;

import kd.bos.bill.IBillWebApiPlugin;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.api.WebApiContext;
import kd.isc.iscb.connector.ierp.svc.AttachEventsService;
import kd.isc.iscb.connector.ierp.svc.CallApiService;
import kd.isc.iscb.connector.ierp.svc.CallDataHandlerService;
import kd.isc.iscb.connector.ierp.svc.CallService;
import kd.isc.iscb.connector.ierp.svc.CheckInitStateService;
import kd.isc.iscb.connector.ierp.svc.CreateDataCopyExecutionService;
import kd.isc.iscb.connector.ierp.svc.CreateDataFlowService;
import kd.isc.iscb.connector.ierp.svc.CreateFlowInstService;
import kd.isc.iscb.connector.ierp.svc.DataCopyExecutionResultService;
import kd.isc.iscb.connector.ierp.svc.DetachEventsService;
import kd.isc.iscb.connector.ierp.svc.DoBatchBizActionService;
import kd.isc.iscb.connector.ierp.svc.DoBizActionService;
import kd.isc.iscb.connector.ierp.svc.DoDataActionService;
import kd.isc.iscb.connector.ierp.svc.ExecuteFlowService;
import kd.isc.iscb.connector.ierp.svc.FindMappingValueService;
import kd.isc.iscb.connector.ierp.svc.GetEntityInfoService;
import kd.isc.iscb.connector.ierp.svc.GetEnumInfoService;
import kd.isc.iscb.connector.ierp.svc.GetIndexInfoService;
import kd.isc.iscb.connector.ierp.svc.GetMetaListService;
import kd.isc.iscb.connector.ierp.svc.GetRootOrgId;
import kd.isc.iscb.connector.ierp.svc.GetSaltService;
import kd.isc.iscb.connector.ierp.svc.GetServiceInfoService;
import kd.isc.iscb.connector.ierp.svc.GetServiceInfoServiceX;
import kd.isc.iscb.connector.ierp.svc.GetTableInfoService;
import kd.isc.iscb.connector.ierp.svc.GetTableService;
import kd.isc.iscb.connector.ierp.svc.InitEnvService;
import kd.isc.iscb.connector.ierp.svc.LookupTargetOIDService;
import kd.isc.iscb.connector.ierp.svc.PublishEntityEventDataService;
import kd.isc.iscb.connector.ierp.svc.PushPermissionService;
import kd.isc.iscb.connector.ierp.svc.RaiseEventService;
import kd.isc.iscb.connector.ierp.svc.RemoteDeployService;
import kd.isc.iscb.connector.ierp.svc.RemoteUndeployService;
import kd.isc.iscb.connector.ierp.svc.RepushEventData;
import kd.isc.iscb.connector.ierp.svc.RetrieveDataService;
import kd.isc.iscb.connector.ierp.svc.SignalFlowInstService;
import kd.isc.iscb.connector.ierp.svc.StartFlowService;
import kd.isc.iscb.connector.ierp.svc.StartTriggerService;
import kd.isc.iscb.connector.ierp.svc.SyncExecuteTriggerService;
import kd.isc.iscb.connector.ierp.svc.TestService;
import kd.isc.iscb.connector.ierp.svc.attach.AttachmentChangedService;
import kd.isc.iscb.connector.ierp.svc.attach.AttachmentListRetrieveService;
import kd.isc.iscb.connector.ierp.svc.attach.AttachmentReadService;
import kd.isc.iscb.connector.ierp.svc.attach.AttachmentWriteService;
import kd.isc.iscb.connector.ierp.svc.event.EventHandleService;
import kd.isc.iscb.connector.ierp.svc.workflow.GetWorkflowState;
import kd.isc.iscb.connector.ierp.svc.workflow.InitiateWorkflow;
import kd.isc.iscb.connector.ierp.svc.workflow.QueryWorkflowState;
import kd.isc.iscb.platform.core.trace.TraceStack;
import kd.isc.iscb.platform.core.util.ContextUtil;
import kd.isc.iscb.util.connector.server.CommandDispatcher;
import kd.isc.iscb.util.connector.server.TaskExecutor;
import kd.isc.iscb.util.connector.server.e.BinaryEncoder;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.StringUtil;
import kd.isc.iscb.util.trace.TraceTask;

/**
 * 苍穹连接器入口
 * CommandDispatcher 维护了所有命令与回调的对应关系
 * 
 */
public class IscServiceDispatcher implements IBillWebApiPlugin{

    public static final String LOOKUP_TARGET_OID_SERVICE = "LookupTargetOIDService";

    public static final String CREATE_DATA_COPY_EXECUTION_SERVICE = "CreateDataCopyExecutionService";

	static {
		// Set before any executor is added. Static initialization finishes before any instance
		// method runs, so every registration below is in place before the first request reaches
		// doCustomService.
		TaskExecutor.INSTANCE.set(new IerpTaskExecutor());
		// This list is the only place in the class where executors are registered, so a new
		// service must be added here to be dispatched through this entry point.
		CommandDispatcher.addExecutor(new CreateDataCopyExecutionService());
		CommandDispatcher.addExecutor(new PublishEntityEventDataService());
		CommandDispatcher.addExecutor(new LookupTargetOIDService());
		CommandDispatcher.addExecutor(new FindMappingValueService());
		CommandDispatcher.addExecutor(new GetMetaListService());
		CommandDispatcher.addExecutor(new GetEntityInfoService());
		CommandDispatcher.addExecutor(new RemoteDeployService());
		CommandDispatcher.addExecutor(new TestService());
		CommandDispatcher.addExecutor(new RetrieveDataService());
		CommandDispatcher.addExecutor(new GetTableService());
		CommandDispatcher.addExecutor(new GetTableInfoService());
		CommandDispatcher.addExecutor(new GetEnumInfoService());
		CommandDispatcher.addExecutor(new DoBizActionService());
		CommandDispatcher.addExecutor(new DoBatchBizActionService());
		CommandDispatcher.addExecutor(new DoDataActionService());
		CommandDispatcher.addExecutor(new RepushEventData());
		CommandDispatcher.addExecutor(new GetIndexInfoService());
		CommandDispatcher.addExecutor(new StartTriggerService());
        CommandDispatcher.addExecutor(new PushPermissionService());
		CommandDispatcher.addExecutor(new AttachEventsService());
		CommandDispatcher.addExecutor(new DetachEventsService());
		CommandDispatcher.addExecutor(new CallDataHandlerService());
        CommandDispatcher.addExecutor(new CheckInitStateService());
		CommandDispatcher.addExecutor(new InitEnvService());
		CommandDispatcher.addExecutor(new RaiseEventService());
		CommandDispatcher.addExecutor(new CallService());
		CommandDispatcher.addExecutor(new GetServiceInfoService());
		CommandDispatcher.addExecutor(new GetServiceInfoServiceX());
		CommandDispatcher.addExecutor(new DataCopyExecutionResultService());
		CommandDispatcher.addExecutor(new CreateFlowInstService());
		CommandDispatcher.addExecutor(new SignalFlowInstService());
		CommandDispatcher.addExecutor(new AttachmentChangedService());
		CommandDispatcher.addExecutor(new AttachmentListRetrieveService());
		CommandDispatcher.addExecutor(new AttachmentReadService());
		CommandDispatcher.addExecutor(new AttachmentWriteService());
		CommandDispatcher.addExecutor(new CallApiService());
		CommandDispatcher.addExecutor(new StartFlowService());
		CommandDispatcher.addExecutor(new GetSaltService());
		CommandDispatcher.addExecutor(new InitiateWorkflow());
        CommandDispatcher.addExecutor(new GetWorkflowState());
        CommandDispatcher.addExecutor(new QueryWorkflowState());
		CommandDispatcher.addExecutor(new RemoteUndeployService());
		CommandDispatcher.addExecutor(new CreateDataFlowService());
        CommandDispatcher.addExecutor(new EventHandleService());
		CommandDispatcher.addExecutor(new GetRootOrgId());
		CommandDispatcher.addExecutor(new SyncExecuteTriggerService());
		CommandDispatcher.addExecutor(new ExecuteFlowService());
		
		// The selector reads ISC_BINARY_ENCODER_FOR_QUERY on every select call rather than once at
		// load, so the choice follows the tenant property in effect at encoding time.
		BinaryEncoder.IMPL.set(new BinaryEncoder.Selector(){
				public BinaryEncoder select(){
					String algo = ContextUtil.getTenantProperty("ISC_BINARY_ENCODER_FOR_QUERY");
					return BinaryEncoder.select(algo);
				}
			}
		);
	}
	
	public ApiResult doCustomService(final Map<String, Object> params) {
		try {
            // The command is read only to label the trace; the dispatch itself receives the whole
            // params map.
            String command = D.s(params.get("command"));
			Object returns = TraceStack.traceCallback(command, new TraceTask() {
				public Object invoke() {
					// A new context per request supplies the SQL key, the connection, logging and
					// permission checks for this dispatch.
					return CommandDispatcher.execute(new IerpConnectorContext(), params);
				}
			});
			// An error can come back as a returned Throwable instead of being thrown, so the value
			// is inspected. A returned exception yields a failure result from wrapError, not
			// ApiResult.ex.
			if (returns instanceof Throwable) {
				return wrapError(returns);
			} else {
				return ApiResult.success(returns);
			}
		} catch (Throwable e) {
			// Anything thrown, including from the tracing itself, is turned into an exception
			// result, so errors reach the web API layer as results.
			return ApiResult.ex(e);
		}
	}

	private ApiResult wrapError(Object returns) {
		ApiResult result = new ApiResult();
		result.setSuccess(false);
		result.setMessage(StringUtil.toString((Throwable)returns) + "\t@IERP　\r\n　");
		return result;
	}

	public ApiResult doCustomService(WebApiContext ctx) {
		// Only the Map overload is served; this overload always throws.
		throw new UnsupportedOperationException();
	}

}
