package kd.isc.iscb.platform.core.dc.mq;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The platform's own queues ("InternalRabbit"): a queue is named "region.queue" and registered in
 * the platform, which sets all its parameters, so there are no custom ones.
 */
public class InternalRabbitServerFactory extends MessageQueueServerFactory {

	public static final String TYPE = "InternalRabbit";

	@Override
	public Map<String, Object> getDefaultConfig() {
		return new LinkedHashMap<String, Object>();
	}
}
