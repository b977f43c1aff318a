package kd.bos.form;

/**
 * Host stand-in: how a form opens.
 */
public class OpenStyle {

	private ShowType showType = ShowType.Modal;

	public ShowType getShowType() {
		return showType;
	}

	public void setShowType(ShowType showType) {
		this.showType = showType;
	}
}
