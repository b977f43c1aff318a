/*
 * Runs one long scenario of the solution centre form against a SolutionCloudServer. The server's
 * URL, app id and secret are put into system properties. Solution 500 is stored both locally and
 * in the cloud; 600 only locally. The form is driven through the new-flag reset in
 * t_isc_solution_center, like, feedback, resource comparison, deploy, selective deploy, updates
 * from the cloud, close callbacks and a failed credential check. The finally block stops the
 * server and clears the properties. The static open helper is shared with other tests.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.db.tx.TX;
import kd.bos.form.MessageBoxResult;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.stub.HostView;
import kd.bos.stub.Store;
import kd.isc.iscb.formplugin.solution.SolutionCenterFormPlugin;
import kd.isc.iscb.platform.core.util.DynamicObjectUtil;
import kd.isc.iscb.stub.SolutionCloudServer;

/** The solution centre form, with the solution cloud stand-in. */
public class SolutionCenterFormPluginTest {

    @Test
    public void opensLikesDeploysComparesAndUpdatesFromTheCloud() throws Exception {
        Store.clear();
        // Its app id and secret match the properties set below; changing the secret property later
        // makes the credential check fail.
        SolutionCloudServer cloud = new SolutionCloudServer(0, "app", "secret");
        System.setProperty("isc.cloud.url", cloud.getUrl());
        System.setProperty("isc.cloud.app_id", "app");
        System.setProperty("isc.cloud.app_secret", "secret");
        // One connection serves the whole scenario for direct SQL on t_isc_solution_center.
        try (Connection cn = TX.getConnection("ISCB", false)) {
            // Creates or overwrites row 500 with fisnew '1', so the query after opening can show
            // the form reset it to '0'.
            cn.createStatement().execute("MERGE INTO t_isc_solution_center KEY(fid) VALUES (500, '1')");
            Map<String, Object> solution = solution(500L, "免费,订单");
            cloud.putSolution(solution);
            // The same map is served by the cloud and stored locally, converted by map2Object.
            Store.save(DynamicObjectUtil.map2Object("isc_solution_center", solution));
            Store.save(DynamicObjectUtil.map2Object("isc_solution_center", solution(600L, "订单")));

            HostView view = open("isc_solution_center", 500L, OperationStatus.VIEW);
            ResultSet rs = cn.createStatement().executeQuery("SELECT fisnew FROM t_isc_solution_center WHERE fid = 500");
            rs.next();
            assertEquals("0", rs.getString(1));
            assertTrue(((String) view.getModel().getValue("freemark")).endsWith("/kingdee/isc/solution_images/freemark.png"));
            assertEquals(true, seen(view, "visible", "flex_freemark"));
            assertEquals("#999", seen(view, "controls", "enjoy", "fc"));
            assertEquals("0", seen(view, "controls", "enjoy_num", "text"));
            assertEquals("意见反馈", seen(view, "controls", "feedback", "title"));
            assertEquals("关键字：免费、订单", seen(view, "controls", "label_key_words", "text"));
            assertEquals("新", seen(view, "controls", "label_new", "text"));
            // The detail rich text is hidden when opened in VIEW and visible for 600 opened in
            // EDIT.
            assertEquals(false, seen(view, "visible", "richtext_detail"));
            assertEquals(true, seen(open("isc_solution_center", 600L, OperationStatus.EDIT), "visible", "richtext_detail"));

            // Like raises the count from 0 to 1, turns the icon red and sets is_enjoy.
            view.operate("enjoy");
            assertEquals("1|red|true", seen(view, "controls", "enjoy_num", "text") + "|" + seen(view, "controls", "enjoy", "fc") + "|" + view.getModel().getValue("is_enjoy"));
            view.operate("feedback");
            assertEquals(500L, shown(view).get(0).getCustomParam("id"));

            // Without a selected main resource comparison is refused; with one selected, it is
            // still refused until the resource exists locally.
            view.operate("show_main_diff");
            assertTrue(last(view).startsWith("tip: 请选择一行主资源"));
            view.clickRow("main_resources", 0);
            view.operate("show_main_diff");
            assertEquals("tip: 本地资源不存在，不支持比较。", last(view));

            // With ISC_PROC_ENV true, deploy is refused for a solution that is not preset. After
            // clearing it, deploy writes 2 main resources and 1 referenced one (3 in all), saves
            // link 8001 with type DB2 and one history row.
            System.setProperty("ISC_PROC_ENV", "true");
            view.operate("deploy");
            assertTrue(last(view).startsWith("error: 该方案不是预置方案"));
            System.clearProperty("ISC_PROC_ENV");
            view.operate("deploy");
            assertEquals("success: 部署完成，共部署3个资源。", last(view));
            assertEquals("DB2", Store.get("isc_database_link", "8001").getString("type"));
            assertEquals(1, Store.find("isc_solution_deploy_his", null).size());
            // After deploy the local resource exists, so comparison opens isc_diff_comp; the
            // referenced-resource diff marks its left side with $isref.
            view.operate("show_main_diff");
            assertEquals("isc_diff_comp", shown(view).get(1).getFormId());
            view.clickRow("ref_resources", 0);
            view.operate("show_ref_diff");
            assertEquals(true, ((Map<?, ?>) shown(view).get(2).getCustomParam("left")).get("$isref"));

            view.getModel().setValue("status", "Z");
            view.clickRow("main_resources", 0, 1);
            view.operate("deploy_by_select");
            // Here selective deploy first asks for confirmation, which is answered Yes.
            view.answerConfirm(MessageBoxResult.Yes);
            assertEquals("success: 部署完成，共部署3个资源。", last(view));
            // new int[21] selects 21 rows, over the limit of 20; an empty array selects none.
            view.clickRow("main_resources", new int[21]);
            view.operate("deploy_by_select");
            assertEquals("tip: 最多只能选择20条主资源进行部署", last(view));
            view.clickRow("main_resources", new int[0]);
            view.operate("deploy_by_select");
            assertEquals("tip: 请至少选择一个主资源进行部署。", last(view));

            // Changing the cloud copy lets update_solution_detail reload the name and key words
            // into the form.
            Map<String, Object> updated = solution(500L, "订单");
            updated.put("name", "订单同步2");
            cloud.putSolution(updated);
            view.operate("update_solution_detail");
            assertEquals("success: 更新成功", last(view));
            assertEquals("订单同步2|关键字：订单", seen(view, "controls", "label_name", "text") + "|" + seen(view, "controls", "label_key_words", "text"));
            HostView other = open("isc_solution_center", 600L, OperationStatus.VIEW);
            // 600 is missing from the cloud at first, then present with an empty main resource
            // list; each case has its own tip.
            other.operate("update_solution_detail");
            assertTrue(last(other).startsWith("tip: 根据条件{id=600}未能获取解决方案详情"));
            Map<String, Object> empty = solution(600L, "");
            empty.put("main_resources", new ArrayList<>());
            cloud.putSolution(empty);
            other.operate("update_solution_detail");
            assertTrue(last(other).startsWith("tip: 该方案云端资源列表为空"));
            view.operate("view_resources");
            assertEquals("sol500", shown(view).get(3).getCustomParam("solution_number"));

            // A plugin bound to the view lets close callbacks be fed in directly.
            SolutionCenterFormPlugin plugin = new SolutionCenterFormPlugin();
            plugin.setView(view);
            plugin.closedCallBack(new ClosedCallBackEvent(view, "solution_feedback", Collections.singletonMap("submitSuccess", true)));
            assertTrue(last(view).startsWith("success: 提交成功"));
            Map<String, Object> imported = new HashMap<>();
            imported.put("progress", true);
            imported.put("id", 500L);
            plugin.closedCallBack(new ClosedCallBackEvent(view, "importschema", imported));
            // Three history rows: the deploy, the selective deploy and this import callback.
            assertEquals(3, Store.find("isc_solution_deploy_his", null).size());

            // A wrong secret makes the next cloud call, a like, fail the app check.
            System.setProperty("isc.cloud.app_secret", "wrong");
            view.operate("enjoy");
            assertTrue(last(view).startsWith("tip: ") && last(view).contains("云端应用信息校验失败"));
        } finally {
            cloud.stop();
            System.clearProperty("isc.cloud.url");
            System.clearProperty("isc.cloud.app_id");
            System.clearProperty("isc.cloud.app_secret");
        }
    }

    /**
     * Builds a solution map with two data-copy main resources (501, 502), both referring to 8001,
     * and one referenced database link 8001 whose content gives type DB2.
     */
    private static Map<String, Object> solution(long id, String keyWords) {
        Map<String, Object> s = new HashMap<>();
        s.put("id", id);
        s.put("number", "sol" + id);
        s.put("name", "订单同步");
        s.put("status", "A");
        s.put("isnew", true);
        s.put("key_words", keyWords);
        s.put("detail_tag", "<p>同步订单</p>");
        List<Object> mains = new ArrayList<>();
        mains.add(res("main", 501L, "isc_data_copy", "9001", "{\"number\":\"dc1\"}", "8001"));
        mains.add(res("main", 502L, "isc_data_copy", "9002", "{\"number\":\"dc2\"}", "8001"));
        s.put("main_resources", mains);
        s.put("ref_resources", Collections.singletonList(res("ref", 511L, "isc_database_link", "8001", "{\"type\":\"DB2\"}", null)));
        return s;
    }

    /**
     * Keys are prefixed with "main" or "ref", so one builder serves both lists; the type is a map
     * holding the entity id.
     */
    private static Map<String, Object> res(String prefix, long id, String entity, String pk, String content, String refs) {
        Map<String, Object> row = new HashMap<>();
        row.put("id", id);
        row.put(prefix + "_res_type", Collections.singletonMap("id", entity));
        row.put(prefix + "_res_pk", pk);
        row.put(prefix + "_res_content_tag", content);
        row.put(prefix + "_res_refs", refs);
        return row;
    }

    /**
     * Opens a bill view for the given form, primary key and status.
     */
    static HostView open(String formId, Object pk, OperationStatus status) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId(formId);
        param.setPkId(pk);
        param.setStatus(status);
        return HostView.open(param);
    }

    /**
     * Last notification text; get(-1) throws IndexOutOfBoundsException when there is none.
     */
    private static String last(HostView view) {
        return texts(view, "notifications").get(texts(view, "notifications").size() - 1);
    }
}
