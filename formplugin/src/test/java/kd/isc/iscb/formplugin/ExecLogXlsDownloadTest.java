/*
 * Exports two execution logs with ExecLogXlsDownload and reads the xlsx back from the returned
 * file URL. It checks the header and cell values, how an over-long log is split into continuation
 * rows, and the download permission row. It also checks the byte limit and that no streaming temp
 * files are left behind. The xlsx and zip readers are static so other tests can reuse them.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.util.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

import kd.bos.db.tx.TX;
import kd.isc.iscb.formplugin.export.ExecLogXlsDownload;
import kd.isc.iscb.util.except.IscBizException;

/** The execution-log export. */
public class ExecLogXlsDownloadTest {

    @Test
    public void writesOneRecordPerLogSplittingLongTextAndGrantsTheDownload() throws Exception {
        save("isc_data_copy_trigger", 71L, "number", "TR-1");
        save("isc_data_copy_execution", 72L, "number", "EX-1", "data_copy_trigger_id", 71L);
        // The log is 30001 x's followed by a y, 30002 characters in all. It splits into a
        // 30000-character cell and a 2-character cell "xy".
        String longLog = String.join("", java.util.Collections.nCopies(30001, "x")) + "y";
        save("isc_data_copy_exec_log", 73L, "data_copy_execution", 72L, "src_jf", "SO-1", "state", "F", "data_src", "{\"a\":1}", "data_tar", "{\"b\":2}", "log", longLog);
        save("isc_data_copy_exec_log", 74L, "data_copy_execution", 72L, "state", "S", "log", "ok");

        // Counted before the export, so any sheet file left behind shows up as a difference at the
        // end.
        int sheetTempFiles = sheetTempFiles();
        String url = new ExecLogXlsDownload(Arrays.asList(73L, 74L)).download();
        List<List<String>> rows = xlsx(url);
        assertEquals("[序号, 日志ID, 源单候选键, 启动方案编码, 执行结果编码, 执行状态, 源单数据, 目标单数据, 日志]", rows.get(0).toString());
        // The first data row holds serial, log id, source key, trigger number (reached through the
        // execution), execution number, state and both data cells. The log cell holds the first
        // 30000 characters.
        assertEquals("[1, 73, SO-1, TR-1, EX-1, F, {\"a\":1}, {\"b\":2}]", rows.get(1).subList(0, 8).toString());
        assertEquals(30000, rows.get(1).get(8).length());
        // The continuation row repeats the first six cells under the same serial, leaves the data
        // cells blank and holds the rest of the log.
        assertEquals("[1, 73, SO-1, TR-1, EX-1, F, , , xy]", rows.get(2).toString());
        // For log 74 the missing source key is blank, while the missing data cells are written as
        // the text null.
        assertEquals("[2, 74, , TR-1, EX-1, S, null, null, ok]", rows.get(3).toString());
        assertEquals(4, rows.size());
        // The download is granted by a t_isc_download_perm row keyed by the URL, holding the
        // entity and the app id.
        try (Connection cn = TX.getConnection("ISCB", true);
             PreparedStatement ps = cn.prepareStatement("select fentity, fappid from t_isc_download_perm where furl = ?")) {
            ps.setString(1, url);
            ResultSet rs = ps.executeQuery();
            assertTrue(rs.next());
            assertEquals("isc_data_copy_exec_log iscb", rs.getString(1) + " " + rs.getString(2));
        }

        // With the limit lowered to 60000 bytes, exporting the same two logs in reverse order
        // fails with an IscBizException that names the limit. The property is cleared in finally.
        System.setProperty("ISC_QUERY_MAX_SIZE", "60000");
        try {
            IscBizException e = assertThrows(IscBizException.class, () -> new ExecLogXlsDownload(Arrays.asList(74L, 73L)).download());
            assertTrue(e.getMessage().startsWith("导出文件的总字节数已经超过可显示的最大值60000个字节"), e.getMessage());
        } finally {
            System.clearProperty("ISC_QUERY_MAX_SIZE");
        }
        // The sheet temp files are gone after both the successful and the failed export.
        assertEquals(sheetTempFiles, sheetTempFiles());
    }

    /** The streaming workbook's sheet files in POI's temp folder. */
    private static int sheetTempFiles() {
        // list returns null when the poifiles folder does not exist, and that case counts as 0.
        String[] names = new File(System.getProperty("java.io.tmpdir"), "poifiles").list((dir, name) -> name.startsWith("poi-sxssf-sheet"));
        return names == null ? 0 : names.length;
    }

    /** The rows of the first sheet of the xlsx file at the URL, cells as shown. */
    static List<List<String>> xlsx(String url) throws IOException {
        List<List<String>> rows = new ArrayList<>();
        // The URL must be a file URI, because it is turned into a Path.
        try (InputStream in = Files.newInputStream(Paths.get(URI.create(url))); XSSFWorkbook book = new XSSFWorkbook(in)) {
            for (Row row : book.getSheetAt(0)) {
                List<String> cells = new ArrayList<>();
                // getLastCellNum is -1 for a row without cells, so such a row gives an empty list.
                // A missing cell formats as an empty string.
                for (int i = 0; i < row.getLastCellNum(); i++) {
                    cells.add(new DataFormatter().formatCellValue(row.getCell(i)));
                }
                rows.add(cells);
            }
        }
        return rows;
    }

    /** The entries of the zip file at the URL: name to text. */
    static Map<String, String> zip(String url) throws IOException {
        Map<String, String> entries = new LinkedHashMap<>();
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(URI.create(url))))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Each entry is read to its end and decoded as UTF-8. LinkedHashMap keeps the
                // archive's order, and a repeated name keeps the last text.
                entries.put(e.getName(), new String(IOUtils.toByteArray(in), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }
}
