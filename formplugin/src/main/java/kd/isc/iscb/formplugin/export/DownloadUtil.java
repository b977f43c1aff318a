/*
 * Shared POI and file helpers for the export classes: a header row with styles and widths, bold
 * and plain styles, splitting long text over extra rows, a running size cap, and timestamped names
 * or temp-cache URLs. A caller first asks calLength or calListLength how many extra rows a record
 * needs. It then calls setMultiCells once per row index i with the same text, so each row gets the
 * next chunk. checkMaxLimit returns the updated running total, which the caller must pass back in
 * for the next record.
 */
package kd.isc.iscb.formplugin.export;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.connector.s.QueryList;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.StringUtil;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

/**
 * @desc : Excel文件导出工具类
 */
public class DownloadUtil {

    /**
     * Characters per cell chunk; text longer than this is spread down several rows by the split
     * helpers.
     */
    public static final int MAX_LENGTH = 30000;

    /**
     * The header takes row 0, so data rows start at 1; column i gets the i-th info's name and
     * width. The auto filter is fixed to A1:I1, the first nine columns, whatever the list size.
     */
    public static void createHead(Sheet sheet, CellStyle style, List<ExcelFileExport.ExcelColumnInfo> excelInfos) {
        Row row = sheet.createRow(0);

        int excelInfosSize = excelInfos.size();
        for (int i = 0; i < excelInfosSize; i++) {
            ExcelFileExport.ExcelColumnInfo info = excelInfos.get(i);
            Cell cell = row.createCell(i);
            cell.setCellValue(info.getColumnName());
            cell.setCellStyle(style);
            sheet.setColumnWidth(i, info.getWidth());
        }
        sheet.setAutoFilter(CellRangeAddress.valueOf("A1:I1"));
    }

    /**
     * Each call creates a new style and a default font, so callers build it once per sheet and
     * reuse it for every cell.
     */
    public static CellStyle createContentStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        style.setFont(font);
        return style;
    }

    public static CellStyle createHeadStyle(Workbook workbook) {
        CellStyle style = workbook.createCellStyle();
        Font font = workbook.createFont();
        font.setBold(true);
        style.setFont(font);
        return style;
    }

    /**
     * 求三者最大长度，计算按 MAX_LENGTH 拆分后需要追加的行数
     */
    public static int calLength(String inputString, String outputString, String otherString) {
        int i = inputString == null ? 0 : inputString.length();
        int j = outputString == null ? 0 : outputString.length();
        int k = otherString == null ? 0 : otherString.length();

        int max = Math.max(Math.max(i, j), k);
        if (max <= MAX_LENGTH) {
            return 0;
        }
        // Exact multiples need one fewer extra row: a max of 60000 gives 2 - 1 = 1 (two chunks),
        // 60001 gives 2 (three chunks), and 30000 or less gives 0.
        return max % MAX_LENGTH == 0 ? max / MAX_LENGTH - 1 : max / MAX_LENGTH;
    }

    /**
     * 求列表中字符串的最大长度，计算按 MAX_LENGTH 拆分后需要追加的行数
     */
    public static int calListLength(List<String> strings) {
        // Starting at -1 makes an empty list return 0 extra rows; null or empty strings count as
        // length 0.
        int max = -1;
        for (String string : strings) {
            int length = StringUtil.isEmpty(string) ? 0 : string.length();
            max = Math.max(length, max);
        }
        if (max <= MAX_LENGTH) {
            return 0;
        }
        return max % MAX_LENGTH == 0 ? max / MAX_LENGTH - 1 : max / MAX_LENGTH;
    }

    /**
     * i is the zero-based chunk index for this row, and chunk i spans characters i*MAX_LENGTH up
     * to (i+1)*MAX_LENGTH. For 45000 characters, i=0 writes 0-30000, i=1 writes 30000-45000, and
     * i=2 creates no cell. Null text also leaves the cell uncreated.
     */
    public static void setMultiCells(Row row, CellStyle contentStyle, String text, int i, int column) {
        if (text == null) return;

        if (text.length() >= (i + 1) * MAX_LENGTH) {
            setCellValue(row, contentStyle, text.substring(i * MAX_LENGTH, (i + 1) * MAX_LENGTH), column);
        } else if (text.length() > i * MAX_LENGTH) {
            setCellValue(row, contentStyle, text.substring(i * MAX_LENGTH), column);
        }
    }

    private static void setCellValue(Row row, CellStyle contentStyle, String text, int column) {
        Cell c = row.createCell(column);
        c.setCellStyle(contentStyle);
        c.setCellValue(text);
    }

    /**
     * Saves the stream under name_yyyyMMdd_HHmmss.zip in the temp file cache and returns the URL
     * the cache gives back; the caller keeps ownership of input and closes it.
     */
    public static String getZipUrl(InputStream input, String name) {

        // 获取当前的日期作为后缀名 精确到秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // 获取当前时间并作为时间戳
        String format = sdf.format(new Date());

        TempFileCache tempFileCache = CacheFactory.getCommonCacheFactory().getTempFileCache();

        // 获取url，拼接日期后缀名，防止重复
        return tempFileCache.saveAsUrl(name + '_' + format + ".zip", input, 600);
    }

    /**
     * 检查累计导出数据的大小是否超过上限
     */
    public static int checkMaxLimit(int totalSize, Map<String, Object> log) {
        // 累加当前数据的大小，超过结果集上限时中止导出
        int maxSize = QueryList.getResultSetMaxSize();
        // The size is DbUtil's figure for the whole log map and the cap is QueryList's result-set
        // maximum; reaching the cap exactly already throws.
        long objectSize = DbUtil.getObjectSize(log);
        totalSize += objectSize;
        if (totalSize >= maxSize) {
            throw new IscBizException(String.format(ResManager.loadKDString("导出文件的总字节数已经超过可显示的最大值%s个字节，建议解决办法：调整导出文件数量；或联系管理员调整JVM系统参数 ISC_QUERY_MAX_SIZE 增加上限。", "DownloadUtil_3", "isc-iscb-platform-formplugin"), maxSize));
        }
        return totalSize;
    }

    /**
     * The timestamp is appended with no separator, so a prefix ending in "_" becomes prefix +
     * yyyyMMdd_HHmmss + ".xlsx".
     */
    public static String getXlsFileName(String filename) {

        // 获取当前的日期作为后缀名 精确到秒
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        // 获取当前时间并作为时间戳
        String format = sdf.format(new Date());
        filename = filename + format + ".xlsx";
        return filename;
    }
}
