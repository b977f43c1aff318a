package kd.bos.form.control.events;

import java.util.EventObject;

/**
 * Host stand-in: listens to clicks on a control.
 */
public interface ClickListener {

	void click(EventObject evt);
}
