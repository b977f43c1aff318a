package kd.isc.iscb.platform.core.job;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Stand-in of the job engine: keeps jobs in memory and runs each on a thread of its own, under the
 * request context of the one who started it.
 */
public class JobEngine {

	private static final Log LOG = LogFactory.getLog(JobEngine.class);

	private static final Map<Long, JobInfo> JOBS = new ConcurrentHashMap<Long, JobInfo>();

	private static final AtomicLong IDS = new AtomicLong();

	public static JobInfo start(final AbstractJob job) {
		final JobInfo info = new JobInfo(IDS.incrementAndGet(), job.getOwnerId());
		JOBS.put(info.getId(), info);
		final RequestContext ctx = RequestContext.get().copy();
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				RequestContextCreator.restoreForMQ(ctx);
				try {
					job.run();
					info.end(JobInfo.COMPLETED);
				} catch (Throwable e) {
					LOG.warn("job " + job.getTitle() + " failed", e);
					info.end(JobInfo.FAILED);
				}
			}
		}, "job-" + info.getId());
		thread.setDaemon(true);
		thread.start();
		return info;
	}

	/** The jobs of the owner that are still running. */
	public static List<JobInfo> getJobsWithOwnerId(String ownerId) {
		List<JobInfo> jobs = new ArrayList<JobInfo>();
		for (JobInfo info : JOBS.values()) {
			if (info.getOwnerId().equals(ownerId) && JobInfo.RUNNING.equals(info.getState())) {
				jobs.add(info);
			}
		}
		return jobs;
	}
}
