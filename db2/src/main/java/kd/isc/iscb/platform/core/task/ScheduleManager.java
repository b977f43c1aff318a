/*
 * Runs each task after its delay on a two-thread pool, after first putting the submitted context
 * on the pool thread. Any throwable is logged as a warning and swallowed. Tasks stay in a shared
 * list from submission until their run begins.
 */
package kd.isc.iscb.platform.core.task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Runs tasks after a delay (in seconds), each under the request context it was submitted with.
 */
public class ScheduleManager {

	private static final Log log = LogFactory.getLog(ScheduleManager.class);

	/**
	 * Copy-on-write so readers can snapshot while pool threads remove entries; a task submitted
	 * twice appears twice.
	 */
	private static final List<Runnable> scheduled = new CopyOnWriteArrayList<Runnable>();

	/**
	 * Daemon threads do not keep the JVM alive for pending tasks.
	 */
	private static final ScheduledExecutorService pool = Executors.newScheduledThreadPool(2, r -> {
		Thread t = new Thread(r, "iscb-schedule");
		t.setDaemon(true);
		return t;
	});

	public static void submit(final Runnable task, final RequestContext ctx, int delaySeconds) {
		scheduled.add(task);
		pool.schedule(() -> {
			// Removed before running, so a running task is no longer listed.
			scheduled.remove(task);
			RequestContextCreator.restoreForMQ(ctx);
			try {
				task.run();
			} catch (Throwable e) {
				log.warn("Scheduled task failed: " + task, e);
			}
		}, delaySeconds, TimeUnit.SECONDS);
	}

	/** The tasks submitted and not started yet. */
	public static List<Runnable> getScheduledTasks() {
		return new ArrayList<Runnable>(scheduled);
	}
}
