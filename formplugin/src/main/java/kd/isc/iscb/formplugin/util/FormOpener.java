package kd.isc.iscb.formplugin.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.isc.iscb.platform.core.job.AbstractJob;
import kd.isc.iscb.platform.core.job.JobEngine;
import kd.isc.iscb.util.misc.StringUtil;

/**
 * Opens forms, bills and lists from a plug-in. A callback id that is null or empty means no close
 * callback; with one, the plug-in's closedCallBack gets the opened form's returned data.
 */
public class FormOpener {

    public static final String APP_ID = "iscb";

    public static final String DIFF_FORM = "isc_diff_comp";

    public static final String JOB_FORM = "isc_job_progress";

    /** Starts the job in the job engine and shows its progress form. */
    public static void startJob(AbstractFormPlugin plugin, AbstractJob job, String callbackId) {
        reopenJob(plugin, JobEngine.start(job).getId(), job.getTitle(), callbackId);
    }

    /** Shows the progress form (custom parameter "job_id") of a job of the job engine. */
    public static void reopenJob(AbstractFormPlugin plugin, long jobId, String title, String callbackId) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("job_id", jobId);
        showForm(plugin, JOB_FORM, title, params, callbackId);
    }

    /** Shows a form as a modal dialog. */
    public static void showForm(AbstractFormPlugin plugin, String formId, String caption, Map<String, Object> params, String callbackId) {
        show(plugin, new FormShowParameter(), formId, caption, params, callbackId, ShowType.Modal);
    }

    /** Shows a form in a new tab of the main page. */
    public static void showTabForm(AbstractFormPlugin plugin, String formId, String caption, Map<String, Object> params, String callbackId) {
        show(plugin, new FormShowParameter(), formId, caption, params, callbackId, ShowType.MainNewTabPage);
    }

    /** Shows a stored bill, read-only, as a modal dialog. */
    public static void showView(AbstractFormPlugin plugin, String formId, Object pk, Map<String, Object> params) {
        show(plugin, bill(pk, OperationStatus.VIEW), formId, null, params, null, ShowType.Modal);
    }

    /** Shows a stored bill, read-only, in a new tab. */
    public static void showTabView(AbstractFormPlugin plugin, String formId, Object pk) {
        showTabViewWithParams(plugin, formId, pk, null);
    }

    public static void showTabViewWithParams(AbstractFormPlugin plugin, String formId, Object pk, Map<String, Object> params) {
        show(plugin, bill(pk, OperationStatus.VIEW), formId, null, params, null, ShowType.MainNewTabPage);
    }

    /** Shows the bill of the clicked list row in a new tab, instead of the list's own opening. */
    public static void showTabView(AbstractFormPlugin plugin, String formId, HyperLinkClickArgs args) {
        args.setCancel(true);
        Object pk = ((BillListHyperLinkClickEvent) args.getHyperLinkClickEvent()).getCurrentRow().getPrimaryKeyValue();
        showTabView(plugin, formId, pk);
    }

    /** Shows a bill of this app (caption null: the bill's own) by its key, in the given way. */
    public static void openBillAddAppId(AbstractFormPlugin plugin, String formId, String caption, Object pk, ShowType showType) {
        BillShowParameter param = bill(pk, OperationStatus.VIEW);
        param.setAppId(APP_ID);
        show(plugin, param, formId, caption, null, null, showType);
    }

    /** Shows the list of an entity, filtered (null: all rows), in a new tab. */
    public static void showList(AbstractFormPlugin plugin, String billFormId, QFilter filter) {
        openList(plugin, billFormId, filter, null, null);
    }

    /** Shows the list of an entity whose field refers to one of the rows the operation succeeded on. */
    public static void showList(AbstractFormPlugin plugin, String billFormId, String field, AfterDoOperationEventArgs e) {
        showListWithParam(plugin, billFormId, field, e, null);
    }

    public static void showListWithParam(AbstractFormPlugin plugin, String billFormId, String field, AfterDoOperationEventArgs e, Map<String, Object> params) {
        List<Object> ids = e.getOperationResult().getSuccessPkIds();
        openList(plugin, billFormId, new QFilter(field, "in", ids), params, null);
    }

    /** Shows the list of an entity of this app, filtered (null: all rows), with a close callback. */
    public static void openBillList(AbstractFormPlugin plugin, String billFormId, QFilter filter, String callbackId) {
        openList(plugin, billFormId, filter, null, callbackId);
    }

    /**
     * The key of the one row the operation succeeded on; with none or several rows a tip asks for
     * one row and null is returned.
     */
    public static Object getSelectedId(AbstractFormPlugin plugin, AfterDoOperationEventArgs e) {
        List<Object> ids = e.getOperationResult().getSuccessPkIds();
        if (ids.size() == 1) {
            return ids.get(0);
        }
        plugin.getView().showTipNotification(ids.isEmpty()
                ? ResManager.loadKDString("请选择一行。", "FormOpener_0", "isc-iscb-platform-formplugin")
                : ResManager.loadKDString("只能选择一行。", "FormOpener_1", "isc-iscb-platform-formplugin"));
        return null;
    }

    /** Shows an error: its messages, with its stack trace behind them. */
    public static void showErrorMessage(IFormView view, Throwable e) {
        view.showErrMessage(ShowStackTraceUtil.getErrorMsg(e), StringUtil.getCascadeMessage(e));
    }

    /** Shows two versions of an object of the entity side by side, each with its title. */
    public static void showDiffComp(AbstractFormPlugin plugin, String entity, Map<String, Object> left, String leftTitle,
                                    Map<String, Object> right, String rightTitle) {
        FormShowParameter param = new FormShowParameter();
        param.setCustomParam("entity", entity);
        param.setCustomParam("left", left);
        param.setCustomParam("left_title", leftTitle);
        param.setCustomParam("right", right);
        param.setCustomParam("right_title", rightTitle);
        show(plugin, param, DIFF_FORM, ResManager.loadKDString("差异比较", "FormOpener_2", "isc-iscb-platform-formplugin"), null, null, ShowType.MainNewTabPage);
    }

    private static void openList(AbstractFormPlugin plugin, String billFormId, QFilter filter, Map<String, Object> params, String callbackId) {
        ListShowParameter param = new ListShowParameter();
        param.setBillFormId(billFormId);
        param.setAppId(APP_ID);
        if (filter != null) {
            param.getListFilters().add(filter);
        }
        show(plugin, param, "bos_list", null, params, callbackId, ShowType.MainNewTabPage);
    }

    private static BillShowParameter bill(Object pk, OperationStatus status) {
        BillShowParameter param = new BillShowParameter();
        param.setPkId(pk);
        param.setStatus(status);
        return param;
    }

    private static void show(AbstractFormPlugin plugin, FormShowParameter param, String formId, String caption,
                             Map<String, Object> params, String callbackId, ShowType showType) {
        param.setFormId(formId);
        param.setCaption(caption);
        if (params != null) {
            param.setCustomParams(params);
        }
        param.getOpenStyle().setShowType(showType);
        if (!StringUtil.isEmpty(callbackId)) {
            param.setCloseCallBack(new CloseCallBack(plugin, callbackId));
        }
        plugin.getView().showForm(param);
    }
}
