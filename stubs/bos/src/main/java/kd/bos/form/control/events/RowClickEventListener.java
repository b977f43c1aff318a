package kd.bos.form.control.events;

/**
 * Host stand-in: listens to row clicks and double clicks on an entry grid.
 */
public interface RowClickEventListener {

	default void entryRowClick(RowClickEvent evt) {
	}

	default void entryRowDoubleClick(RowClickEvent evt) {
	}
}
