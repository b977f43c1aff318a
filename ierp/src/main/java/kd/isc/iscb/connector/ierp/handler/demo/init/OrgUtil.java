/*
 * Shared organization helpers. setYzjSyncIfNeeded copies an optional yzjSync value onto an
 * OrgParam and is also used by AbstractOrgHandler. invokeOrgFreeze needs an OrgParam whose id is
 * already set. It reads that organization's stored isfreeze from bos_org_structure for view 01 and
 * calls freeze or unfreeze only when the requested state differs, with the outcome landing on the
 * same OrgParam.
 */
package kd.isc.iscb.connector.ierp.handler.demo.init;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

public class OrgUtil {

    private static final String ISFREEZE = "isfreeze";

    /**
     * 如果有配置 同步云之家，添加云之家同步标记
     */
    public static OrgParam setYzjSyncIfNeeded(Map<String, Object> data, OrgParam orgParam) {
        Object yzjSync = data.get("yzjSync");
        // A missing or null yzjSync leaves the flag on orgParam as it was.
        if (yzjSync != null) {
            orgParam.setYzjSync(D.x(yzjSync));
        }
        return orgParam;
    }

    /**
     * 行政组织封存
     */
    static void invokeOrgFreeze(Map<String, Object> data, OrgParam orgParam) {

        setYzjSyncIfNeeded(data, orgParam);

        QFilter orgIdFilter = new QFilter("org.id", "=", orgParam.getId());
        // 行政组织视图
        QFilter viewFilter = new QFilter("view.number", "=", "01");
        QFilter[] qFilters = {orgIdFilter, viewFilter};
        DynamicObjectCollection dyc = QueryServiceHelper.query("bos_org_structure", ISFREEZE,
                qFilters);
        // Without a structure row in that view there is nothing to compare, so it fails before any
        // service call.
        if (dyc == null || dyc.isEmpty()) {
            throw new IscBizException(
                    String.format(ResManager.loadKDString("根据组织id：%s在行政组织视图下查不到封存字段值",
                                    "OrgUtil_2", "isc-iscb-connector-ierp", new Object[0]),
                            orgParam.getId()));
        }

        // Only the first returned row is read.
        boolean dbFreeze = dyc.get(0).getBoolean(ISFREEZE);

        List<OrgParam> orgParams = new ArrayList<>();
        orgParams.add(orgParam);

        // Four cases: requested true with stored false freezes, and requested false with stored
        // true unfreezes. When both agree no service call is made, and this method leaves orgParam
        // untouched beyond the sync flag.
        if (D.x(data.get(ISFREEZE)) && !dbFreeze) {
            // 封存组织 并且数据库中封存字段未封存
            OrgUnitServiceHelper.freeze(orgParams);
            if (!orgParam.isSuccess()) {
                throw new IscBizException(String.format(ResManager.loadKDString(
                                "调用组织接口OrgUnitServiceHelper.freeze失败，组织id为%1$s,组织单元服务返回的错误信息是：%2$s",
                                "OrgUtil_0", "isc-iscb-connector-ierp", new Object[0]),
                        orgParam.getId(), orgParam.getMsg()));
            }
        } else if (!D.x(data.get(ISFREEZE)) && dbFreeze) {
            // 不封存组织 并且数据库中封存字段已封存
            OrgUnitServiceHelper.unFreeze(orgParams);
            if (!orgParam.isSuccess()) {
                throw new IscBizException(String.format(ResManager.loadKDString(
                                "调用组织接口OrgUnitServiceHelper.unFreeze失败，组织id为%1$s,组织单元服务返回的错误信息是：%2$s",
                                "OrgUtil_1", "isc-iscb-connector-ierp", new Object[0]),
                        orgParam.getId(), orgParam.getMsg()));
            }
        }
    }
}
