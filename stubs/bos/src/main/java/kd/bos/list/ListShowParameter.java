package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.form.FormShowParameter;
import kd.bos.orm.query.QFilter;

/**
 * Host stand-in: shows the list of an entity, filtered.
 */
public class ListShowParameter extends FormShowParameter {

	private String billFormId;

	private final List<QFilter> filters = new ArrayList<QFilter>();

	public void setBillFormId(String billFormId) {
		this.billFormId = billFormId;
	}

	/** The filters the list's rows must match. */
	public List<QFilter> getListFilters() {
		return filters;
	}

	@Override
	public String toString() {
		return super.toString().replaceFirst("\\}$", ", billFormId=" + billFormId + ", filters=" + filters + "}");
	}
}
