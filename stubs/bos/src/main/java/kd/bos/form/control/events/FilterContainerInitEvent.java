package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Host stand-in: sent to the listeners of a filter panel when it is set up.
 */
public class FilterContainerInitEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public FilterContainerInitEvent(Object source) {
		super(source);
	}
}
