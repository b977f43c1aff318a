package kd.bos.form;

import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Host stand-in: the plug-in whose confirmCallBack gets the user's answer to a confirm box, with
 * this callback id.
 */
public class ConfirmCallBackListener {

	private final String callBackId;

	private final AbstractFormPlugin plugin;

	public ConfirmCallBackListener(String callBackId, AbstractFormPlugin plugin) {
		this.callBackId = callBackId;
		this.plugin = plugin;
	}

	public String getCallBackId() {
		return callBackId;
	}

	public AbstractFormPlugin getPlugin() {
		return plugin;
	}
}
