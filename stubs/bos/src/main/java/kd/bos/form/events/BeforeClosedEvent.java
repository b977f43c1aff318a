package kd.bos.form.events;

import java.util.EventObject;

/**
 * Host stand-in: sent to the plug-ins before a form closes.
 */
public class BeforeClosedEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public BeforeClosedEvent(Object source) {
		super(source);
	}
}
