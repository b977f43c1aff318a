package kd.isc.iscb.connector.ierp;

import java.sql.Connection;

import kd.bos.db.tx.TX;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.isc.iscb.platform.core.task.ScheduleManager;
import kd.isc.iscb.platform.core.util.ContextUtil;
import kd.isc.iscb.util.connector.server.SerializableResultManager;
import kd.isc.iscb.util.db.DbUtil;

/**
 * Removes result slices of one account and tenant that nobody fetched within their lifetime, then
 * schedules its next run.
 */
public class ResultSliceCleanTask implements Runnable {

	private static final Log logger = LogFactory.getLog(ResultSliceCleanTask.class);

	/** seconds between two runs */
	static final int PERIOD = 600;

	/** milliseconds that a result is kept for its caller */
	static final long LIFETIME = 3600 * 1000L;

	private final String account;

	private final String tenant;

	public ResultSliceCleanTask(String account, String tenant) {
		this.account = account;
		this.tenant = tenant;
	}

	public void run() {
		Connection cn = TX.getConnection("ISCB", false);
		try {
			int count = SerializableResultManager.clean(cn, System.currentTimeMillis() - LIFETIME);
			logger.info("ResultSliceCleanTask removed " + count + " slices, account=" + account + ", tenant=" + tenant);
		} catch (Exception e) {
			logger.warn("ResultSliceCleanTask failed, account=" + account + ", tenant=" + tenant, e);
		} finally {
			DbUtil.close(cn, true);
			ScheduleManager.submit(this, ContextUtil.createRequestContext(account, tenant), PERIOD);
		}
	}

	@Override
	public String toString() {
		return "ResultSliceCleanTask(" + account + "," + tenant + ")";
	}
}
