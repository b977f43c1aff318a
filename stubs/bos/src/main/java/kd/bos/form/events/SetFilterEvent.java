package kd.bos.form.events;

import java.util.EventObject;

/**
 * Host stand-in: sent to list plug-ins before the list loads its rows.
 */
public class SetFilterEvent extends EventObject {

	private static final long serialVersionUID = 1L;

	public SetFilterEvent(Object source) {
		super(source);
	}
}
