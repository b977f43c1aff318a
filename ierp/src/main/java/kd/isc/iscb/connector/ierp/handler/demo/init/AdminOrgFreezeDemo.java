/*
 * Freezes or unfreezes one existing organization in its administrative view. The key found from
 * judgeFields goes onto a fresh OrgParam, OrgUtil.invokeOrgFreeze decides which call to make and
 * makes it, and success is reported as UPDATE.
 */
package kd.isc.iscb.connector.ierp.handler.demo.init;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.org.model.OrgParam;
import kd.isc.iscb.platform.core.connector.self.DoBizAction;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.SaveDataType;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.TargetDataHandler;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

/**
 * 行政组织封存
 */
public class AdminOrgFreezeDemo implements TargetDataHandler {

    @Override
    public Response exec(ConnectorContext ctx, Map<String, Object> data,
            Map<String, List<String>> judgeFields, String proxy_user) {
        // 组织主数据id
        long id = D.l(DoBizAction.queryPrimaryKey("bos_org", data, judgeFields));
        // With no matching organization the handler fails before any service call; the message
        // shows the candidate keys stored under "$".
        if (id == 0) {
            throw new IllegalArgumentException(
                    String.format(ResManager.loadKDString("根据候选键%s找不到对应组织", "AdminOrgFreezeDemo_0",
                            "isc-iscb-connector-ierp", new Object[0]), judgeFields.get("$")));
        }
        OrgParam orgParam = new OrgParam();
        orgParam.setId(id);

        // 调用行政组织封存接口
        OrgUtil.invokeOrgFreeze(data, orgParam);

        if (orgParam.isSuccess()) {
            return new Response(D.s(orgParam.getId()), SaveDataType.UPDATE, null);
        }

        // invokeOrgFreeze throws itself when a freeze or unfreeze call fails, so this is reached
        // only when it made no call and orgParam does not report success.
        throw new IscBizException(String.format(ResManager.loadKDString(
                "操作组织失败，组织id为%1$s,组织单元服务返回的错误信息是：%2$s", "AdminOrgFreezeDemo_1", "isc-iscb-connector-ierp",
                new Object[0]),
                orgParam.getId(), orgParam.getMsg()));
    }
}
