package kd.isc.iscb.platform.core.trace;

/**
 * Who started a traced piece of work.
 */
public enum Caller {
	/** a user, from a screen */
	Front,
	/** a remote caller, through the connector's web API */
	Callback
}
