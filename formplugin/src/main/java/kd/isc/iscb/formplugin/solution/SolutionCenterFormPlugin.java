/*
 * Drives the solution-center form: it shows a solution's details, deploys its resources and syncs
 * likes, feedback and details with the cloud platform. Before binding it clears the record's new
 * flag in the database, picks the free badge from the keywords and loads the like color and count.
 * After binding it shows either the rich-text editor or the read-only brief panel, depending on
 * the form status. Operation results are dispatched by operate key; deploys that need the user to
 * accept the delisted warning resume in confirmCallBack. Closed-form callbacks handle the results
 * of the feedback and import forms.
 */
package kd.isc.iscb.formplugin.solution;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.exception.KDBizException;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxOptions;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.Html;
import kd.bos.form.control.Label;
import kd.bos.form.control.RichTextEditor;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.events.MessageBoxClosedEvent;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.url.UrlService;
import kd.isc.iscb.formplugin.util.DynamicUpdateMetadataUtil;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.platform.core.connector.ConnectorUtil;
import kd.isc.iscb.platform.core.imp.SolutionSyncCloudUtil;
import kd.isc.iscb.platform.core.solution.PublicResourceUtil;
import kd.isc.iscb.platform.core.solution.SolutionResourceUtil;
import kd.isc.iscb.platform.core.solution.SolutionUtil;
import kd.isc.iscb.platform.core.solution.resources.DeployResourceFromSolution;
import kd.isc.iscb.platform.core.util.CollectionUtils;
import kd.isc.iscb.platform.core.util.DynamicObjectUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.NetUtil;
import kd.isc.iscb.util.misc.StringUtil;
import kd.isc.iscb.util.script.misc.SystemContext;

public class SolutionCenterFormPlugin extends AbstractFormPlugin {
    /**
     * Control keys for the detail widgets: the rich-text editor is used when editing, and the
     * brief panel with the HTML view is used when viewing.
     */
    private static final String RICHTEXT_DETAIL = "richtext_detail";
    private static final String KEY_WORDS = "key_words";
    private static final String SOURCE = "source";
    private static final String BRIEF_PANEL = "brief_panel";
    private static final String HTML_DETAIL = "html_detail";
    private static final String LABEL_NEW = "label_new";
    private static final String LABEL_NAME = "label_name";
    private static final String LABEL_KEY_WORDS = "label_key_words";
    /**
     * Marker searched for in the joined keyword text; when present, the free badge image is shown
     * instead of the alternate flex panel.
     */
    private static final String FREEMARK_TEXT = "免费";

    @Override
    public void beforeBindData(EventObject e) {
        super.beforeBindData(e);
        // A zero id means the record has not been saved yet, so the database update and the cloud
        // like lookups below are skipped.
        long id = D.l(getModel().getValue("id"));
        if (id != 0L && D.x((getModel().getValue("isnew")))) {
            // Writes the flag straight to the table, so the next open shows the record as no
            // longer new; the model already loaded for this view keeps its current isnew value,
            // which showBriefIntroduction still reads.
            DB.execute(DBRoute.of("ISCB"), "UPDATE T_ISC_SOLUTION_CENTER SET FISNEW = '0' WHERE FID = ?", new Object[]{id});
        }
        String keyWords = D.s(getKeyWords());
        if (keyWords != null && keyWords.contains(FREEMARK_TEXT)) {
            // The image base URL swaps localhost for the machine's network address, so a browser
            // on another host can still load freemark.png from the solution_images folder.
            final String url = UrlService.getDomainContextUrl().replace("localhost", NetUtil.getLocalAddress()) + "/kingdee/isc/solution_images/";

            getModel().setValue("freemark", url + "freemark.png");
            getView().setVisible(Boolean.TRUE, "flex_freemark");
            getView().setVisible(Boolean.FALSE, "flex_freemark1");
        } else {
            // Both badge panels are hidden when the keywords lack the marker or are empty.
            getView().setVisible(Boolean.FALSE, "flex_freemark", "flex_freemark1");
        }

        //已保存的方案：设置"点赞"颜色、点赞数及反馈按钮标题

        if (id != 0) {
            // Colors the like button and fills the like count from the cloud; failures there
            // surface only as tip notifications, so binding continues.
            setEnjoyColor(id);
            DynamicUpdateMetadataUtil.updateMetadata(getView(), "title", ResManager.loadKDString("意见反馈", "SolutionCenterFormPlugin_0", "isc-iscb-platform-formplugin", new Object[0]), "feedback");
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);

        // Each branch below handles one operate key and returns, so at most one action runs per
        // operation; any exception thrown inside is turned into a tip notification by the catch at
        // the end.
        String operateKey = args.getOperateKey();

        try {
            if ("deploy".equals(operateKey)) {
                List<Object> pkIds = args.getOperationResult().getSuccessPkIds();
                // Deployment starts only when the framework reports at least one successfully
                // operated pk.
                if (!pkIds.isEmpty()) {

                    // Deployment stops here when the solution is not preset and the environment is
                    // production; the helper has already shown the error.
                    if (notPresetAndProcEnv()) return;

                    // A status of Z asks the user to confirm first; a Yes answer continues the
                    // deployment in confirmCallBack under the id warnDownSolution.
                    if ("Z".equals(getModel().getValue("status"))) {
                        warnDownSolution();
                        return;
                    }

                    DeployUtil.deploy(getView(), this, D.l(getModel().getValue("id")));
                }
                return;
            }
            if ("show_main_diff".equals(operateKey)) {
                showMainDiff();
                return;
            }
            if ("show_ref_diff".equals(operateKey)) {
                showRefDiff();
                return;
            }
            if ("update_solution_detail".equals(operateKey)) {
                updateSolutionDetail();
                return;
            }
            if ("view_resources".equals(operateKey)) {
                FormShowParameter param = new FormShowParameter();
                // Opens the resource center in a new main tab, filtered by the solution number and
                // titled with the solution name.
                param.setCaption(String.format(ResManager.loadKDString("解决方案(%s)-资源明细", "SolutionCenterFormPlugin_23", "isc-iscb-platform-formplugin", new Object[0]), getModel().getValue("name")));
                param.setFormId("isc_resouce_center");

                param.setCustomParam("solution_number", getModel().getValue("number"));

                param.getOpenStyle().setShowType(ShowType.MainNewTabPage);

                getView().showForm(param);
                return;
            }
            //点赞
            if ("enjoy".equals(operateKey)) {   //enjoy
                // The like toggle is sent only when the app info check passes.
                if (PublicResourceUtil.checkAppInfo())
                    uploadEnjoy(operateKey);
                return;
            }

            if ("feedback".equals(operateKey)) {
                long id = D.l(getModel().getValue("id"));

                // The feedback form opens only when both the app info check and the cloud API
                // check for this solution pass; its result comes back to closedCallBack under the
                // action id solution_feedback.
                if (PublicResourceUtil.checkAppInfo() && SolutionSyncCloudUtil.checkCloudApi(id)) {
                    Map<String, Object> param = new HashMap<String, Object>();
                    param.put("id", id);
                    FormOpener.showForm(this, "isc_solution_feedback", "", param, "solution_feedback");
                }
                return;
            }

            if ("deploy_by_select".equals(operateKey)) {

                int[] selectRows = getSelectRows();
                if (selectRows == null) return;

                // A cap on selective deploys: selecting 21 rows gives a tip and nothing is
                // deployed, while 20 rows go through.
                if (selectRows.length > 20) {
                    getView().showTipNotification(ResManager.loadKDString("最多只能选择20条主资源进行部署", "SolutionCenterFormPlugin_27", "isc-iscb-platform-formplugin", new Object[0]), 1500);
                    return;
                }

                if (notPresetAndProcEnv()) return;

                if ("Z".equals(getModel().getValue("status"))) {
                    // Same delisted check as the full deploy, but under the callback id
                    // warnDownSolutionBySelect, so confirmCallBack routes it to deployBySelect.
                    ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("warnDownSolutionBySelect", this);
                    this.getView().showConfirm(ResManager.loadKDString("当前方案在云端管理平台已下架，是否继续部署？", "SolutionCenterFormPlugin_2", "isc-iscb-platform-formplugin", new Object[0])
                            , MessageBoxOptions.YesNo, confirmCallBacks);
                    return;
                }

                deployBySelect();


            }
        } catch (Exception e) {
            // Both the update-detail errors (KDBizException) and the cloud call errors end up here
            // as one tip notification carrying the cascaded message text.
            CloudApplyInfoTipsUtil.replaceCloudMessagePrompt(StringUtil.getCascadeMessage(e));
            getView().showTipNotification(StringUtil.getCascadeMessage(e));

        }
    }

    /**
     * Returns null after showing a tip when no row of the main resource grid is selected; callers
     * treat null as stop.
     */
    private int[] getSelectRows() {
        EntryGrid entryGrid = getView().getControl("main_resources");
        int[] selectRows = entryGrid.getSelectRows();
        if (selectRows.length < 1) {
            getView().showTipNotification(ResManager.loadKDString("请至少选择一个主资源进行部署。", "SolutionCenterFormPlugin_35", "isc-iscb-platform-formplugin", new Object[0]), 1500);
            return null;
        }
        return selectRows;
    }

    private void warnDownSolution() {
        ConfirmCallBackListener confirmCallBacks = new ConfirmCallBackListener("warnDownSolution", this);
        this.getView().showConfirm(ResManager.loadKDString("当前方案在云端管理平台已下架，是否继续部署？", "SolutionCenterFormPlugin_2", "isc-iscb-platform-formplugin", new Object[0])
                , MessageBoxOptions.YesNo, confirmCallBacks);
    }

    /**
     * Returns true, after showing the error, only when the ispreset check fails and SystemContext
     * reports a production environment; both deploy paths abort on true.
     */
    private boolean notPresetAndProcEnv() {
        if (!D.x(getModel().getValue("ispreset")) && SystemContext.isProcEnv()) {
            getView().showErrorNotification(ResManager.loadKDString("该方案不是预置方案，正式环境不可部署，请先将该方案于测试环境验证通过后，导入至正式环境使用", "SolutionCenterFormPlugin_1", "isc-iscb-platform-formplugin", new Object[0]));
            return true;
        }
        return false;
    }

    private void deployBySelect() {

        // The selection is read again here, so a call from confirmCallBack uses whatever rows are
        // selected when the user answers the prompt.
        int[] selectRows = getSelectRows();
        if (selectRows == null) return;

        String solutionNumber = D.s(getModel().getValue("number"));
        // The set removes dependencies shared by several selected main resources while keeping the
        // order they were first found in; the main list gets one entry per selected row.
        Set<DynamicObject> deployRefEntryList = new LinkedHashSet<>();

        List<DynamicObject> deployMainEntryList = new ArrayList<>(30);

        DeployResourceFromSolution deploys = new DeployResourceFromSolution(solutionNumber);
        for (int row : selectRows) {

            DynamicObject entry = getModel().getEntryRowEntity("main_resources", row);
            long entryId = D.l(entry.getPkValue());
            List<DynamicObject> dependentEntry = deploys.loadDependencies(entryId);

            deployRefEntryList.addAll(dependentEntry);

            deployMainEntryList.add(deploys.loadMain(entryId));

        }
        // The de-duplicated set is copied into a fixed-size list, the form
        // DeployUtil.deployBySelect takes, together with the main entries.
        DynamicObject[] refArray = new DynamicObject[deployRefEntryList.size()];
        List<DynamicObject> reflist = Arrays.asList(deployRefEntryList.toArray(refArray));
        DeployUtil.deployBySelect(getView(), this, D.l(getModel().getValue("id")), deployMainEntryList, reflist);

    }

    /**
     * Toggles the current user's like: if the cloud says the user already liked the solution,
     * false is sent and the button turns grey (#999); otherwise true is sent and it turns red.
     */
    @SuppressWarnings("unchecked")
    public void uploadEnjoy(String operateKey) {
        Map<String, Object> params = new HashMap<String, Object>();
        Map<String, Object> colorMap = new HashMap<>();
        long solutionId = D.l(getModel().getValue("id"));
        try {

            boolean alreadyEnjoyed = getCurrentUserEnjoy(solutionId);
            colorMap.put("fc", alreadyEnjoyed ? "#999" : "red");
            params.put(operateKey, !alreadyEnjoyed);
            params.put("enjoyId", RequestContext.get().getCurrUserId());
            params.put("enjoyName", RequestContext.get().getUserName());

            // The cloud reply's data value becomes the new text of the enjoy_num label, and
            // is_enjoy in the model is set to the toggled state.
            Map<String, Object> enjoyCount = SolutionSyncCloudUtil.uploadSolutionEnjoy(solutionId, params);
            updateEnjoyCount("enjoy_num", enjoyCount.get("data"));
            getView().getModel().setValue("is_enjoy", !alreadyEnjoyed);
        } catch (Throwable t) {
            // Errors whose message contains the cloud's delisted or not-found phrases get a
            // specific tip; all other errors show the cascaded message instead.
            if (String.valueOf(t.getMessage()).contains("解决方案在云端已下架") || String.valueOf(t.getMessage()).contains("解决方案在云端不存在")) {
                getView().showTipNotification(ResManager.loadKDString("当前方案云端不存在或已下架，无法点赞。", "SolutionCenterFormPlugin_7", "isc-iscb-platform-formplugin", new Object[0]));
            } else {
                CloudApplyInfoTipsUtil.replaceCloudMessagePrompt(StringUtil.getCascadeMessage(t));
                getView().showTipNotification(StringUtil.getCascadeMessage(t));
            }
            // On failure the method returns before recoloring, so the button keeps its previous
            // color.
            return;
        }
        // The recolor is applied only after the cloud upload succeeded.
        getView().updateControlMetadata(operateKey, colorMap);
    }


    /**
     * Used while binding: red marks a solution the current user already liked, grey one not yet
     * liked, and then the total count is fetched.
     */
    private void setEnjoyColor(long solutionId) {
        try {
            boolean alreadyEnjoyed = getCurrentUserEnjoy(solutionId);
            if (alreadyEnjoyed) {
                DynamicUpdateMetadataUtil.updateMetadata(getView(), "fc", "red", "enjoy");
            } else {
                DynamicUpdateMetadataUtil.updateMetadata(getView(), "fc", "#999", "enjoy");

            }
            // Any failure in the count lookup is handled inside setEnjoyCount, so it never reaches
            // the catch below.
            setEnjoyCount(solutionId);
        } catch (Throwable t) {
            if (String.valueOf(t.getMessage()).contains("解决方案在云端已下架") || String.valueOf(t.getMessage()).contains("解决方案在云端不存在")) {
                getView().showTipNotification(ResManager.loadKDString("当前方案云端不存在或已下架，无法获取方案总点赞量以及进行反馈等操作。", "SolutionCenterFormPlugin_8", "isc-iscb-platform-formplugin", new Object[0]));
            } else {
                String message = StringUtil.getCascadeMessage(t);
                CloudApplyInfoTipsUtil.replaceCloudMessagePrompt(message);
                getView().showTipNotification(message);
            }

        }
    }

    /**
     * Fetches the total like count only when the app info check passes; otherwise the label keeps
     * its bound value.
     */
    private void setEnjoyCount(long solutionId) {
        try {
            if (PublicResourceUtil.checkAppInfo()) {
                Map<String, Object> enjoyCount = SolutionSyncCloudUtil.getEnjoyCount(solutionId);
                updateEnjoyCount("enjoy_num", enjoyCount.get("data"));
            }
        } catch (Throwable t) {
            getView().showTipNotification(StringUtil.getCascadeMessage(t));
        }

    }

    /**
     * Writes the D.s form of the given data into the label control with the given key.
     */
    private void updateEnjoyCount(String labelKey, Object data) {
        Label label = getView().getControl(labelKey);
        label.setText(D.s(data));
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt) {
        super.closedCallBack(evt);

        Object returnData = evt.getReturnData();
        // The success notice appears only when the feedback form returned a map whose
        // submitSuccess value passes the D.x check.
        if ("solution_feedback".equals(evt.getActionId()) && returnData instanceof Map && D.x(((Map) returnData).get("submitSuccess"))) {
            getView().showSuccessNotification(ResManager.loadKDString("提交成功，感谢您对集成云产品的支持", "SolutionCenterFormPlugin_9", "isc-iscb-platform-formplugin", new Object[0]));
        }
        if ("importschema".equals(evt.getActionId()) && returnData instanceof Map) {
            Map<String, Object> params = (Map<String, Object>) returnData;
            // After an import that reports progress, the solution named by the returned id is
            // reloaded and its deploy history saved.
            if (D.x(params.get("progress"))) {
                SolutionUtil.saveDeployHistory(BusinessDataServiceHelper.loadSingle(D.s(params.get("id")), "isc_solution_center"));
            }
        }
    }

    @Override
    public void confirmCallBack(MessageBoxClosedEvent evt) {
        // 如果用户点击的是 "是"，则执行部署
        if (evt.getResult() == MessageBoxResult.Yes) {
            if ("warnDownSolution".equals(evt.getCallBackId())) {
                DeployUtil.deploy(getView(), this, D.l(getModel().getValue("id")));
            } else if ("warnDownSolutionBySelect".equals(evt.getCallBackId())) {
                deployBySelect();
            }
        }
    }

    /**
     * Replaces the local solution with the cloud copy: the cloud is queried by id, and anything
     * but exactly one result throws, for example an empty list or two matches.
     */
    private void updateSolutionDetail() {


        Map<String, Object> params = prepareParams();
        List<Map<String, Object>> list = PublicResourceUtil.queryListByGet("kapi/v2/kdec/iscb/isc_solution_center/load_solution", params);
        if (CollectionUtils.isEmpty(list)) {
            throw new KDBizException(String.format(ResManager.loadKDString("根据条件%s未能获取解决方案详情，无法下载资源列表。", "SolutionCenterFormPlugin_24", "isc-iscb-platform-formplugin", new Object[0]), params));
        }
        if (list.size() > 1) {
            throw new KDBizException(String.format(ResManager.loadKDString("根据条件%s获取到多个解决方案详情，请检查过滤条件是否正确。", "SolutionCenterFormPlugin_25", "isc-iscb-platform-formplugin", new Object[0]), params));
        }
        Map<String, Object> solution = list.get(0);
        //格式化下云端下来的map，移除一些非转换直接的字段
        SolutionResourceUtil.removeUnnecessaryFields(solution);

        DynamicObject object = DynamicObjectUtil.map2Object("isc_solution_center_m", solution);

        // A cloud copy with no main resources is never saved, so the local record stays unchanged.
        if (object.getDynamicObjectCollection("main_resources").isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("该方案云端资源列表为空不支持下载，请查阅详细信息并咨询对应项目组获取支持。", "SolutionCenterFormPlugin_13", "isc-iscb-platform-formplugin", new Object[0]));
            return;
        }

        ConnectorUtil.save(object);
        // The refresh reloads the form, so the view shows the saved cloud data.
        getView().invokeOperation("refresh");
        getView().showSuccessNotification(ResManager.loadKDString("更新成功", "SolutionCenterFormPlugin_14", "isc-iscb-platform-formplugin", new Object[0]));
    }

    private Map<String, Object> prepareParams() {
        // Only the record id is sent as the query condition; the same map is printed into the
        // error messages above.
        Map<String, Object> params = new LinkedHashMap<String, Object>(2);
        params.put("id", getModel().getValue("id"));
        return params;
    }

    private void showMainDiff() {
        // Needs exactly one selected row; none or several selected rows give -1 and a tip.
        int row = getSelectedRow("main_resources");
        if (row == -1) {
            getView().showTipNotification(ResManager.loadKDString("请选择一行主资源与其历史版本比较。", "SolutionCenterFormPlugin_15", "isc-iscb-platform-formplugin", new Object[0]), 1500);
            return;
        }
        DynamicObject entry = getModel().getEntryRowEntity("main_resources", row);

        String content = D.s(entry.get("main_res_content_tag"));
        // The entry's stored content is parsed from JSON and shown as the resource side of the
        // comparison.
        @SuppressWarnings("unchecked") Map<String, Object> res = (Map<String, Object>) Json.toObject(content);
        DynamicObject type = entry.getDynamicObject("main_res_type");
        String entity = D.s(type.getPkValue());
        String pk = (String) entry.get("main_res_pk");
        // The comparison runs only when a local record with this pk exists in the resource's
        // entity type, which is the type's primary key; otherwise a tip says it cannot be
        // compared.
        if (QueryServiceHelper.exists(entity, pk)) {
            DynamicObject object = BusinessDataServiceHelper.loadSingle(pk, entity);
            Map<String, Object> local = DynamicObjectUtil.object2Map(object);
            // The $-prefixed keys tag the local map with its id, entity name and whether it is a
            // referenced resource; the ref version below sets $isref to true.
            local.put("$id", pk);
            local.put("$entityname", entity);
            local.put("$isref", false);
            FormOpener.showDiffComp(this, entity, local, ResManager.loadKDString("本地内容", "SolutionCenterFormPlugin_16", "isc-iscb-platform-formplugin", new Object[0]), res, ResManager.loadKDString("资源内容", "SolutionCenterFormPlugin_17", "isc-iscb-platform-formplugin", new Object[0]));
        } else {
            getView().showTipNotification(ResManager.loadKDString("本地资源不存在，不支持比较。", "SolutionCenterFormPlugin_18", "isc-iscb-platform-formplugin", new Object[0]));
        }
    }

    /**
     * Same flow as showMainDiff, but it reads the ref_resources grid and its ref_res_* fields.
     */
    private void showRefDiff() {
        int row = getSelectedRow("ref_resources");
        if (row == -1) {
            getView().showTipNotification(ResManager.loadKDString("请选择一行引用资源与其历史版本比较。", "SolutionCenterFormPlugin_19", "isc-iscb-platform-formplugin", new Object[0]), 1500);
            return;
        }
        DynamicObject entry = getModel().getEntryRowEntity("ref_resources", row);
        String content = D.s(entry.get("ref_res_content_tag"));
        @SuppressWarnings("unchecked") Map<String, Object> res = (Map<String, Object>) Json.toObject(content);
        DynamicObject type = entry.getDynamicObject("ref_res_type");
        String entity = D.s(type.getPkValue());
        String pk = (String) entry.get("ref_res_pk");
        if (QueryServiceHelper.exists(entity, pk)) {
            DynamicObject object = BusinessDataServiceHelper.loadSingle(pk, entity);
            Map<String, Object> local = DynamicObjectUtil.object2Map(object);
            local.put("$id", pk);
            local.put("$entityname", entity);
            local.put("$isref", true);
            FormOpener.showDiffComp(this, entity, local, ResManager.loadKDString("本地内容", "SolutionCenterFormPlugin_16", "isc-iscb-platform-formplugin", new Object[0]), res, ResManager.loadKDString("资源内容", "SolutionCenterFormPlugin_17", "isc-iscb-platform-formplugin", new Object[0]));
        } else {
            getView().showTipNotification(ResManager.loadKDString("本地资源不存在，不支持比较。", "SolutionCenterFormPlugin_18", "isc-iscb-platform-formplugin", new Object[0]));
        }
    }

    /**
     * Returns the single selected row index, or -1 when zero or more than one row is selected; for
     * example, selecting rows 2 and 5 gives -1.
     */
    private int getSelectedRow(String entry) {
        EntryGrid entryGrid = getView().getControl(entry);
        int[] rows = entryGrid.getSelectRows();
        if (rows.length != 1) {
            return -1;
        }
        return rows[0];
    }

    @Override
    public void afterBindData(EventObject e) {

        OperationStatus status = getView().getFormShowParameter().getStatus();

        // Editing and new records get the editable rich-text detail, seeded from detail_tag; the
        // VIEW branch shows the read-only panels; any other status leaves visibility unchanged.
        if (OperationStatus.EDIT == status || OperationStatus.ADDNEW == status) {

            getView().setVisible(Boolean.FALSE, BRIEF_PANEL, HTML_DETAIL);
            getView().setVisible(Boolean.TRUE, RICHTEXT_DETAIL);
            RichTextEditor editor = getView().getControl(RICHTEXT_DETAIL);
            editor.setText(D.s(getModel().getValue("detail_tag")));

        } else if (OperationStatus.VIEW == status) {

            showBriefIntroduction();
            getView().setVisible(Boolean.FALSE, RICHTEXT_DETAIL);
            getView().setVisible(Boolean.TRUE, BRIEF_PANEL, HTML_DETAIL);

        }
    }

    private void showBriefIntroduction() {
        Html html = getView().getControl(HTML_DETAIL);
        String detail = D.s(getModel().getValue("detail_tag"));
        // Falls back to the detail field when detail_tag yields null.
        if (detail == null) {
            detail = D.s(getModel().getValue("detail"));
        }
        html.setConent(detail);
        getView().updateView(RICHTEXT_DETAIL);

        Label nameLabel = getView().getControl(LABEL_NAME);
        nameLabel.setText(D.s(getModel().getValue("name")));

        // The new label reads the isnew value already in the model, so a record opened while
        // flagged still shows the new label even though beforeBindData has just cleared the flag
        // in the table.
        if (D.x(getModel().getValue("isnew"))) {
            Label newLabel = getView().getControl(LABEL_NEW);
            newLabel.setText(ResManager.loadKDString("新", "SolutionCenterFormPlugin_20", "isc-iscb-platform-formplugin", new Object[0]));
            getView().setVisible(Boolean.TRUE, LABEL_NEW);
        } else {
            getView().setVisible(Boolean.FALSE, LABEL_NEW);
        }
        Label keywordsLabel = getView().getControl(LABEL_KEY_WORDS);
        // Keywords are shown joined by the Chinese enumeration comma produced by getKeyWords.
        keywordsLabel.setText(String.format(ResManager.loadKDString("关键字：%s", "SolutionCenterFormPlugin_26", "isc-iscb-platform-formplugin", new Object[0]), getKeyWords()));

    }

    /**
     * Splits the comma-separated keywords and rejoins them with 、; pieces whose D.s result is null
     * are dropped, so the separators stay between kept pieces only, for example, a and b give a、b;
     * a null keyword value gives an empty string.
     */
    private Object getKeyWords() {
        String key_words = D.s(getModel().getValue(KEY_WORDS));
        if (key_words == null) return "";

        StringBuilder sb = new StringBuilder();

        String[] split = StringUtil.split(key_words, ',');

        for (String s : split) {
            if (D.s(s) != null) {
                if (sb.length() > 0) {
                    sb.append('、');
                }
                sb.append(s);
            }
        }
        return sb.toString();

    }


    @SuppressWarnings("unchecked")
    private boolean getCurrentUserEnjoy(long solutionId) {

        // Without valid app info the cloud is not asked and the user counts as not having liked,
        // which makes the button grey.
        if (PublicResourceUtil.checkAppInfo()) {

            return SolutionSyncCloudUtil.getCurrentUserEnjoy(solutionId);
        }
        return false;

    }
}
