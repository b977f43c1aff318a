package kd.isc.iscb.formplugin.mq;

import kd.bos.list.plugin.AbstractListPlugin;

/**
 * Base of the lists of message topics (publishers and subscribers).
 */
public abstract class AbstractMessageTopicListPlugin extends AbstractListPlugin {
}
