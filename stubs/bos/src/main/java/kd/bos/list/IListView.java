package kd.bos.list;

import kd.bos.entity.filter.ControlFilters;
import kd.bos.form.IFormView;

/**
 * Host stand-in: the view of a list, with the filters the user set.
 */
public interface IListView extends IFormView {

	ControlFilters getControlFilters();
}
