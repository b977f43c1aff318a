package kd.isc.iscb.platform.core.factory;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.isc.iscb.platform.core.connector.db2.Db2ConnectionFactory;
import kd.isc.iscb.platform.core.dc.mq.InternalRabbitServerFactory;
import kd.isc.iscb.platform.core.dc.mq.RabbitMQServerFactory;

/**
 * The factories of connections and message-queue servers, by the type name that a server config
 * stores.
 */
public final class FactoryManager {

	private static final Map<String, Object> factories = new ConcurrentHashMap<String, Object>();

	static {
		register("DB2", new Db2ConnectionFactory());
		register(InternalRabbitServerFactory.TYPE, new InternalRabbitServerFactory());
		register(RabbitMQServerFactory.TYPE, new RabbitMQServerFactory());
	}

	private FactoryManager() {
	}

	public static void register(String type, Object factory) {
		factories.put(type, factory);
	}

	/**
	 * The factory of the type, or null for a type that has none.
	 */
	public static Object get(String type) {
		return type == null ? null : factories.get(type);
	}
}
