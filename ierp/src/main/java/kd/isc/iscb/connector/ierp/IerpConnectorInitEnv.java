/*
 * A Runnable that logs its account id and calls IerpConnectorUtil.initAccount; initAccount takes
 * no argument, so the account id appears only in the log line and in toString.
 */
package kd.isc.iscb.connector.ierp;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Initialises the connector for one account; scheduled under that account's context.
 */
public class IerpConnectorInitEnv implements Runnable {

	private static final Log logger = LogFactory.getLog(IerpConnectorInitEnv.class);

	private final String accountId;

	public IerpConnectorInitEnv(String accountId) {
		this.accountId = accountId;
	}

	public void run() {
		logger.info("IerpConnectorInitEnv start, account=" + accountId);
		IerpConnectorUtil.initAccount();
	}

	@Override
	public String toString() {
		return "IerpConnectorInitEnv(" + accountId + ")";
	}
}
