package kd.bos.mq.support;

import kd.bos.stub.Settings;

/**
 * Host stand-in: the registry of the platform's message queues, by region and queue name. Queues
 * come from the setting {@code bos.mq.queues} ("region.queue" names, comma separated).
 */
public class QueueManager {

	/** The registered queue's name, or null when the region has no such queue. */
	public static String get(String region, String queue) {
		String name = region + "." + queue;
		for (String q : Settings.get("bos.mq.queues", "").split(",")) {
			if (q.trim().equals(name)) {
				return queue;
			}
		}
		return null;
	}
}
