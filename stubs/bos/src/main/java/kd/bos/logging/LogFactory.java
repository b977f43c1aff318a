package kd.bos.logging;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Host stand-in: the platform's log factory, handing on to java.util.logging.
 */
public final class LogFactory {

	private LogFactory() {
	}

	public static Log getLog(Class<?> type) {
		final Logger logger = Logger.getLogger(type.getName());
		return new Log() {
			public void info(String message) {
				logger.info(message);
			}

			public void warn(String message, Throwable error) {
				logger.log(Level.WARNING, message, error);
			}
		};
	}
}
