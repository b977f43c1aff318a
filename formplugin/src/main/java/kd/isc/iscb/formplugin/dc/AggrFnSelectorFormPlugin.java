/*
 * Implements a picker form for aggregation and conversion functions. The form lists each function
 * with a localized description in an entry grid and shows markdown help for the chosen one. The
 * help texts are loaded once per class from a bundled JSON resource. Clicking rows builds an
 * expression in a code editor, which the OK button stores in the form's custom parameters under
 * "aggr_fn". A double-click stores a single row's function name there instead. Whatever those
 * parameters hold is handed back to the parent view when the form closes.
 */
package kd.isc.iscb.formplugin.dc;

import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.ext.form.control.Markdown;
import kd.bos.form.control.CodeEdit;
import kd.bos.form.control.Control;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.events.RowClickEvent;
import kd.bos.form.control.events.RowClickEventListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.NetUtil;
import kd.isc.iscb.util.script.Script;

public class AggrFnSelectorFormPlugin extends AbstractListPlugin implements RowClickEventListener {

    /**
     * Keys of the entry grid, its function-name field and the code editor control; they must match
     * the keys in the form layout.
     */
    public static final String ENTRYENTITY = "entryentity";

    public static final String AGGR_FN = "aggr_fn";

    public static final String CODEEDITAP = "codeeditap";

    private static Log logger = LogFactory.getLog(AggrFnSelectorFormPlugin.class);

    /**
     * Maps a function name to its markdown help; the keys have to equal the grid's function names
     * exactly, or the help panel receives null.
     */
    private static Map<String, String> aggrExp = new HashMap<String, String>();

    static {
        // If reading the resource fails with an IOException, the map falls back to empty so the
        // class still loads; the form then shows no help text.
        try (InputStream in = AggrFnSelectorFormPlugin.class.getResourceAsStream("/aggr/aggr_tips.json")) {
            String jsonStr = NetUtil.readText(in);
            // The parsed JSON object itself becomes the lookup map, with no copying or per-entry
            // checks.
            aggrExp = (Map<String, String>) Script.parseJson(jsonStr);
        } catch (IOException e) {
            aggrExp = new HashMap<String, String>();
            logger.warn("聚合函数弹窗解析失败，原因是：", e);
        }
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // Row clicks and double-clicks on the grid reach entryRowClick and entryRowDoubleClick,
        // and the OK button reaches click.
        EntryGrid entryentity = this.getView().getControl(ENTRYENTITY);
        entryentity.addRowClickListener(this);

        addClickListeners("btnok");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        // The insertion order of this map sets the row order in the grid; it holds 21 entries,
        // which fit under the initial capacity of 25.
        Map<String, String> map = new LinkedHashMap<String, String>(25);
        map.put("to_eas_id(BOSTYPE)", ResManager.loadKDString("将字符串转换为EAS/BOS的合法单据ID", "AggrFnSelectorFormPlugin_0", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("avg", ResManager.loadKDString("求平均值，对源单分录属性值求平均值", "AggrFnSelectorFormPlugin_20", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("sum", ResManager.loadKDString("求和，对源单分录属性值求和", "AggrFnSelectorFormPlugin_2", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("count", ResManager.loadKDString("计数，对源单分录属性值中的非空值计数", "AggrFnSelectorFormPlugin_1", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("[n]", ResManager.loadKDString("多数据行定位取第n行的值", "AggrFnSelectorFormPlugin_3", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("[-n]", ResManager.loadKDString("多数据行定位取倒数第n行的值", "AggrFnSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("level(+)", ResManager.loadKDString("增加分录层级", "AggrFnSelectorFormPlugin_5", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("level(-)", ResManager.loadKDString("减少分录层级", "AggrFnSelectorFormPlugin_6", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("split(s)", ResManager.loadKDString("分拆字符串", "AggrFnSelectorFormPlugin_7", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("join(s)", ResManager.loadKDString("合并字符串", "AggrFnSelectorFormPlugin_8", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("rtrim(s)", ResManager.loadKDString("字符串右切除", "AggrFnSelectorFormPlugin_9", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("[field=value]", ResManager.loadKDString("选择指定字段值的分录行的值", "AggrFnSelectorFormPlugin_10", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("repeat_on(entry_property)",
            ResManager.loadKDString("根据指定的分录属性，将属性值按下一级分录行数予以复制", "AggrFnSelectorFormPlugin_11", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("::", ResManager.loadKDString("组合使用多个聚合运算", "AggrFnSelectorFormPlugin_12", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("date", ResManager.loadKDString("将值转换为日期/时间", "AggrFnSelectorFormPlugin_13", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("decimal", ResManager.loadKDString("将值转换为定点小数", "AggrFnSelectorFormPlugin_14", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("int", ResManager.loadKDString("将值转换为整数", "AggrFnSelectorFormPlugin_15", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("long", ResManager.loadKDString("将值转换为长整数", "AggrFnSelectorFormPlugin_16", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("default(s)", ResManager.loadKDString("当值为NULL或空字符串时，将指定的字符串（s）作为默认值", "AggrFnSelectorFormPlugin_17", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("if(field=value)", ResManager.loadKDString("条件满足时取源单字段值，否则取空值", "AggrFnSelectorFormPlugin_18", "isc-iscb-platform-formplugin", new Object[0]));
        map.put("null_if(field=value)", ResManager.loadKDString("条件满足时取空值，否则取源单字段值", "AggrFnSelectorFormPlugin_19", "isc-iscb-platform-formplugin", new Object[0]));

        // Each map entry is appended to the model's entry collection as a new row holding the
        // function name and its description.
        DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);

        for (Map.Entry<String, String> entry : map.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            DynamicObject item = entryentity.addNew();
            item.set(AGGR_FN, key);
            item.set("desc", value);
        }

        // The view is refreshed so the grid shows the rows just added to the model.
        this.getView().updateView(ENTRYENTITY);

        // Shows help for the first listed function before any row is selected.
        setDefault();
    }

    private void setDefault() {
        Markdown mk = this.getView().getControl("markdownap");
        mk.setText(aggrExp.get("to_eas_id(BOSTYPE)"));
        this.getView().updateView("markdownap");
    }

    @Override
    public void entryRowClick(RowClickEvent evt) {
        EntryGrid entry = this.getControl(ENTRYENTITY);
        // Selected function names are joined with no separator, so selecting "sum" and then "[n]"
        // puts "sum[n]" in the editor. The help panel ends up showing the help of the last row
        // processed. With no selection, the editor is cleared and the help panel is left as it
        // was.
        int[] selectRows = entry.getSelectRows();
        Markdown mk = this.getView().getControl("markdownap");

        StringBuilder sb = new StringBuilder();
        for (int selectRow : selectRows) {
            DynamicObject row = this.getModel().getEntryEntity(ENTRYENTITY).get(selectRow);
            String aggrFn = row.getString(AGGR_FN);
            sb.append(aggrFn);
            mk.setText(aggrExp.get(aggrFn));
        }
        CodeEdit codeeditap = this.getView().getControl(CODEEDITAP);
        codeeditap.setText(sb.toString());

        this.getView().updateView("markdownap, codeeditap");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Control srcControl = (Control) evt.getSource();
        if ("btnok".equals(srcControl.getKey())) {
            // The show parameter's custom params carry the result back to the caller; this put
            // replaces any value stored earlier by a double-click.
            Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
            CodeEdit codeeditap = this.getView().getControl(CODEEDITAP);
            String expression = D.s(codeeditap.getText());
            params.put(AGGR_FN, expression);
            // Closing fires beforeClosed, which returns the params to the parent.
            this.getView().close();
        }
    }

    /**
     * A double-click only records that row's function name; it neither closes the form nor updates
     * the editor, so a later OK overwrites the value with the editor text.
     */
    @Override
    public void entryRowDoubleClick(RowClickEvent evt) {
        int row = evt.getRow();
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        DynamicObject rowEntity = this.getModel().getEntryRowEntity(ENTRYENTITY, row);
        params.put(AGGR_FN, D.s(rowEntity.get(AGGR_FN)));
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        // The params are returned on every close, whether or not a function was chosen; without a
        // choice, "aggr_fn" holds only what the caller put there, if anything.
        super.beforeClosed(e);
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        this.getView().returnDataToParent(params);
    }
}
