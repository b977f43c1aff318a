package kd.isc.iscb.platform.core.trace;

import java.util.ArrayDeque;
import java.util.Deque;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.isc.iscb.platform.core.util.ContextUtil;
import kd.isc.iscb.util.trace.TraceTask;

/**
 * Runs work inside named trace frames, kept per thread. With the tenant property ISC_TRACE_ENABLED
 * set to true, each frame is logged with its caller, nesting and time taken.
 */
public class TraceStack {

	private static final Log log = LogFactory.getLog(TraceStack.class);

	private static final ThreadLocal<Deque<String>> frames = ThreadLocal.withInitial(ArrayDeque::new);

	public static boolean isTraceEnabled() {
		return "true".equalsIgnoreCase(ContextUtil.getTenantProperty("ISC_TRACE_ENABLED"));
	}

	/** The trace id of the work on a record (such as an execution) with that id. */
	public static String getTraceId(long id) {
		return "iscb-" + id;
	}

	/** Runs a call that came in through the connector, in a frame named by the command. */
	public static Object traceCallback(String command, TraceTask task) {
		return trace(Caller.Callback, command, task);
	}

	/** A call without a command (such as a fetch by resultId) runs in a frame named "null". */
	public static Object trace(Caller caller, String traceId, TraceTask task) {
		Deque<String> stack = frames.get();
		stack.push(String.valueOf(traceId));
		long start = System.currentTimeMillis();
		try {
			return task.invoke();
		} finally {
			if (isTraceEnabled()) {
				log.info("Trace " + caller + " " + stack + " took " + (System.currentTimeMillis() - start) + " ms");
			}
			stack.pop();
		}
	}
}
