package kd.bos.form.control.events;

/**
 * Host stand-in: listens to the set-up of a filter panel.
 */
public interface FilterContainerInitListener {

	void filterContainerInit(FilterContainerInitEvent evt);
}
