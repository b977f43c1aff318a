package kd.bos.form.events;

import java.util.EventObject;

/**
 * Host stand-in: sent to the plug-ins before a form closes; cancelling keeps it open.
 */
public class BeforeClosedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	private boolean cancel;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public BeforeClosedEvent(Object source) {
		super(source);
	}
}
