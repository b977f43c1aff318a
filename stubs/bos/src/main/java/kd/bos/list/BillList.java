package kd.bos.list;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.control.Control;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * Host stand-in: the grid of a bill list, with the row the user clicked last.
 */
public class BillList extends Control {

	private ListSelectedRow currentSelectedRowInfo;

	private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<HyperLinkClickListener>();

	public ListSelectedRow getCurrentSelectedRowInfo() {
		return currentSelectedRowInfo;
	}

	public void setCurrentSelectedRowInfo(ListSelectedRow row) {
		this.currentSelectedRowInfo = row;
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperClickListeners.add(listener);
	}

	public List<HyperLinkClickListener> getHyperClickListeners() {
		return hyperClickListeners;
	}
}
