package kd.bos.form.control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kd.bos.entity.report.CellStyle;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.HyperLinkClickListener;

/**
 * Host stand-in: the grid of an entry, with the rows the user selected.
 */
public class EntryGrid extends Control {

	private int[] selectRows = new int[0];

	private final List<RowClickEventListener> rowClickListeners = new ArrayList<RowClickEventListener>();

	private final List<HyperLinkClickListener> hyperClickListeners = new ArrayList<HyperLinkClickListener>();

	public int[] getSelectRows() {
		return selectRows.clone();
	}

	public void selectRows(int... rows) {
		selectRows = rows.clone();
	}

	public void addRowClickListener(RowClickEventListener listener) {
		rowClickListeners.add(listener);
	}

	public List<RowClickEventListener> getRowClickListeners() {
		return rowClickListeners;
	}

	public void addHyperClickListener(HyperLinkClickListener listener) {
		hyperClickListeners.add(listener);
	}

	public List<HyperLinkClickListener> getHyperClickListeners() {
		return hyperClickListeners;
	}

	private final List<CellStyle> cellStyles = new ArrayList<CellStyle>();

	/** Styles cells; the cells styled by an earlier call keep their style. */
	public void setCellStyle(List<CellStyle> styles) {
		cellStyles.addAll(styles);
		put("cellStyle", new ArrayList<CellStyle>(cellStyles));
	}

	public void setRowBackcolor(String color, int[] rows) {
		put("rowBackcolor", color + Arrays.toString(rows));
	}
}
