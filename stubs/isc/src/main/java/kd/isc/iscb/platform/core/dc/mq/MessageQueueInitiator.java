package kd.isc.iscb.platform.core.dc.mq;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.util.except.IscBizException;

/**
 * Stand-in of the message-queue listener engine: resetting a subscriber's listeners records whether
 * it now listens (enabled) or not (and logs it). A subscriber that is not stored can't be reset.
 */
public class MessageQueueInitiator {

	private static final Log LOG = LogFactory.getLog(MessageQueueInitiator.class);

	private static final List<String> RESETS = new ArrayList<String>();

	public static synchronized void resetListeners(List<Long> subscriberIds) {
		for (Long id : subscriberIds) {
			DynamicObject subscriber = BusinessDataServiceHelper.loadSingle(id, "isc_mq_subscriber");
			if (subscriber == null) {
				throw new IscBizException("Message subscriber " + id + " does not exist, its listeners can't be reset.");
			}
			String state = "1".equals(subscriber.getString("enable")) ? "listening" : "stopped";
			RESETS.add(subscriber.getString("number") + ":" + state);
			LOG.info("listeners of message subscriber " + subscriber.getString("number") + " reset: " + state);
		}
	}

	/** What was reset, in order: "number:listening" or "number:stopped". */
	public static synchronized List<String> getResets() {
		return new ArrayList<String>(RESETS);
	}
}
