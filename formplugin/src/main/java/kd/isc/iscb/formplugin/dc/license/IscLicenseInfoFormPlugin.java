/*
 * Builds and refreshes a license summary form from the tenant license info returned by
 * IscLicenseUtil. showLicenseList fills the header fields, adds one entry row per license group of
 * each distinct account, colours the enabled-count column by expiry, and appends a total row. The
 * five int fields hold the running totals; they are reset at the start of each rebuild and read
 * when the total row is added. Operations either rebuild the list, start or reopen the white-list
 * job, or open related forms. Clicking a connection count opens a detail form with parameters
 * gathered from every row.
 */
package kd.isc.iscb.formplugin.dc.license;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.report.CellStyle;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BillListHyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickEvent;
import kd.bos.form.events.HyperLinkClickListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.platform.core.job.JobEngine;
import kd.isc.iscb.platform.core.job.JobInfo;
import kd.isc.iscb.platform.core.license.IscLicenseUtil;
import kd.isc.iscb.platform.core.license.UpdateCloudWhiteListJob;
import kd.isc.iscb.platform.core.license.n.AccountInfo;
import kd.isc.iscb.platform.core.license.n.GroupCategory;
import kd.isc.iscb.platform.core.license.n.GroupInfo;
import kd.isc.iscb.platform.core.license.n.TenantInfo;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.StringUtil;

public class IscLicenseInfoFormPlugin extends AbstractFormPlugin implements HyperLinkClickListener {

    private static final String RED = "red";
    private static final String GREEN = "green";
    private static final String FREE_COUNT = "free_count";
    private static final String DISABLED_COUNT = "disabled_count";
    private static final String ENABLED_COUNT = "enabled_count";
    private static final String CONNECTION_COUNT = "connection_count";
    private static final String LICENSE_USED_COUNT = "license_used_count";
    private static final String ACCOUNT_NAME = "account_name";
    private static final String ACCOUNT_ID = "account_id";
    private static final String LICENSE_CATAGORY = "license_catagory";
    private static final String LICENSE_USED_COUNT_SUB = "license_used_count_sub";
    private static final String FREE_COUNT_SUB = "free_count_sub";
    private static final String DISABLED_COUNT_SUB = "disabled_count_sub";
    private static final String ENABLED_COUNT_SUB = "enabled_count_sub";
    private static final String CONNECTION_COUNT_SUB = "connection_count_sub";

    private static final String ENTRY_ENTITY = "entryentity";

    /**
     * Running totals across all group rows of one rebuild. setEntryValues adds to them and
     * addTotalEntry writes them into the last row.
     */
    private int connection_count;
    private int enabled_count;
    private int disabled_count;
    private int free_count;
    private int license_used_count;

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        showLicenseList();
    }

    /**
     * Rebuilds the entry grid and header fields. The totals must be zeroed here because refresh
     * calls this again on the same plugin instance, and the old sums would otherwise carry over
     * into the new total row.
     */
    private void showLicenseList() {
        getModel().deleteEntryData(ENTRY_ENTITY);
        //重新统计合计
        connection_count = 0;
        enabled_count = 0;
        disabled_count = 0;
        free_count = 0;
        license_used_count = 0;
        DynamicObjectCollection entries = getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY_ENTITY);
        TenantInfo tenantLicenseInfo = IscLicenseUtil.getTenantLicenseInfo();
        showBaseInfo(tenantLicenseInfo);
        boolean flag = true;
        AccountInfo licenseInfo;
        Map<String, AccountInfo> accounts = tenantLicenseInfo.getAccounts();
        // Per-account subtotals. They are reset to zero for each account and increased by
        // setEntryValues.
        HashMap<String, Integer> coutnMap = new HashMap<>();
        List<String> treeNodeFilterList = new ArrayList<>(accounts.size());
        for (String key : accounts.keySet()) {
            licenseInfo = accounts.get(key);
            String accountId = licenseInfo.getAccountId();
            // The same account id can sit under more than one map key. Only its first occurrence
            // produces rows, so its groups are not listed or counted twice.
            if (treeNodeFilterList.contains(accountId)) {
                continue;
            }
            treeNodeFilterList.add(accountId);
            Map<GroupCategory, GroupInfo> groups = licenseInfo.getGroups();
            coutnMap.put(CONNECTION_COUNT_SUB, 0);
            coutnMap.put(ENABLED_COUNT_SUB, 0);
            coutnMap.put(DISABLED_COUNT_SUB, 0);
            coutnMap.put(FREE_COUNT_SUB, 0);
            coutnMap.put(LICENSE_USED_COUNT_SUB, 0);
            for (Map.Entry entry : groups.entrySet()) {
                GroupInfo value = (GroupInfo) entry.getValue();
                // flag is shared by all accounts, so only the very first group row overall takes
                // this branch. That row is grid row 0, which is the index passed to
                // setRowBackcolor.
                if (flag) {
                    DynamicObject object = entries.addNew();
                    setEntryValues(value, object, coutnMap);
                    EntryGrid grid = getView().getControl(ENTRY_ENTITY);
                    grid.setRowBackcolor("#eff3fd", new int[]{0});
                    flag = false;
                    continue;
                }
                DynamicObject row = entries.addNew();
                setEntryValues(value, row, coutnMap);
            }
        }
        String expiredDate = tenantLicenseInfo.getExpiredDate();
        // Order matters. Names are merged and colours set before the total row is added, so the
        // total's name is never blanked. addTotalEntry then sets the style for the last row
        // itself.
        mergeEntry(entries);
        setFontColor(entries, expiredDate);

        //合计行
        addTotalEntry(tenantLicenseInfo, entries);
        getView().updateView(ENTRY_ENTITY);
        //许可数为0 报警
        if (tenantLicenseInfo.getTotalLicenseCount() == 0) {
            getView().showTipNotification(getZeroLicenseTips());
        }

    }

    /**
     * 合并账号名称列
     */
    private void mergeEntry(DynamicObjectCollection entries) {
        List<String> accountNameList = new ArrayList<>(entries.size());
        for (DynamicObject entry : entries) {
            String string = entry.getString(ACCOUNT_NAME);
            if (!StringUtil.isEmpty(string) && accountNameList.contains(string)) {
                entry.set(ACCOUNT_NAME, "");
            } else {
                accountNameList.add(string);
            }
        }
    }


    /**
     * 添加合计行
     */
    private void addTotalEntry(TenantInfo tenantLicenseInfo, DynamicObjectCollection entries) {
        DynamicObject totalEntry = entries.addNew();
        totalEntry.set(ACCOUNT_NAME, ResManager.loadKDString("合计", "IscLicenseInfoFormPlugin_15", "isc-iscb-platform-formplugin"));
        totalEntry.set(LICENSE_USED_COUNT, license_used_count);
        totalEntry.set(CONNECTION_COUNT, connection_count);
        totalEntry.set(ENABLED_COUNT, enabled_count);
        totalEntry.set(DISABLED_COUNT, disabled_count);
        totalEntry.set(FREE_COUNT, free_count);
        List<CellStyle> styles = new ArrayList<>();
        long daysBetween = getDaysBetween(tenantLicenseInfo.getExpiredDate());
        CellStyle cellStyle = new CellStyle();
        // After addNew, the new total row is at index size minus 1.
        cellStyle.setRow(entries.size() - 1);
        cellStyle.setFieldKey(ENABLED_COUNT);
        if (daysBetween >= 0) {
            cellStyle.setForeColor(GREEN);
        } else {
            cellStyle.setForeColor(RED);
        }
        styles.add(cellStyle);
        EntryGrid grid = getView().getControl(ENTRY_ENTITY);
        grid.setCellStyle(styles);
    }

    /**
     * Copies one group's counts into a row and adds them to the running totals and to the subtotal
     * map. The map must already hold the five _SUB keys, or get would return null and unboxing
     * would fail.
     */
    private void setEntryValues(GroupInfo groupInfo, DynamicObject row, HashMap<String, Integer> coutnMap) {
        String category = getCatagoryName(groupInfo);
        String accountIdStr = groupInfo.getAccount().getAccountId();
        row.set(ACCOUNT_ID, accountIdStr);
        row.set(ACCOUNT_NAME, groupInfo.getAccount().getAccountName());
        row.set(LICENSE_CATAGORY, category);
        int usedCount = groupInfo.getUsedLicenseCount();
        int connectionCount = groupInfo.getConnectionCount();
        int withCount = groupInfo.getWithLicenseConnectionCount();
        int withoutCount = groupInfo.getWithoutLicenseConnectionCount();
        int freeCount = groupInfo.getFreeConnectionCount();
        row.set(LICENSE_USED_COUNT, usedCount);
        row.set(CONNECTION_COUNT, connectionCount);
        row.set(ENABLED_COUNT, withCount);
        row.set(DISABLED_COUNT, withoutCount);
        row.set(FREE_COUNT, freeCount);
        license_used_count += usedCount;
        connection_count += connectionCount;
        enabled_count += withCount;
        disabled_count += withoutCount;
        free_count += freeCount;
        //小计
        coutnMap.put(CONNECTION_COUNT_SUB, coutnMap.get(CONNECTION_COUNT_SUB) + connectionCount);
        coutnMap.put(ENABLED_COUNT_SUB, coutnMap.get(ENABLED_COUNT_SUB) + withCount);
        coutnMap.put(DISABLED_COUNT_SUB, coutnMap.get(DISABLED_COUNT_SUB) + withoutCount);
        coutnMap.put(FREE_COUNT_SUB, coutnMap.get(FREE_COUNT_SUB) + freeCount);
        coutnMap.put(LICENSE_USED_COUNT_SUB, coutnMap.get(LICENSE_USED_COUNT_SUB) + usedCount);
    }

    private String getCatagoryName(GroupInfo groupInfo) {
        // The enum constant name is stored as the row's category. hyperLinkClick turns it back
        // into a GroupCategory with valueOf.
        return groupInfo.getCategory().name();
    }

    /**
     * 设置字段显示
     */
    private void showBaseInfo(TenantInfo licInfo) {
        getModel().setValue("group_number", licInfo.getGroupNumber());
        getModel().setValue("group_name", licInfo.getGroupName());
        getModel().setValue("price_mode", licInfo.getCalcType());
        // Shows "-" when D.s yields null for the file type.
        getModel().setValue("file_type", D.s(licInfo.getFileType()) == null
                ? "-" : licInfo.getFileType());
        getModel().setValue("domain", licInfo.getRegion());
        getModel().setValue("total_count", licInfo.getTotalLicenseCount());
        getModel().setValue("used_count", licInfo.getUsedLicenseCount());
        getModel().setValue("unused_count", licInfo.getUnusedLicenseCount());
        getModel().setValue("expired_date", licInfo.getExpiredDate());
        getModel().setValue("license_version", licInfo.getLicenseVersion());
        getModel().setValue("iscx_enabled_n", licInfo.iscxEnabled());
        // iscx_enabled_n is shown green when enabled and red otherwise.
        String color = licInfo.iscxEnabled() ? GREEN : RED;
        setFieldForeColor("iscx_enabled_n", color);
        // Shown as unused/total. For example, 3 unused of 10 gives "3/10".
        getModel().setValue("link_license", licInfo.getUnusedLicenseCount() + "/" + licInfo.getTotalLicenseCount());
        judgeLicense(licInfo.getExpiredDate());

    }

    /**
     * 设置字段颜色
     */
    private void setFieldForeColor(String field, String color) {
        HashMap<String, Object> fieldMap = new HashMap<>();
        fieldMap.put("fc", color);
        getView().updateControlMetadata(field, fieldMap);
    }

    /**
     * 判断许可到期情况并提示
     */
    public void judgeLicense(String expiredDate) {
        //处理日期格式不一样情况
        if (D.getDateFormat(expiredDate).equals("yyyy-MM-dd")) {
            // A date-only value is pushed to the end of that day, so the expiry day itself still
            // counts as valid. setFontColor and addTotalEntry pass the raw string without this
            // suffix.
            expiredDate += " 23:59:59";
        }
        long daysBetween = getDaysBetween(expiredDate);
        if (daysBetween <= 30) {
            if (daysBetween >= 0) {
                getView().showTipNotification(String.format(ResManager.loadKDString("您的许可还有%s天到期，请尽快续费。", "IscLicenseInfoFormPlugin_22",
                        "isc-iscb-platform-formplugin", new Object[0]), daysBetween));
            } else {
                getView().showErrorNotification(ResManager.loadKDString("您的许可已到期，已不能使用集成服务云，请及时购买。", "IscLicenseInfoFormPlugin_18", "isc-iscb-platform-formplugin", new Object[0]));
            }
        }
    }

    private long getDaysBetween(String expiredDate) {
        // Integer division truncates toward zero. Expiry 36 hours ahead gives 1, and expiry 12
        // hours in the past gives 0, which callers still treat as not expired.
        return (D.t(expiredDate).getTime() - System.currentTimeMillis()) / (1000 * 60 * 60 * 24);
    }

    /**
     * 设置字段颜色
     */
    private void setFontColor(DynamicObjectCollection entries, String expiredDate) {
        List<CellStyle> styles = new ArrayList<>(entries.size());
        long daysBetween = getDaysBetween(expiredDate);
        for (int i = 0; i < entries.size(); i++) {
            CellStyle cellStyle = new CellStyle();
            cellStyle.setRow(i);
            cellStyle.setFieldKey(ENABLED_COUNT);
            if (daysBetween >= 0) {
                cellStyle.setForeColor(GREEN);
            } else {
                cellStyle.setForeColor(RED);
            }
            styles.add(cellStyle);
        }
        EntryGrid grid = getView().getControl(ENTRY_ENTITY);
        grid.setCellStyle(styles);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        EntryGrid entryGrid = getView().getControl(ENTRY_ENTITY);
        entryGrid.addHyperClickListener(this);
        AbstractFormPlugin view = this;
        BillList billList = getView().getControl("billlistap");
        billList.addHyperClickListener(new HyperLinkClickListener() {
            @Override
            public void hyperLinkClick(HyperLinkClickEvent event) {
                event.getRowIndex();
                Object id = ((BillListHyperLinkClickEvent) event).getCurrentRow().getPrimaryKeyValue();
                FormOpener.openBillAddAppId(view, "isc_white_list", null, id, ShowType.Modal);
            }
        });
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt) {
        super.afterDoOperation(evt);
        String operationKey = evt.getOperateKey();
        if ("refresh".equals(operationKey)) {
            IscLicenseUtil.refreshCache();
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag and still rebuilds the list, without the full wait.
                Thread.currentThread().interrupt();
            }
            showLicenseList();
        } else if ("syn_license".equals(operationKey)) {
            IscLicenseUtil.refreshCache();
            getView().showSuccessNotification(ResManager.loadKDString("已发起同步平台许可数任务，请稍后刷新许可信息", "IscLicenseInfoFormPlugin_19", "isc-iscb-platform-formplugin"));
        } else if ("update_white_list".equals(operationKey)) {
            updateWhiteList();
        } else if ("view_more".equals(operationKey)) {
            FormOpener.openBillList(this, "isc_white_list", null, "");
        } else if ("view_res_license".equals(operationKey)) {
            FormOpener.showList(this, "isc_lic_resource", null);
        } else if ("res_license_detail".equals(operationKey)) {
            FormOpener.showTabForm(this, "isc_resource_license", null, null, null);
        }
    }

    /**
     * Only one job per owner id is started. If any job with this owner already exists, the first
     * one returned is reopened instead of starting a new one.
     */
    private void updateWhiteList() {
        UpdateCloudWhiteListJob updateJob = new UpdateCloudWhiteListJob(ResManager.loadKDString("更新云端白名单", "IscWhiteListListPlugin_0", "isc-iscb-platform-formplugin"), "update_white_list");
        List<JobInfo> jobs = JobEngine.getJobsWithOwnerId(updateJob.getOwnerId());
        if (jobs.isEmpty()) {
            FormOpener.startJob(this, updateJob, "update_white_list");
        } else {
            FormOpener.reopenJob(this, jobs.get(0).getId(), updateJob.getTitle(), "update_white_list");
        }
    }

    @Override
    public void hyperLinkClick(HyperLinkClickEvent evt) {
        if (CONNECTION_COUNT.equals(evt.getFieldName()) && evt.getRowIndex() >= 0) {
            DynamicObjectCollection collection = getModel().getDataEntity(true).getDynamicObjectCollection(ENTRY_ENTITY);
            String acId = collection.get(evt.getRowIndex()).getString(ACCOUNT_ID);
            String licenseCatagory = collection.get(evt.getRowIndex()).getString(LICENSE_CATAGORY);
            Map<String, Object> params = new HashMap<>();
            StringBuilder catagorysb = new StringBuilder(collection.size());
            StringBuilder accountsb = new StringBuilder(collection.size());
            for (DynamicObject doc : collection) {
                String accountId = doc.getString(ACCOUNT_ID);
                String catagory = doc.getString(LICENSE_CATAGORY);
                // Rows with no category are skipped, which covers the total row added by
                // addTotalEntry.
                if (StringUtil.isEmpty(catagory)) {
                    continue;
                }
                String cg = "";
                // A TOTAL category is passed on as BIZ_OTHER. Any other value must be a
                // GroupCategory constant name, or valueOf throws IllegalArgumentException.
                if (catagory.equals("TOTAL")){
                    cg = GroupCategory.BIZ_OTHER.name();
                }else {
                    cg = GroupCategory.valueOf(catagory).name();
                }
                // Categories and account ids are collected as comma-terminated lists, for example
                // "A,B,". A value already in the list is skipped (an account id as a whole item).
                if (!catagorysb.toString().contains(cg)) {
                    catagorysb.append(cg).append(',');
                }
                if (!("," + accountsb).contains("," + accountId + ",")) {
                    accountsb.append(accountId).append(',');
                }
            }
            params.put("acId", acId);
            // The clicked row's own category is passed only when it is set and is not TOTAL.
            // Otherwise an empty string is sent.
            params.put("licenseCatagory",
                    (licenseCatagory != null && !licenseCatagory.equals("TOTAL"))
                            ? licenseCatagory : "");
            params.put("accountId", accountsb.toString());
            params.put("license_catagory", catagorysb.toString());
            FormOpener.showForm(this, "isc_license_schema",
                    ResManager.loadKDString("连接配置详情", "IscLicenseInfoFormPlugin_20", "isc-iscb-platform-formplugin"),
                    params, null
            );
        }
    }

    /**
     * Localized warning shown by showLicenseList when the tenant's total license count is zero.
     */
    private static String getZeroLicenseTips() {
        return ResManager.loadKDString("检测到平台返回的集成管理许可数量为0，请前往基础服务云-安全管理-许可管理-许可分配用户页面，" +
                        "先点击清除缓存后再点击同步许可，在页面许可分组明细确认有集成管理许可数量后，再点击集成管理-其他-许可信息页面的同步许可按钮",
                "IscLicenseInfoFormPlugin_21", "isc-iscb-platform-formplugin", new Object[0]);
    }

}
