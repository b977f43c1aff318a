/*
 * Removes selected functional views from one existing organization via
 * OrgUnitServiceHelper.deleteDuty. Each data field named in viewMap selects a view number, and the
 * chosen numbers go into the OrgParam's multi-view map with null views. The service's result is
 * then read back from the same OrgParam to answer UPDATE or throw.
 */
package kd.isc.iscb.connector.ierp.handler.demo.init;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.isc.iscb.platform.core.connector.self.DoBizAction;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.SaveDataType;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.TargetDataHandler;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

/**
 * 删除组织职能demo：
 * 还需要前置步骤：
 * 部门-》取消选择相应职能
 */
public class DeleteOrgDutyDemo implements TargetDataHandler {

    /**
     * A fixed field-name to view-number table built once at class load; its eleven entries fit the
     * initial capacity of 16 without a resize, since the threshold at the default load factor is
     * 12.
     */
    private static final Map<String, String> viewMap;

    static {
        viewMap = new HashMap<>(16);

        // 核算组织视图
        viewMap.put("fisaccounting", "10");
        // 任职资格视图
        viewMap.put("fishr", "11");
        // 库存组织视图
        viewMap.put("fisinventory", "05");
        // 销售组织视图
        viewMap.put("fissale", "03");
        // 采购组织视图
        viewMap.put("fispurchase", "02");
        // 质检组织视图
        viewMap.put("fisqc", "06");
        // 生产组织视图
        viewMap.put("fisproduce", "04");
        // 资金组织视图
        viewMap.put("fisbankroll", "08");
        // 资产组织视图
        viewMap.put("fisasset", "09");
        // 供应商协同组织视图
        viewMap.put("fisscc", "12");
        // 预算组织视图
        viewMap.put("fisbudget", "13");
    }

    @Override
    public Response exec(ConnectorContext ctx, Map<String, Object> data,
            Map<String, List<String>> judgeFields, String proxy_user) {

        long id = D.l(DoBizAction.queryPrimaryKey("bos_org", data, judgeFields));
        // An unknown organization aborts before any duty is touched; the message shows the
        // candidate keys stored under "$".
        if (id == 0) {
            throw new IllegalArgumentException(
                    String.format(ResManager.loadKDString("根据候选键%s找不到对应组织", "DeleteOrgDutyDemo_0",
                            "isc-iscb-connector-ierp", new Object[0]), judgeFields.get("$")));
        }

        OrgParam orgParam = new OrgParam();
        orgParam.setId(id);

        // 设置视图信息 取消选中相应视图
        TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<String, OrgDutyView>();
        for (Map.Entry<String, String> entry : viewMap.entrySet()) {
            Object value = data.get(entry.getKey());
            // A view is removed only when its field is present and D.x returns false for it; null
            // values and values for which D.x returns true leave that view alone.
            if (value == null || D.x(value)) {
                continue;
            }

            // Only the key matters, and the TreeMap keeps the numbers in string order. Example:
            // fissale and fisaccounting both selected give {"03": null, "10": null}.
            multiViewMap.put(entry.getValue(), null);
        }
        orgParam.setMultiViewMap(multiViewMap);

        List<OrgParam> orgParams = new ArrayList<>();
        orgParams.add(orgParam);
        OrgUnitServiceHelper.deleteDuty(orgParams);

        if (orgParam.isSuccess()) {
            return new Response(D.s(orgParam.getId()), SaveDataType.UPDATE, null);
        }

        throw new IscBizException(String.format(ResManager.loadKDString(
                "操作组织失败，组织id为%1$s,组织单元服务返回的错误信息是：%2$s", "DeleteOrgDutyDemo_1", "isc-iscb-connector-ierp",
                new Object[0]),
                orgParam.getId(), orgParam.getMsg()));
    }
}
