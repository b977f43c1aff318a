package kd.bos.form.events;

import java.util.EventObject;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * Host stand-in: sent to the plug-ins before an operation runs; cancelling stops it. The source is the operation.
 */
public class BeforeDoOperationEventArgs extends EventObject {

	private static final long serialVersionUID = 1L;

	private final ListSelectedRowCollection listSelectedData;

	private boolean cancel;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public BeforeDoOperationEventArgs(Object source, ListSelectedRowCollection listSelectedData) {
		super(source);
		this.listSelectedData = listSelectedData;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}
}
