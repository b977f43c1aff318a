package kd.bos.entity.report;

/**
 * Host stand-in: the style of one cell of a grid (row index and field).
 */
public class CellStyle {

	private int row;

	private String fieldKey;

	private String foreColor;

	public void setRow(int row) {
		this.row = row;
	}

	public void setFieldKey(String fieldKey) {
		this.fieldKey = fieldKey;
	}

	public void setForeColor(String foreColor) {
		this.foreColor = foreColor;
	}

	@Override
	public String toString() {
		return row + "." + fieldKey + (foreColor == null ? "" : "=" + foreColor);
	}
}
