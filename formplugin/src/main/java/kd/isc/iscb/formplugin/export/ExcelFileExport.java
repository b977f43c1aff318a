package kd.isc.iscb.formplugin.export;

import java.util.List;

/**
 * An export to an Excel sheet; its columns, in order, give the head row.
 */
public interface ExcelFileExport {

	List<ExcelColumnInfo> getExcelInfos();

	class ExcelColumnInfo {
		private final String columnName;

		/** The column width in 1/256 of a character. */
		private final int width;

		public ExcelColumnInfo(String columnName, int width) {
			this.columnName = columnName;
			this.width = width;
		}

		public String getColumnName() {
			return columnName;
		}

		public int getWidth() {
			return width;
		}
	}
}
