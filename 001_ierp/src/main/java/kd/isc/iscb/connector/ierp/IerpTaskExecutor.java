package kd.isc.iscb.connector.ierp;

import kd.bos.context.RequestContext;
import kd.isc.iscb.platform.core.task.ScheduleManager;
import kd.isc.iscb.util.connector.server.TaskExecutor;

/**
 * Runs the connector server's background tasks on this platform's scheduler, under a copy of the
 * submitting request's context.
 */
public class IerpTaskExecutor extends TaskExecutor {

	public void submit(Runnable task, int delaySeconds) {
		ScheduleManager.submit(task, RequestContext.get().copy(), delaySeconds);
	}
}
