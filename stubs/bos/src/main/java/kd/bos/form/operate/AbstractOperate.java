package kd.bos.form.operate;

import kd.bos.entity.datamodel.ListSelectedRowCollection;

/**
 * Host stand-in: an operation of a form, known by its key, on the selected rows.
 */
public abstract class AbstractOperate {

	private String operateKey;

	private final ListSelectedRowCollection listSelectedData = new ListSelectedRowCollection();

	public String getOperateKey() {
		return operateKey;
	}

	public void setOperateKey(String operateKey) {
		this.operateKey = operateKey;
	}

	public ListSelectedRowCollection getListSelectedData() {
		return listSelectedData;
	}
}
