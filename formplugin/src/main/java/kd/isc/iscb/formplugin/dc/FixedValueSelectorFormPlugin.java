/*
 * Runs a selector dialog where the user picks a value expression from up to four groups of
 * variables: variables of the service flow whose id is passed in, built-in fixed values, preset
 * time expressions, and integration environment variables read from the database. afterBindData
 * fills the four field maps, builds a tree with a root node and one node per group, and then lists
 * every variable in the entry grid. Clicking a tree node clears the grid and lists again the rows
 * for the root, for one group or for one variable, taken from those maps. Every variable is a map
 * with the same eight keys, which innerShowVar copies into a grid row. The OK button stores the
 * first selected row's expression in the form's custom parameters and closes the form, and
 * beforeClosed hands those parameters back to the parent.
 */
package kd.isc.iscb.formplugin.dc;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.entity.report.CellStyle;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.control.Button;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeView;
import kd.bos.form.control.events.TreeNodeClickListener;
import kd.bos.form.control.events.TreeNodeEvent;
import kd.bos.form.control.events.TreeNodeQueryListener;
import kd.bos.form.events.BeforeClosedEvent;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.platform.core.IscScript;
import kd.isc.iscb.platform.core.dc.e.v.ExprEvaluator;
import kd.isc.iscb.platform.core.sf.Const;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.io.ObjectReader;
import kd.isc.iscb.util.misc.Json2;

/**
 * 操作入参变量插件类
 */
public class FixedValueSelectorFormPlugin extends AbstractListPlugin implements TreeNodeClickListener, Const, TreeNodeQueryListener {

    /**
     * Key of the tree control; registerListener and afterBindData both look the control up by this
     * key.
     */
    public static final String TREEVIEWAP = "treeviewap";
    /**
     * Key used both for the grid control and for the entry collection in the data model, so rows
     * added to the collection show in that grid.
     */
    public static final String ENTRYENTITY = "entryentity";
    /**
     * Grid field holding the text that the OK button hands back; innerShowVar fills it from each
     * variable's number, and wraps the number first for environment variables.
     */
    public static final String EXPRESSION = "expression";

    /**
     * Node ids of the four group nodes under the root. treeNodeClick compares a clicked node id
     * with them, and getTreeMap compares a leaf's parent id with them to find which map holds the
     * leaf.
     */
    public static final String ISC_$_ISC_ENV = "isc$ISC_ENV";
    public static final String ISC_$_PRESET = "isc$PRESET";
    public static final String ISC_$_FLOW = "isc$FLOW";
    public static final String ISC_$_FIXED = "isc$FIXED";
    /**
     * These maps belong to this form alone and hold what its afterBindData or load calls put there.
     * The load methods rebuild a map only when it is empty.
     * Each map is keyed by variable id, and that key is also the leaf node id in the tree.
     */
    private Map<String, Map<String, Object>> iscEnvVars = new HashMap<>();
    /**
     * These three are insertion-ordered, so tree children and grid rows follow the order in which
     * the loaders put entries; iscEnvVars is a plain HashMap and keeps no such order.
     */
    private LinkedHashMap<String, Map<String, Object>> presetVars = new LinkedHashMap<>();
    private LinkedHashMap<String, Map<String, Object>> fixedVars = new LinkedHashMap<>();
    private LinkedHashMap<String, Map<String, Object>> flowVars = new LinkedHashMap<>();

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        // The click listener is what makes treeNodeClick run, and the "btnok" listener is what
        // routes the OK button to click.
        TreeView v = getControl(TREEVIEWAP);
        v.addTreeNodeClickListener(this);
        v.addTreeNodeQueryListener(this);
        addClickListeners("btnok");
    }

    @Override
    public void afterBindData(EventObject e) {
        super.afterBindData(e);
        TreeView v = this.getView().getControl(TREEVIEWAP);
        // Removes nodes left from an earlier bind so that binding again does not duplicate the
        // groups.
        v.deleteAllNodes();
        // Single selection, so each click hands treeNodeClick exactly one node to list.
        v.setMulti(false);
        TreeNode root = initRootNode(v);
        // Groups are added under the root in this order, flow, fixed, preset, environment, which
        // is also the row order initSelectorEntries uses in the grid.
        buildFlowVars(root);
        buildPresetFixed(root);
        buildPresetExpr(root);
        buildEnvVars(root);
        // Refreshes the tree control so that the client shows the group nodes attached under root
        // after it was registered in initRootNode.
        getView().updateView(TREEVIEWAP);

        // Must come after the build calls, because it fills the grid from the maps they
        // have just assigned.
        initSelectorEntries();
    }


    /**
     * 构建固定值树节点
     */
    public void buildPresetFixed(TreeNode root) {
        // Rebuilt on every bind instead of going through loadFixedVars, so samples such as the
        // current time are evaluated again each time the tree is built.
        fixedVars = getFixedVars();
        initFixedNode(root);
    }

    private void initFixedNode(TreeNode root) {
        // Group node parented to the root id; its id is the one treeNodeClick checks to list the
        // whole fixed group.
        TreeNode fixed = new TreeNode(root.getId(), ISC_$_FIXED, ResManager.loadKDString("固定值", "FixedValueSelectorFormPlugin_5", "isc-iscb-platform-formplugin", new Object[0]));
        List<TreeNode> fixedChildren = new ArrayList<>(fixedVars.size());
        for (Map.Entry<String, Map<String, Object>> entry : fixedVars.entrySet()) {
            Map<String, Object> value = entry.getValue();
            // Each leaf uses the variable key (for example "1002") as node id and the name as
            // text, and carries the whole variable map as node data.
            TreeNode node = new TreeNode(fixed.getId(), entry.getKey(), D.s(value.get("name")));
            node.setData(value);
            fixedChildren.add(node);
        }
        fixed.addChildren(fixedChildren);
        fixed.setExpend(true);
        root.addChild(fixed);
    }

    /**
     * Builds the eight-key map that every variable has, and that innerShowVar reads to fill one
     * grid row; getFlowVars, getIscEnvVar and getPresetVar put the same keys by hand.
     */
    private Map<String, Object> buildMap(String id, String number,
                                         String name,
                                         String type,
                                         String className,
                                         boolean isArray,
                                         Object value,
                                         String description) {
        Map<String, Object> map = new HashMap<>();
        map.put("id", id);
        map.put("number", number);
        map.put("name", name);
        map.put("type", type);
        map.put("class", className);
        map.put("is_array", isArray);
        map.put("value", value);
        map.put("description", description);
        return map;
    }

    /**
     * 初始化固定值节点数据
     */
    private LinkedHashMap<String, Map<String, Object>> getFixedVars() {
        // Each key equals that entry's id, and insertion order is kept, so the tree and grid list
        // the entries in the order they are put below.
        LinkedHashMap<String, Map<String, Object>> preset = new LinkedHashMap<>();
        // The two scheduled-time entries are added only for trigger use, and since they are put
        // first they head the fixed group. Their value holds a localized text instead of an
        // evaluated sample, because that time exists only when a run is created.
        if (isTrigger()) {
            preset.put("1013",
                    buildMap(
                            "1013",
                            "#{scheduled_time}",
                            ResManager.loadKDString("执行结果创建时间", "FixedValueSelectorFormPlugin_34", "isc-iscb-platform-formplugin", new Object[0]),
                            ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                            "fixed",
                            false,
                            ResManager.loadKDString("运行期计算", "FixedValueSelectorFormPlugin_36", "isc-iscb-platform-formplugin", new Object[0]),
                            ResManager.loadKDString("执行结果创建时间", "FixedValueSelectorFormPlugin_34", "isc-iscb-platform-formplugin", new Object[0])
                    )
            );
            preset.put("1014",
                    buildMap(
                            "1014",
                            "#{scheduled_time-10minute}",
                            ResManager.loadKDString("执行结果创建时间的十分钟前", "FixedValueSelectorFormPlugin_35", "isc-iscb-platform-formplugin", new Object[0]),
                            ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                            "fixed",
                            false,
                            ResManager.loadKDString("运行期计算", "FixedValueSelectorFormPlugin_36", "isc-iscb-platform-formplugin", new Object[0]),
                            ResManager.loadKDString("执行结果创建时间的十分钟前", "FixedValueSelectorFormPlugin_35", "isc-iscb-platform-formplugin", new Object[0])
                    )
            );
        }

        // From here on each entry's sample value is its own number expression evaluated by
        // ExprEvaluator.calc while the map is built, so date entries show the time of building,
        // not the time of use.
        preset.put("1001",
                buildMap(
                        "1001",
                        "#{null}",
                        ResManager.loadKDString("空字符串\"\"", "FixedValueVarFormPlugin_1", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("字符串", "FixedValueSelectorFormPlugin_30", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{null}"),
                        ResManager.loadKDString("空字符串\"\"", "FixedValueVarFormPlugin_1", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1002",
                buildMap(
                        "1002",
                        "#{now}",
                        ResManager.loadKDString("当前时间", "FixedValueVarFormPlugin_2", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{now}"),
                        ResManager.loadKDString("当前时间", "FixedValueVarFormPlugin_2", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1003",
                buildMap(
                        "1003",
                        "#{today}",
                        ResManager.loadKDString("今天", "FixedValueVarFormPlugin_3", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{today}"),
                        ResManager.loadKDString("今天", "FixedValueVarFormPlugin_3", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1004",
                buildMap(
                        "1004",
                        "#{tenant}",
                        ResManager.loadKDString("当前租户ID", "FixedValueVarFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("字符串", "FixedValueSelectorFormPlugin_30", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{tenant}"),
                        ResManager.loadKDString("当前租户ID", "FixedValueVarFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1005",
                buildMap(
                        "1005",
                        "#{new_uuid()}",
                        ResManager.loadKDString("随机生成长度32位字符串", "FixedValueVarFormPlugin_5", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("字符串", "FixedValueSelectorFormPlugin_30", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{new_uuid()}"),
                        ResManager.loadKDString("随机生成长度32位字符串", "FixedValueVarFormPlugin_5", "isc-iscb-platform-formplugin", new Object[0])
                )

        );
        preset.put("1006",
                buildMap(
                        "1006",
                        "#{new_int_id()}",
                        ResManager.loadKDString("随机生成长度19苍穹长整数ID", "FixedValueVarFormPlugin_6", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("长整数", "FixedValueSelectorFormPlugin_32", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{new_int_id()}"),
                        ResManager.loadKDString("随机生成长度19苍穹长整数ID", "FixedValueVarFormPlugin_6", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1007",
                buildMap(
                        "1007",
                        "#{new_int32_id()}",
                        ResManager.loadKDString("随机生成长度10整数ID", "FixedValueVarFormPlugin_7", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("整数", "FixedValueSelectorFormPlugin_33", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{new_int32_id()}"),
                        ResManager.loadKDString("随机生成长度10整数ID", "FixedValueVarFormPlugin_7", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1008",
                buildMap(
                        "1008",
                        "#{new_string_id()}",
                        ResManager.loadKDString("随机生成长度18字符串", "FixedValueVarFormPlugin_8", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("字符串", "FixedValueSelectorFormPlugin_30", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{new_string_id()}"),
                        ResManager.loadKDString("随机生成长度18字符串", "FixedValueVarFormPlugin_8", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1009",
                buildMap(
                        "1009",
                        "#{now-1day}",
                        ResManager.loadKDString("1天前", "FixedValueVarFormPlugin_9", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{now-1day}"),
                        ResManager.loadKDString("1天前", "FixedValueVarFormPlugin_9", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1010",
                buildMap(
                        "1010",
                        "#{now-2hour}",
                        ResManager.loadKDString("2小时前", "FixedValueVarFormPlugin_10", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{now-2hour}"),
                        ResManager.loadKDString("2小时前", "FixedValueVarFormPlugin_10", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        preset.put("1011",
                buildMap(
                        "1011",
                        "#{now-3minute}",
                        ResManager.loadKDString("3分钟前", "FixedValueVarFormPlugin_11", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        false,
                        ExprEvaluator.calc("#{now-3minute}"),
                        ResManager.loadKDString("3分钟前", "FixedValueVarFormPlugin_11", "isc-iscb-platform-formplugin", new Object[0])
                )
        );
        // The only fixed entry flagged as an array.
        preset.put("1012",
                buildMap(
                        "1012",
                        "#{last_month}",
                        ResManager.loadKDString("上个月", "FixedValueVarFormPlugin_13", "isc-iscb-platform-formplugin", new Object[0]),
                        ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                        "fixed",
                        true,
                        ExprEvaluator.calc("#{last_month}"),
                        ResManager.loadKDString("上个月", "FixedValueVarFormPlugin_13", "isc-iscb-platform-formplugin", new Object[0])
                )

        );
        return preset;
    }


    /**
     * 构建预置表达式的树节点
     */
    public void buildPresetExpr(TreeNode root) {
        // Like the fixed values, rebuilt on each bind so the evaluated time samples are current.
        presetVars = getPresetVar();
        initPresetNode(root);
    }

    /**
     * 构建环境变量的树节点
     */
    public void buildEnvVars(TreeNode root) {
        // Queries the database on every bind. The group node is skipped when the table returns no
        // rows, and the grid then just gets no environment rows.
        iscEnvVars = getIscEnvVar();
        if (!iscEnvVars.isEmpty()) {
            initIscEnvNode(root);
        }
    }

    /**
     * 构建流程变量
     */
    private void buildFlowVars(TreeNode root) {
        // Reset first so that a form opened without a positive flow id shows no flow variables.
        flowVars = new LinkedHashMap<>();
        Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
        // The "flow" custom parameter carries the service flow id; a value that is not positive
        // leaves the flow group out of both tree and grid.
        long flow_id = D.l(params.get("flow"));
        if (flow_id > 0) {
            flowVars = getFlowVars(flow_id);
            if (!flowVars.isEmpty()) {
                initFlowNode(root);
            }
        }
    }

    /**
     * true:表示触发，false表示非触发
     */
    private boolean isTrigger() {
        // Reads the "isTrigger" custom parameter set by the opener; getFixedVars uses the result
        // to decide whether the two scheduled-time entries are offered.
        return D.x(this.getView().getFormShowParameter().getCustomParams().get("isTrigger"));
    }

    private LinkedHashMap<String, Map<String, Object>> getFlowVars(long flow_id) {
        LinkedHashMap<String, Map<String, Object>> rowList;
        // Loads the service flow record and walks its "variables" entries, turning each variable
        // into a map keyed by its id.
        DynamicObject flow = BusinessDataServiceHelper.loadSingle(flow_id, "isc_service_flow");
        DynamicObjectCollection variables = flow.getDynamicObjectCollection("variables");
        rowList = new LinkedHashMap<>();
        for (DynamicObject variable : variables) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", variable.get("id"));
            // The number is the reference used inside expressions; for example var_name "amount"
            // gives "<%src.$.amount%>".
            map.put("number", "<%src.$." + variable.get("var_name") + "%>");
            map.put("name", variable.get("var_desc"));
            // The type shown is the name of the variable's referenced var_type record.
            map.put("type", variable.getDynamicObject("var_type").get("name"));
            map.put("class", "flow_var");
            map.put("value", variable.get("default_value"));
            map.put("is_array", variable.get("is_array"));
            map.put("description", variable.get("var_desc"));
            // The string form of the variable id becomes the leaf node id, so getTreeMap can find
            // this map again from a clicked node.
            rowList.put(D.s(variable.get("id")), map);
        }
        return rowList;
    }

    private void initFlowNode(TreeNode root) {
        TreeNode flowVar = new TreeNode(root.getId(), ISC_$_FLOW, ResManager.loadKDString("流程变量", "FixedValueSelectorFormPlugin_16", "isc-iscb-platform-formplugin", new Object[0]));
        List<TreeNode> flowChildren = new ArrayList<>(flowVars.size());
        for (Map.Entry<String, Map<String, Object>> entry : flowVars.entrySet()) {
            Map<String, Object> value = entry.getValue();
            String text = D.s(value.get("name"));
            // When a variable has no description, the tree text falls back to the name recovered
            // from its number; for example "<%src.$.amount%>" becomes "amount".
            if (text == null && D.s(value.get("number")) != null) {
                text = D.s(value.get("number")).replace("<%src.$.", "").replace("%>", "");
            }
            TreeNode node = new TreeNode(flowVar.getId(), entry.getKey(), text);
            node.setData(value);
            flowChildren.add(node);
        }
        flowVar.addChildren(flowChildren);
        flowVar.setExpend(true);
        root.addChild(flowVar);
    }


    /**
     * 初始化取数表达式选择器
     */
    private void initSelectorEntries() {
        // Rows are appended to the model's entry collection, one per variable, group by group in
        // the same order as the tree.
        DynamicObjectCollection entryentity = this.getModel().getDataEntity(true).getDynamicObjectCollection(ENTRYENTITY);
        showVarsWithClass(entryentity, flowVars);
        showVarsWithClass(entryentity, fixedVars);
        showVarsWithClass(entryentity, presetVars);
        showVarsWithClass(entryentity, iscEnvVars);

        // Styles are set only after all rows exist, so that each style's row index matches its row
        // in the grid.
        setFontColor(entryentity);

        getView().updateView(ENTRYENTITY);
    }

    /**
     * 设置表体字体颜色
     */
    private void setFontColor(DynamicObjectCollection entryentity) {
        // One style per row on the class column; only rows whose class is "env" get the green fore
        // color, and the rest get a style with no color set.
        List<CellStyle> styles = new ArrayList<>(entryentity.size());
        for (int i = 0; i < entryentity.size(); i++) {
            DynamicObject object = entryentity.get(i);
            CellStyle cellStyle = new CellStyle();
            cellStyle.setRow(i);
            cellStyle.setFieldKey("class");
            Object className = object.get("class");
            if ("env".equals(className)) {
                cellStyle.setForeColor("rgb(34,139,34)");
            }
            styles.add(cellStyle);
        }
        // The style list goes to the grid control, not the model, so it must be sent again
        // whenever the rows change.
        EntryGrid grid = this.getView().getControl(ENTRYENTITY);
        grid.setCellStyle(styles);
    }

    private void showVarsWithClass(DynamicObjectCollection entryentity, Map<String, Map<String, Object>> vars) {
        // Walks the map in its own iteration order, which is insertion order for the linked maps.
        for (Map.Entry<String, Map<String, Object>> entry : vars.entrySet()) {
            Map<String, Object> var = entry.getValue();
            innerShowVar(entryentity, var);
        }
    }

    private void innerShowVar(DynamicObjectCollection entryentity, Map<String, Object> var) {
        // addNew appends a row to the collection; callers refresh the grid view afterwards so the
        // new row appears.
        DynamicObject row = entryentity.addNew();
        String varClass = D.s(var.get("class"));
        // Environment variable numbers are stored bare, so they are wrapped into a reference, for
        // example number "host" becomes "<%ISC_ENV.host%>"; the other classes already keep their
        // full expression in number.
        row.set(EXPRESSION, "env".equals(varClass) ? "<%ISC_ENV." + D.s(var.get("number")) + "%>" : D.s(var.get("number")));
        row.set("name", D.s(var.get("name")));
        row.set("type", D.s(var.get("type")));
        row.set("class", varClass);
        row.set("is_array", D.x(var.get("is_array")));
        // The sample comes from the variable's value entry: an evaluated sample for fixed and
        // preset entries, the default value for flow variables, and the stored value for
        // environment variables.
        row.set("sample_value", D.s(var.get("value")));
        row.set("description", D.s(var.get("description")));
    }

    /**
     * 初始化固定表达式节点
     */
    private void initPresetNode(TreeNode root) {
        // Group node for preset expressions; unlike the flow and environment groups it is added
        // even when its map is empty.
        TreeNode iscPreset = new TreeNode(root.getId(), ISC_$_PRESET, ResManager.loadKDString("固定表达式", "FixedValueSelectorFormPlugin_0", "isc-iscb-platform-formplugin", new Object[0]));
        List<TreeNode> presetChildren = new ArrayList<>(presetVars.size());
        for (Map.Entry<String, Map<String, Object>> entry : presetVars.entrySet()) {
            Map<String, Object> value = entry.getValue();
            TreeNode node = new TreeNode(iscPreset.getId(), entry.getKey(), D.s(value.get("name")));
            node.setData(value);
            presetChildren.add(node);
        }
        iscPreset.addChildren(presetChildren);
        iscPreset.setExpend(true);
        root.addChild(iscPreset);
    }

    private void initIscEnvNode(TreeNode root) {
        // Group node for environment variables; buildEnvVars calls this only when the query
        // returned at least one row.
        TreeNode iscEnv = new TreeNode(root.getId(), ISC_$_ISC_ENV, ResManager.loadKDString("集成云环境变量", "FixedValueSelectorFormPlugin_1", "isc-iscb-platform-formplugin", new Object[0]));
        List<TreeNode> envChildren = new ArrayList<>(iscEnvVars.size());
        for (Map.Entry<String, Map<String, Object>> entry : iscEnvVars.entrySet()) {
            Map<String, Object> value = entry.getValue();
            TreeNode node = new TreeNode(iscEnv.getId(), entry.getKey(), D.s(value.get("name")));
            node.setData(value);
            envChildren.add(node);
        }
        iscEnv.addChildren(envChildren);
        iscEnv.setExpend(true);
        root.addChild(iscEnv);
    }

    private TreeNode initRootNode(TreeView treeView) {
        // The root has an empty parent id and id "ROOT", which treeNodeClick checks to list every
        // group again; each group node takes root.getId() as its parent.
        TreeNode root = new TreeNode("", "ROOT", ResManager.loadKDString("全部", "FixedValueSelectorFormPlugin_2", "isc-iscb-platform-formplugin", new Object[0]));
        root.setExpend(true);
        root.setChildren(new ArrayList<>());

        // The root is registered with the tree, made visible, focused and expanded before any
        // group node is attached to it.
        treeView.addNode(root);
        treeView.setRootVisible(true);
        treeView.focusNode(root);
        treeView.expand("ROOT");
        return root;
    }


    /**
     * 获取集成云环境变量
     */
    private static Map<String, Map<String, Object>> getIscEnvVar() {
        // Opens a connection on the "ISCB" route; the nested finally blocks close the reader and
        // then the connection whether the query returns or throws.
        Connection cn = TX.getConnection("ISCB", true);
        try {
            // Reads every row of the environment variable table; the subquery takes each row's
            // type name from the simple-value table for the zh_CN locale only, so the type text
            // does not follow the user's language.
            String sql = "select fid,fnumber,fname,fdescription,fis_array,fvalue,(select fname from t_isc_type_simple_value_l where fid = a.ftype and flocaleid = 'zh_CN') as type from t_isc_evn_variable as a;";
            ObjectReader<DataRow> reader = DbUtil.executeQuery(cn, sql, Collections.emptyList(), Collections.emptyList());
            try {
                List<DataRow> dataRows = DbUtil.toList(reader);
                // A plain HashMap sized to the row count, so the order of environment nodes and
                // rows does not follow the order of rows from the query.
                Map<String, Map<String, Object>> rowList = new HashMap<>(dataRows.size());
                for (DataRow row : dataRows) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("id", row.get("fid"));
                    map.put("number", row.get("fnumber"));
                    map.put("name", row.get("fname"));
                    map.put("type", row.get("type"));
                    map.put("class", "env");
                    map.put("value", row.get("fvalue"));
                    map.put("is_array", row.get("fis_array"));
                    map.put("description", row.get("fdescription"));
                    // Keyed by the string form of fid, which also becomes the leaf node id in the
                    // tree.
                    rowList.put(D.s(row.get("fid")), map);
                }
                return rowList;
            } finally {
                DbUtil.close(reader);
            }
        } finally {
            DbUtil.close(cn);
        }

    }

    private static LinkedHashMap<String, Map<String, Object>> getPresetVar() {
        // Each array is positional, in the order id, number, name, type, class, is_array, sample
        // value, description; the loop below maps indexes 0 to 7 onto those keys.
        List<Object[]> preset = new ArrayList<>();
        // The sample value is the expression between the <% %> markers, compiled and evaluated by
        // IscScript and turned into JSON text by Json2 at the moment this method runs.
        preset.add(new Object[]{"preset_now", "<%NOW%>",
                ResManager.loadKDString("当前时间", "FixedValueSelectorFormPlugin_3", "isc-iscb-platform-formplugin", new Object[0]),
                ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                "fn", false, Json2.toString(IscScript.compile("NOW").eval()),
                ResManager.loadKDString("当前时间", "FixedValueSelectorFormPlugin_3", "isc-iscb-platform-formplugin", new Object[0])});
        preset.add(new Object[]{"preset_n_sub_1_hour", "<%NOW-1小时%>",
                ResManager.loadKDString("前一小时", "FixedValueSelectorFormPlugin_6", "isc-iscb-platform-formplugin", new Object[0]),
                ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                "fn", false,
                Json2.toString(IscScript.compile("NOW-1小时").eval()),
                ResManager.loadKDString("前一小时", "FixedValueSelectorFormPlugin_6", "isc-iscb-platform-formplugin", new Object[0])});
        preset.add(new Object[]{"preset_today", "<%TODAY%>",
                ResManager.loadKDString("当天0点", "FixedValueSelectorFormPlugin_8", "isc-iscb-platform-formplugin", new Object[0]),
                ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                "fn", false,
                Json2.toString(IscScript.compile("TODAY").eval()),
                ResManager.loadKDString("当天0点", "FixedValueSelectorFormPlugin_8", "isc-iscb-platform-formplugin", new Object[0])});
        preset.add(new Object[]{"preset_t_add_12_hour", "<%TODAY+12小时%>",
                ResManager.loadKDString("当天12点", "FixedValueSelectorFormPlugin_10", "isc-iscb-platform-formplugin", new Object[0]),
                ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                "fn", false,
                Json2.toString(IscScript.compile("TODAY+12小时").eval()),
                ResManager.loadKDString("当天12点", "FixedValueSelectorFormPlugin_10", "isc-iscb-platform-formplugin", new Object[0])});
        preset.add(new Object[]{"preset_t_sub_3_day", "<%TODAY-3天%>",
                ResManager.loadKDString("前三天", "FixedValueSelectorFormPlugin_13", "isc-iscb-platform-formplugin", new Object[0]),
                ResManager.loadKDString("日期/时间", "FixedValueSelectorFormPlugin_4", "isc-iscb-platform-formplugin", new Object[0]),
                "fn", false,
                Json2.toString(IscScript.compile("TODAY-3天").eval()),
                ResManager.loadKDString("前三天", "FixedValueSelectorFormPlugin_13", "isc-iscb-platform-formplugin", new Object[0])});

        LinkedHashMap<String, Map<String, Object>> presetVar = new LinkedHashMap<>(preset.size());
        for (Object[] objects : preset) {
            Map<String, Object> map = new HashMap<>();
            map.put("id", objects[0]);
            map.put("number", objects[1]);
            map.put("name", objects[2]);
            map.put("type", objects[3]);
            map.put("class", objects[4]);
            map.put("is_array", objects[5]);
            map.put("value", objects[6]);
            map.put("description", objects[7]);
            // Keyed by the id at index 0, which also becomes the leaf node id in the tree.
            presetVar.put(D.s(objects[0]), map);

        }
        return presetVar;
    }

    @Override
    public void treeNodeClick(TreeNodeEvent evt) {
        String nodeId = D.s(evt.getNodeId());
        String parentId = D.s(evt.getParentNodeId());
        // Clears the grid first so that each click replaces the listed rows instead of adding to
        // them; the entry collection is then fetched again from the model.
        getModel().deleteEntryData(ENTRYENTITY);
        DynamicObjectCollection collection = this.getModel().getDataEntity(true).getDynamicObjectCollection(FixedValueSelectorFormPlugin.ENTRYENTITY);
        if ("ROOT".equals(nodeId)) {
            // A root click lists all groups again through the same path afterBindData uses.
            initSelectorEntries();
        } else if (ISC_$_ISC_ENV.equals(nodeId)) {
            // Group clicks go through the load methods, so they list the maps built during
            // afterBindData.
            showVarsWithClass(collection, loadIscEnvVars());
        } else if (ISC_$_PRESET.equals(nodeId)) {
            showVarsWithClass(collection, loadPresetVars());
        } else if (ISC_$_FLOW.equals(nodeId)) {
            showVarsWithClass(collection, loadFlowVars());
        } else if (ISC_$_FIXED.equals(nodeId)) {
            showVarsWithClass(collection, loadFixedVars());
        } else {
            // Any other id is a leaf; its parent id tells which group map holds it.
            Map<String, Object> var = getTreeMap(parentId, nodeId);
            innerShowVar(collection, var);
        }
        // Styles are recomputed because row indexes change with every click.
        setFontColor(collection);
        getView().updateView(ENTRYENTITY);
    }

    /**
     * Picks the map by the leaf's parent group id and returns the entry under the leaf's own id;
     * any parent id other than the environment, preset and flow group ids falls through to the
     * fixed-value map.
     */
    public Map<String, Object> getTreeMap(String parentId, String nodeId) {
        if (ISC_$_ISC_ENV.equals(parentId)) {
            return loadIscEnvVars().get(nodeId);
        } else if (ISC_$_PRESET.equals(parentId)) {
            return loadPresetVars().get(nodeId);
        } else if (ISC_$_FLOW.equals(parentId)) {
            return loadFlowVars().get(nodeId);
        } else {
            return loadFixedVars().get(nodeId);
        }
    }

    /**
     * These load methods give treeNodeClick and getTreeMap the maps that afterBindData filled, and
     * refill a map only through its getter.
     */
    private Map<String, Map<String, Object>> loadIscEnvVars() {
        if (iscEnvVars.isEmpty()) {
            iscEnvVars = getIscEnvVar();
        }
        return iscEnvVars;
    }

    private LinkedHashMap<String, Map<String, Object>> loadPresetVars() {
        if (presetVars.isEmpty()) {
            presetVars = getPresetVar();
        }
        return presetVars;
    }

    private LinkedHashMap<String, Map<String, Object>> loadFixedVars() {
        if (fixedVars.isEmpty()) {
            fixedVars = getFixedVars();
        }
        return fixedVars;
    }

    private LinkedHashMap<String, Map<String, Object>> loadFlowVars() {
        if (flowVars.isEmpty()) {
            // Reads the flow id from the "flow" custom parameter the same way buildFlowVars does,
            // then reloads that flow's variables.
            Map<String, Object> params = getView().getFormShowParameter().getCustomParams();
            long flow_id = D.l(params.get("flow"));
            flowVars = getFlowVars(flow_id);
        }
        return flowVars;
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Object src = evt.getSource();
        if (src instanceof Button) {
            Button button = (Button) src;
            if ("btnok".equals(button.getKey())) {
                // This custom parameter map is the same one beforeClosed returns to the parent, so
                // writing the expression into it is how the choice reaches the opener.
                Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
                EntryGrid entry = this.getControl(ENTRYENTITY);
                // Only the first selected row is used, even when several rows are selected.
                int[] rows = entry.getSelectRows();
                if (rows.length == 0) {
                    // With no row selected the form stays open and only shows a short tip.
                    this.getView().showTipNotification(ResManager.loadKDString("请至少选择一行。", "FixedValueSelectorFormPlugin_15", "isc-iscb-platform-formplugin", new Object[0]), 1000);
                } else {
                    DynamicObject object = this.getModel().getEntryEntity(ENTRYENTITY).get(rows[0]);
                    Object expression = object.get(EXPRESSION);
                    params.put("expression", expression);
                    // Closing fires beforeClosed, which passes the updated parameters back.
                    getView().close();
                }
            }
        }
    }

    @Override
    public void beforeClosed(BeforeClosedEvent e) {
        super.beforeClosed(e);
        // Runs on every close, including closes without pressing OK, so the parent always receives
        // the parameters, with "expression" present only if OK set it or the opener passed it in.
        Map<String, Object> params = this.getView().getFormShowParameter().getCustomParams();
        this.getView().returnDataToParent(params);
    }

    @Override
    public void queryTreeNodeChildren(TreeNodeEvent treeNodeEvent) {

    }
}
