package kd.bos.mq.support;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.stub.Settings;

/**
 * Host stand-in: the registry of the platform's message queues, by region and queue name. Queues
 * come from the setting {@code bos.mq.queues} ("region.queue" names, comma separated) and from
 * {@link #register}.
 */
public class QueueManager {

	private static final Map<String, String> QUEUES = new LinkedHashMap<String, String>();

	public static synchronized void register(String region, String queue) {
		QUEUES.put(region + "." + queue, queue);
	}

	/** The registered queue's name, or null when the region has no such queue. */
	public static synchronized String get(String region, String queue) {
		String name = region + "." + queue;
		for (String q : Settings.get("bos.mq.queues", "").split(",")) {
			if (q.trim().equals(name)) {
				return queue;
			}
		}
		return QUEUES.get(name);
	}
}
