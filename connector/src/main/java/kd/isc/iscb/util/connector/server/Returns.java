package kd.isc.iscb.util.connector.server;

/**
 * Turns a command's result into what goes back to the caller.
 */
public interface Returns {

	Object wrap(Object result);
}
