package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRow;

/**
 * Host stand-in: the modify operation; its focus row is the first selected row.
 */
public class Modify extends AbstractOperate {

	public ListSelectedRow getListFocusRow() {
		return getListSelectedData().isEmpty() ? null : getListSelectedData().get(0);
	}
}
