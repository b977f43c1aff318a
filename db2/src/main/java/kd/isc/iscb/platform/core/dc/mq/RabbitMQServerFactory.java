package kd.isc.iscb.platform.core.dc.mq;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An external RabbitMQ server ("RabbitMQ"): the virtual host, exchange, durability and prefetch
 * count may be set per publisher or subscriber.
 */
public class RabbitMQServerFactory extends MessageQueueServerFactory {

	public static final String TYPE = "RabbitMQ";

	@Override
	public Map<String, Object> getDefaultConfig() {
		Map<String, Object> config = new LinkedHashMap<String, Object>();
		config.put("virtual_host", "/");
		config.put("exchange", "");
		config.put("durable", Boolean.TRUE);
		config.put("prefetch_count", 10);
		return config;
	}
}
