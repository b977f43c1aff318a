package kd.isc.iscb.platform.core.license.n;

/**
 * Licence category of a connection. SELF: a connection to this platform itself (connector types
 * "ierp" and "self"), which needs no licence. BIZ_OTHER: any other business system, which takes a
 * licence. TOTAL: one group for all connections, when the licence is counted as a whole.
 */
public enum GroupCategory {
	SELF, BIZ_OTHER, TOTAL
}
