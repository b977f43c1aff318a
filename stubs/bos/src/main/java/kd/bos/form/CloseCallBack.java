package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Host stand-in: the plug-in whose closedCallBack runs, with this action id, when the shown form
 * closes.
 */
public class CloseCallBack {

	private final AbstractFormPlugin plugin;

	private final String actionId;

	public CloseCallBack(AbstractFormPlugin plugin, String actionId) {
		this.plugin = plugin;
		this.actionId = actionId;
	}

	public AbstractFormPlugin getPlugin() {
		return plugin;
	}

	public String getActionId() {
		return actionId;
	}
}
