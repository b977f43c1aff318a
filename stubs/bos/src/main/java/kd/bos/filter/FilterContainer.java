package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.control.Control;
import kd.bos.form.control.events.FilterContainerInitListener;

/**
 * Host stand-in: the filter panel of a list.
 */
public class FilterContainer extends Control {

	private final List<FilterContainerInitListener> initListeners = new ArrayList<FilterContainerInitListener>();

	public void addFilterContainerInitListener(FilterContainerInitListener listener) {
		initListeners.add(listener);
	}

	public List<FilterContainerInitListener> getFilterContainerInitListeners() {
		return initListeners;
	}

	/** Shows or hides the panel's filter-scheme setting. */
	public void setShowSetting(boolean show) {
		put("showSetting", show);
	}
}
