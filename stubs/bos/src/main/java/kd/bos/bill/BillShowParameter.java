package kd.bos.bill;

import kd.bos.form.FormShowParameter;

/**
 * Host stand-in: shows a bill (a stored data object) by its primary key.
 */
public class BillShowParameter extends FormShowParameter {

	private Object pkId;

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	@Override
	public String toString() {
		return super.toString().replaceFirst("\\}$", ", pkId=" + pkId + "}");
	}
}
