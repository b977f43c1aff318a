package kd.bos.form.events;

import kd.bos.filter.FilterContainer;

/**
 * Host stand-in: sent to list plug-ins when the list's filter panel is set up.
 */
public class FilterContainerInitArgs {

	private final FilterContainer filterContainer;

	public FilterContainerInitArgs(FilterContainer filterContainer) {
		this.filterContainer = filterContainer;
	}

	public FilterContainer getFilterContainer() {
		return filterContainer;
	}
}
