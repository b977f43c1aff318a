package kd.isc.iscb.platform.core.connector;

import java.io.Closeable;

/**
 * An open connection to an external system, together with the factory that opened it.
 */
public abstract class ConnectionWrapper implements Closeable {

	private final Object factory;

	protected ConnectionWrapper(Object factory) {
		this.factory = factory;
	}

	public Object getFactory() {
		return factory;
	}

	@Override
	public abstract void close();
}
