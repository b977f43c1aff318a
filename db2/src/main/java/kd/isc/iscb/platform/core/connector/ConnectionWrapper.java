package kd.isc.iscb.platform.core.connector;

import java.io.Closeable;

/**
 * An open connection to an external system.
 */
public abstract class ConnectionWrapper implements Closeable {

	@Override
	public abstract void close();
}
