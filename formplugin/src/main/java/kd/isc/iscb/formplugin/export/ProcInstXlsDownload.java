/*
 * Builds a streamed xlsx export of process instances, stores it in the temporary file cache and
 * returns the URL that saveAsUrl gives back. download runs writeSheet, which writes the header
 * from getExcelInfos. For each instance id in list order, writeSheet then gets a record from
 * buildLog, passes it with a running size total to checkMaxLimit and hands it to writeRow with a
 * 1-based sequence number. writeRow returns the last row it used, which becomes the start for the
 * next instance, so the instances fill consecutive row blocks. Subclasses change the layout by
 * overriding getExcelInfos, buildLog and writeRow together.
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
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json2;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class ProcInstXlsDownload extends AbstractProcInstDownload implements FileDownload, ExcelFileExport {

    /**
     * Ids of the instances to export; their order sets both the row order and the sequence
     * numbers.
     */
    private List<Object> instIds;

    public ProcInstXlsDownload(List<Object> instIds) {
        this.instIds = instIds;
    }

    @Override
    public String download() throws IOException {
        // SXSSFWorkbook keeps only the latest 100 rows in memory and flushes older ones to disk,
        // so a large export does not hold the whole sheet; dispose deletes those temp files, which
        // close leaves.
        try (ByteArrayOutputStream out = new ByteArrayOutputStream();
             SXSSFWorkbook workbook = new SXSSFWorkbook(100); Closeable tempFiles = workbook::dispose) {
            writeSheet(workbook);
            // The whole workbook is written into memory and then wrapped as an input stream for
            // the cache upload.
            workbook.write(out);
            try (InputStream input = new ByteArrayInputStream(out.toByteArray())) {
                String filename = DownloadUtil.getXlsFileName(ResManager.loadKDString("流程实例变量_", "ProcInstXlsDownload_0", "isc-iscb-platform-formplugin", new Object[0]));
                return CacheFactory.getCommonCacheFactory().getTempFileCache().saveAsUrl(filename, input, 600);
            }
        }
    }

    private void writeSheet(Workbook workbook) {
        Sheet sheet = workbook.createSheet(ResManager.loadKDString("流程实例", "ProcInstXlsDownload_1", "isc-iscb-platform-formplugin", new Object[0]));
        CellStyle headStyle = DownloadUtil.createHeadStyle(workbook);
        CellStyle contentStyle = DownloadUtil.createContentStyle(workbook);
        DownloadUtil.createHead(sheet, headStyle, getExcelInfos());
        // row holds the last row used. It starts at 0, and writeRow increments it before creating
        // a row, so the first instance lands on row 1 below the header.
        int row = 0;
        int num = 0;
        int totalSize = 0;
        for (Object id : instIds) {
            Map<String, Object> log = buildLog(id);
            // The total returned by checkMaxLimit is fed back in on each pass, so the check covers
            // the sum over all instances written so far, not one record alone.
            totalSize = DownloadUtil.checkMaxLimit(totalSize, log);
            num++;
            row = writeRow(log, sheet, row, num, contentStyle);
        }
    }

    protected int writeRow(Map<String, Object> log, Sheet sheet, int currentRow, int num, CellStyle contentStyle) {
        String inputString = Json2.toString(log.get("input"));
        String outputString = Json2.toString(log.get("output"));
        String otherString = Json2.toString(log.get("other"));
        // calLength sizes the block from the three JSON texts. With r = 2 the loop writes three
        // rows, and i tells setMultiCells which part of each text goes on that row.
        int r = DownloadUtil.calLength(inputString, outputString, otherString);
        for (int i = 0; i <= r; i++) {
            currentRow++;
            Row row = sheet.createRow(currentRow);
            // The instance fields are written again on every row of the block rather than once.
            setInstValues(log, row, num, contentStyle);
            DownloadUtil.setMultiCells(row, contentStyle, inputString, i, 6);
            DownloadUtil.setMultiCells(row, contentStyle, outputString, i, 7);
            DownloadUtil.setMultiCells(row, contentStyle, otherString, i, 8);
        }
        // writeSheet uses this last row index as the starting point for the next instance.
        return currentRow;
    }

    /**
     * num is the sequence number, written to column 0.
     */
    private void setInstValues(Map<String, Object> log, Row row, int num, CellStyle contentStyle) {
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
        c0.setCellValue(num);
        c1.setCellValue(D.s(log.get("proc_number")));
        c2.setCellValue(D.s(log.get("flow_number")));
        c3.setCellValue(D.s(log.get("flow_name")));
        c4.setCellValue(D.s(log.get("flow_digest")));
        c5.setCellValue(D.s(log.get("proc_state")));
    }

    /**
     * Columns 6 to 8 line up with the input, output and other cells that writeRow fills; the first
     * six match setInstValues.
     */
    @Override
    public List<ExcelColumnInfo> getExcelInfos() {
        List<ExcelColumnInfo> infos = new ArrayList<>(9);
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("序号", "ProcInstXlsDownload_2", "isc-iscb-platform-formplugin", new Object[0]), 1792));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("编码", "ProcInstXlsDownload_3", "isc-iscb-platform-formplugin", new Object[0]), 5120));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("服务流程编码", "ProcInstXlsDownload_4", "isc-iscb-platform-formplugin", new Object[0]), 5120));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("服务流程名称", "ProcInstXlsDownload_5", "isc-iscb-platform-formplugin", new Object[0]), 5120));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("流程摘要", "ProcInstXlsDownload_6", "isc-iscb-platform-formplugin", new Object[0]), 6656));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("状态", "ProcInstXlsDownload_7", "isc-iscb-platform-formplugin", new Object[0]), 2560));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("输入参数", "ProcInstXlsDownload_8", "isc-iscb-platform-formplugin", new Object[0]), 3840));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("输出参数", "ProcInstXlsDownload_9", "isc-iscb-platform-formplugin", new Object[0]), 3840));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("其他参数", "ProcInstXlsDownload_10", "isc-iscb-platform-formplugin", new Object[0]), 7680));
        return infos;
    }
}
