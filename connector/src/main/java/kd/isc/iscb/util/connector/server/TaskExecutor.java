package kd.isc.iscb.util.connector.server;

import java.util.concurrent.atomic.AtomicReference;

/**
 * Runs the connector server's background tasks in the environment that serves it (which sets
 * INSTANCE), under the context of the caller.
 */
public abstract class TaskExecutor {

	public static final AtomicReference<TaskExecutor> INSTANCE = new AtomicReference<TaskExecutor>();
}
