package kd.isc.iscb.util.connector;

/**
 * How the integration hub may use a data center's objects.
 */
public enum PermissionMode {
	/** every object and operation */
	PUBLIC,
	/** none */
	DENY_ALL,
	/** only the objects and operations granted one by one */
	GRANTED
}
