/*
 * Exports the chosen process instances to a spreadsheet in which the parent's three JSON parameter
 * columns are replaced by one column per requested variable name. The inherited sheet loop calls
 * the overridden buildLog, which passes these names to buildLogByVars, and then the overridden
 * writeRow. That method spreads each variable's JSON text over as many rows as sizing needs. All
 * three overrides read the same vars list, so the header columns, the values looked up and the
 * target columns stay in step.
 */
package kd.isc.iscb.formplugin.export;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json2;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class ProcInstVarsXlsDownload extends ProcInstXlsDownload {

    /**
     * Variable names in export order; element j lands in sheet column j + 6, and a name given
     * twice yields two identical columns.
     */
    private List<String> vars;

    public ProcInstVarsXlsDownload(List<Object> instIds, List<String> vars) {
        super(instIds);
        this.vars = vars;
    }

    @Override
    public List<ExcelColumnInfo> getExcelInfos() {
        List<ExcelColumnInfo> infos = new ArrayList<>(9);
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("序号", "ProcInstXlsDownload_2", "isc-iscb-platform-formplugin", new Object[0]), 1792));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("编码", "ProcInstXlsDownload_3", "isc-iscb-platform-formplugin", new Object[0]), 5120));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("服务流程编码", "ProcInstXlsDownload_4", "isc-iscb-platform-formplugin", new Object[0]), 5120));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("服务流程名称", "ProcInstXlsDownload_5", "isc-iscb-platform-formplugin", new Object[0]), 5120));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("流程摘要", "ProcInstXlsDownload_6", "isc-iscb-platform-formplugin", new Object[0]), 6656));
        infos.add(new ExcelColumnInfo(ResManager.loadKDString("状态", "ProcInstXlsDownload_7", "isc-iscb-platform-formplugin", new Object[0]), 2560));
        // Columns 0 to 5 mirror what the parent writes for each instance, and each variable then
        // adds one column headed by its raw name.
        for (String var : vars) {
            infos.add(new ExcelColumnInfo(var, 1792));
        }
        return infos;
    }

    @Override
    protected Map<String, Object> buildLog(Object id) {
        return buildLogByVars(id, vars);
    }

    @Override
    protected int writeRow(Map<String, Object> log, Sheet sheet, int currentRow, int num, CellStyle contentStyle) {
        Map<String, Object> data = (Map<String, Object>) log.get("var_data");
        // Each value is turned into JSON text before sizing, so calListLength sees the same
        // strings that the cells receive.
        List<String> values = new ArrayList<>(vars.size());
        for (String var : vars) {
            values.add(Json2.toString(data.get(var)));
        }
        int r = DownloadUtil.calListLength(values);
        // The loop runs r + 1 times, so r = 0 gives one row and r = 2 gives three. Every row
        // repeats the instance fields, and i tells setMultiCells which part of each variable's
        // text belongs on that row.
        for (int i = 0; i <= r; i++) {
            currentRow++;
            Row row = sheet.createRow(currentRow);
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
            for (int j = 0; j < vars.size(); j++) {
                DownloadUtil.setMultiCells(row, contentStyle, Json2.toString(data.get(vars.get(j))), i, j + 6);
            }
        }
        // Returning the last row used lets the next instance start directly below this block.
        return currentRow;
    }
}
