package kd.bos.logging;

/**
 * Host stand-in: the platform's logger.
 */
public interface Log {

	void info(String message);

	void warn(String message, Throwable error);
}
