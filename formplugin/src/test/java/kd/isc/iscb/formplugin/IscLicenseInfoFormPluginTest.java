/*
 * Checks the licence information form against a licence service that refuses, with three
 * connections and two accounts. It verifies the per-account connection grid and its total row, the
 * error and tip notifications, the red enabled cells, and the forms that hyperlinks and operations
 * open. Last, update_white_list must show the progress of a white-list job that is already running
 * rather than start another. Once no such job runs, it must start a new one.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.stub.HostView;
import kd.bos.stub.Store;
import kd.isc.iscb.platform.core.job.AbstractJob;
import kd.isc.iscb.platform.core.job.JobEngine;
import kd.isc.iscb.platform.core.license.IscLicenseUtil;

/** The licence information form, with the licence service that always refuses. */
public class IscLicenseInfoFormPluginTest {

    @Test
    public void showsTheRefusedLicenceAndTheConnectionsPerAccount() throws Exception {
        // The Store is cleared so that only the links saved here are counted.
        Store.clear();
        // Three links are saved. Each account's rows later show 2 BIZ_OTHER connections and 1 SELF
        // connection, three in all.
        for (String type : new String[]{"DB2", "ierp", "DB2"}) {
            DynamicObject cn = new DynamicObject("isc_database_link");
            cn.set("type", type);
            Store.save(cn);
        }
        // Two accounts are given as id:name@tenant pairs; the licence cache is refreshed after the
        // property is set.
        System.setProperty("bos.accounts", "a12:Main@tenant,a1:Test@tenant");
        try {
            IscLicenseUtil.refreshCache();
            HostView view = openForm("isc_license_info", null, OperationStatus.ADDNEW);
            List<?> rows = (List<?>) seen(view, "data", "entryentity");
            // Each account has a BIZ_OTHER row and a SELF row with a blank name. The total row
            // sums them: 3 connections x 2 accounts = 6, with 0 enabled, 4 disabled and 2 free.
            assertEquals(Arrays.asList("Main|BIZ_OTHER|2|0|2|0", "|SELF|1|0|0|1", "Test|BIZ_OTHER|2|0|2|0", "|SELF|1|0|0|1", "合计|null|6|0|4|2"),
                    Arrays.asList(row(rows, 0), row(rows, 1), row(rows, 2), row(rows, 3), row(rows, 4)));
            assertEquals("error: 您的许可已到期，已不能使用集成服务云，请及时购买。", seen(view, "notifications", 0));
            assertEquals(true, texts(view, "notifications").get(1).startsWith("tip: 检测到平台返回的集成管理许可数量为0"));
            // With the licence refused, every enabled count is red, the total row's included.
            assertEquals("red", seen(view, "controls", "iscx_enabled_n", "fc"));
            assertEquals("[0.enabled_count=red, 1.enabled_count=red, 2.enabled_count=red, 3.enabled_count=red, 4.enabled_count=red]",
                    seen(view, "controls", "entryentity", "cellStyle").toString());
            assertEquals("0/0", view.getModel().getValue("link_license"));

            // The SELF row of account a12 opens the schema form for that account and category. The
            // form also gets every account id and every category, each followed by a comma.
            view.clickHyperlink("entryentity", "connection_count", 1, null);
            FormShowParameter schema = shown(view).get(0);
            assertEquals("isc_license_schema", schema.getFormId());
            assertEquals("a12|SELF|a12,a1,|BIZ_OTHER,SELF,", schema.getCustomParam("acId") + "|" + schema.getCustomParam("licenseCatagory")
                    + "|" + schema.getCustomParam("accountId") + "|" + schema.getCustomParam("license_catagory"));
            view.clickHyperlink("billlistap", "number", 0, 77L);
            assertEquals(77L, ((BillShowParameter) shown(view).get(1)).getPkId());

            view.operate("syn_license");
            assertEquals("success: 已发起同步平台许可数任务，请稍后刷新许可信息", seen(view, "notifications", 2));
            // A link without a type raises the total by one per account, from 6 to 8, and is
            // counted as disabled.
            Store.save(new DynamicObject("isc_database_link"));
            view.operate("refresh");
            rows = (List<?>) seen(view, "data", "entryentity");
            assertEquals("合计|null|8|0|6|2", row(rows, rows.size() - 1));
            view.operate("view_more");
            view.operate("view_res_license");
            view.operate("res_license_detail");
            List<FormShowParameter> shown = shown(view);
            assertTrue(shown.get(2).toString().contains("billFormId=isc_white_list") && shown.get(3).toString().contains("billFormId=isc_lic_resource"));
            assertEquals("isc_resource_license", shown.get(4).getFormId());

            CountDownLatch release = new CountDownLatch(1);
            // The job is owned by update_white_list and blocks on the latch, so the operation
            // finds a run already in progress.
            long running = JobEngine.start(new AbstractJob("white list", "update_white_list") {
                @Override
                public void run() {
                    try {
                        release.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
            }).getId();
            // While the job runs, the operation shows its progress by its job id. The latch is
            // released only afterwards so the job can finish.
            view.operate("update_white_list");
            release.countDown();
            assertEquals(running, shown(view).get(5).getCustomParam("job_id"));
            // Polls until the engine lists no job with this owner.
            while (!JobEngine.getJobsWithOwnerId("update_white_list").isEmpty()) {
                Thread.sleep(10);
            }
            // With no such job running, the operation starts a new one, which gets the next id.
            view.operate("update_white_list");
            assertEquals("isc_job_progress", shown(view).get(6).getFormId());
            assertEquals(running + 1, shown(view).get(6).getCustomParam("job_id"));
        } finally {
            System.clearProperty("bos.accounts");
        }
    }

    /**
     * Joins one grid row's six fields with "|" as name, category, connections, enabled, disabled
     * and free. Absent values print as null, as in the total row's category.
     */
    private static String row(List<?> rows, int i) {
        Map<?, ?> r = (Map<?, ?>) rows.get(i);
        return r.get("account_name") + "|" + r.get("license_catagory") + "|" + r.get("connection_count") + "|" + r.get("enabled_count")
                + "|" + r.get("disabled_count") + "|" + r.get("free_count");
    }
}
