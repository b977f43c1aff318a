package kd.isc.iscb.util.connector.s;

/**
 * Query results handed out as lists.
 */
public class QueryList {

	/** Bytes that a result set may take at most: the JVM system parameter ISC_QUERY_MAX_SIZE, default 100 MB. */
	public static int getResultSetMaxSize() {
		return Integer.getInteger("ISC_QUERY_MAX_SIZE", 100 * 1024 * 1024);
	}
}
