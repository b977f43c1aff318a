package kd.isc.iscb.util.script.misc;

/**
 * Facts about the system that scripts run in.
 */
public class SystemContext {

	/** Whether this is a production environment: the JVM system parameter ISC_PROC_ENV is "true". */
	public static boolean isProcEnv() {
		return Boolean.getBoolean("ISC_PROC_ENV");
	}
}
