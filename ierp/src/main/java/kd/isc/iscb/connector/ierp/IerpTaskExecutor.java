package kd.isc.iscb.connector.ierp;

import kd.isc.iscb.util.connector.server.TaskExecutor;

/**
 * The connector server's task executor in this environment. The engines that submit its background
 * tasks were not shipped, so it carries no work of its own.
 */
public class IerpTaskExecutor extends TaskExecutor {
}
