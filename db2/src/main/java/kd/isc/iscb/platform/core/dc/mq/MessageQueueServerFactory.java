package kd.isc.iscb.platform.core.dc.mq;

import java.util.Map;

/**
 * Factory of a message-queue server type (the "type" of an isc_mq_server), registered in
 * FactoryManager under that type. A publisher or subscriber on such a server may carry custom
 * parameters only when the type has any.
 */
public abstract class MessageQueueServerFactory {

	/** The custom parameters of the type with their default values, in a new map on each call. */
	public abstract Map<String, Object> getDefaultConfig();

	public boolean supportCustomParam() {
		return !getDefaultConfig().isEmpty();
	}
}
