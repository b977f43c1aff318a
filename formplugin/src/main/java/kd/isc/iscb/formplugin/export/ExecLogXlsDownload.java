/*
 * Builds an .xlsx sheet of execution logs for the given ids, stores it in the temp file cache and
 * returns the download URL. download owns the byte buffer and the workbook. writeSheet writes the
 * header, then for each id fetches the log through buildLog and adds its size to the running cap.
 * writeRow then writes one or more rows for that log. Long source data, target data and log text
 * are split over extra rows of MAX_LENGTH characters, with the basic columns repeated on each row.
 */
package kd.isc.iscb.formplugin.export;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.platform.core.util.FileUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ExecLogXlsDownload extends AbstractExecLogDownload implements FileDownload, ExcelFileExport {
	/**
	 * Logs are written in list order, and the record number in column 0 follows that order.
	 */
	private List<Object> execIds;

	public ExecLogXlsDownload(List<Object> execIds) {
		this.execIds = execIds;
	}

	@Override
	public String download() throws IOException {
		String url;
		try (ByteArrayOutputStream out = new ByteArrayOutputStream();) {
			// 使用Excel 2007
			// dispose deletes the temp files that flushed rows went to, which close leaves.
			try (SXSSFWorkbook workbook = new SXSSFWorkbook(100); Closeable tempFiles = workbook::dispose;) {

				writeSheet(workbook);

				// The whole workbook is serialized into memory before upload, so the byte array
				// holds the complete file.
				workbook.write(out);
				try (InputStream in = new ByteArrayInputStream(out.toByteArray())) {
					String filename = DownloadUtil.getXlsFileName(ResManager.loadKDString("执行日志_", "ExecLogXlsDownload_0", "isc-iscb-platform-formplugin"));
					// Stored under a timestamped .xlsx name; the returned URL is then registered
					// for download permission with "isc_data_copy_exec_log" and "iscb" before
					// download returns it.
					url = CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(filename, in, 600);

					// 添加下载时的权限控制
					FileUtil.addDownloadPermission("isc_data_copy_exec_log", url, "iscb");
				}
			}
		}
		return url;
	}

	private void writeSheet(Workbook workbook) {
		Sheet sheet = workbook.createSheet(ResManager.loadKDString("执行日志", "ExecLogXlsDownload_1", "isc-iscb-platform-formplugin"));
		CellStyle headStyle = DownloadUtil.createHeadStyle(workbook);
		CellStyle contentStyle = DownloadUtil.createContentStyle(workbook);
		DownloadUtil.createHead(sheet, headStyle, getExcelInfos());
		// row tracks the last written row index; starting at 0, the header row, makes the first
		// record land on row 1.
		int row = 0;
		int num = 0;
		int totalSize = 0;
		for (Object id : execIds) {
			Map<String, Object> log = buildLog(id);
			// The size is checked before the row is written, so a log that brings the total to the
			// cap aborts the whole export with an exception and no URL is produced.
			totalSize = DownloadUtil.checkMaxLimit(totalSize, log);

			num++;
			row = writeRow(log, sheet, row, num, contentStyle);
		}
	}

	private int writeRow(Map<String, Object> log, Sheet sheet, int currentRow, int num, CellStyle contentStyle) {
		// The JSON of the source and target data and the plain log text are the only three columns
		// that may be split.
		String srcDatas = Json.toString(log.get("data_src"));
		String tarDatas = Json.toString(log.get("data_tar"));
		String messages = D.s(log.get("log"));

		// 求三者最大长度，用来行方向循环长度
		int r = DownloadUtil.calLength(srcDatas, tarDatas, messages);

		// Writes r+1 rows: a 70000-character log gives r=2, so the rows carry chunks 0-30000,
		// 30000-60000 and 60000-70000, while shorter columns leave their later cells uncreated.
		for (int i = 0; i <= r; i++) {
			currentRow++;
			// 行标从1开始
			Row row = sheet.createRow(currentRow);

			setBasicValue(log, row, num, contentStyle);

			// 同一列的其他行置空
			// 写入源单据数据,列标为6
			DownloadUtil.setMultiCells(row, contentStyle, srcDatas, i, 6);
			// 写入目标单据数据,列标为7
			DownloadUtil.setMultiCells(row, contentStyle, tarDatas, i, 7);
			// 写入日志,列标固定为8
			DownloadUtil.setMultiCells(row, contentStyle, messages, i, 8);
		}
		// Returns the index of the last row written, which the caller passes back so the next
		// record continues below it.
		return currentRow;
	}

	/**
	 * num is the record number, so all split rows of one log show the same number in column 0.
	 */
	private void setBasicValue(Map<String, Object> log, Row row, int num, CellStyle contentStyle) {
		// 拆分出的每一行都写入相同的基础字段
		Cell c0 = row.createCell(0);
		c0.setCellStyle(contentStyle);
		Cell c1 = row.createCell(1);
		c1.setCellStyle(contentStyle);
		Cell c2 = row.createCell(2);
		c2.setCellStyle(contentStyle);
		Cell c3 = row.createCell(3);
		c3.setCellStyle(contentStyle);
		Cell c4 = row.createCell(4);
		c4.setCellStyle(contentStyle);
		Cell c5 = row.createCell(5);
		c5.setCellStyle(contentStyle);

		// Column 0 is a numeric cell; columns 1-5 take the log fields as strings, in the header's
		// order.
		c0.setCellValue(num);
		c1.setCellValue(D.s(log.get("log_id")));
		c2.setCellValue(D.s(log.get("src_jf")));
		c3.setCellValue(D.s(log.get("trigger_number")));
		c4.setCellValue(D.s(log.get("execution_number")));
		c5.setCellValue(D.s(log.get("exec_state")));
	}

	@Override
	public List<ExcelColumnInfo> getExcelInfos() {
		// Nine columns, in the order used by indexes 0-8 in setBasicValue and writeRow and
		// matching the A1:I1 filter. Widths are in POI's 1/256-character units, so 256 * 20 is
		// about 20 characters.
		List<ExcelColumnInfo> infos = new ArrayList<>(9);
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("序号", "ExecLogXlsDownload_3", "isc-iscb-platform-formplugin"), 256 * 7));
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("日志ID", "ExecLogXlsDownload_4", "isc-iscb-platform-formplugin"), 256 * 20));
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("源单候选键", "ExecLogXlsDownload_5", "isc-iscb-platform-formplugin"), 256 * 20));
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("启动方案编码", "ExecLogXlsDownload_6", "isc-iscb-platform-formplugin"), 256 * 20));
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("执行结果编码", "ExecLogXlsDownload_7", "isc-iscb-platform-formplugin"), 256 * 20));
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("执行状态", "ExecLogXlsDownload_8", "isc-iscb-platform-formplugin"), 256 * 10));
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("源单数据", "ExecLogXlsDownload_9", "isc-iscb-platform-formplugin"), 256 * 30));
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("目标单数据", "ExecLogXlsDownload_10", "isc-iscb-platform-formplugin"), 256 * 30));
		infos.add(new ExcelColumnInfo(ResManager.loadKDString("日志", "ExecLogXlsDownload_11", "isc-iscb-platform-formplugin"), 256 * 30));
		return infos;
	}
}
