/*
 * Creates or updates a single organization through OrgUnitServiceHelper.addOrUpdate, leaving the
 * choice of duty views to subclasses. exec looks up an existing key from judgeFields and builds
 * one OrgParam holding the id, name, number and optional sync flag. It then copies selected
 * optional fields into the OrgParam's property map and lets the subclass add duty views before
 * submitting a one-element list. The outcome is read back from that same OrgParam; after success
 * the handleFreeze hook runs and the response says INSERT when no key was found, UPDATE otherwise.
 */
package kd.isc.iscb.connector.ierp.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.org.model.OrgParam;
import kd.bos.servicehelper.org.OrgUnitServiceHelper;
import kd.isc.iscb.connector.ierp.handler.demo.init.OrgUtil;
import kd.isc.iscb.platform.core.connector.self.DoBizAction;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.SaveDataType;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.TargetDataHandler;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;

public abstract class AbstractOrgHandler implements TargetDataHandler {

    private static final String ORGPATTERN_STR = "orgpattern";
    private static final String ENABLE_STR = "enable";
    private static final String FTAXREGNUM_STR = "ftaxregnum";

    /**
     * 获取组织职能set
     */
    public abstract Set<String> getDutySet(Map<String, Object> data);

    /**
     * 设置组织职能视图
     */
    public abstract void setOrgView(long parentId, OrgParam orgParam, Set<String> dutySet,
        Map<String, Object> data);

    @Override
    public Response exec(ConnectorContext ctx, Map<String, Object> data,
        Map<String, List<String>> judgeFields, String proxy_user) {

        Set<String> dutySet = getDutySet(data);
        long parentId = D.l(data.get("parent"));
        // A value of 0 means no existing organization matched the candidate keys; both
        // initOrgParam and handleResponse branch on it.
        long id = D.l(DoBizAction.queryPrimaryKey("bos_org", data, judgeFields));

        OrgParam orgParam = initOrgParam(data, id);
        setPropertyMap(data, orgParam);
        // setOrgView runs after the base fields and property map are set, so it sees them and
        // nothing it changes on orgParam is overwritten before submission.
        setOrgView(parentId, orgParam, dutySet, data);
        List<OrgParam> orgParams = new ArrayList<>();
        orgParams.add(orgParam);
        OrgUnitServiceHelper.addOrUpdate(orgParams);
        // The result is checked on orgParam itself, the only element of the list handed to
        // addOrUpdate.
        if (!orgParam.isSuccess()) {
            throw new IscBizException(
                String.format(
                    ResManager.loadKDString(
                                "调用组织接口OrgUnitServiceHelper.addOrUpdate失败，组织id为%1$s,组织单元服务返回的错误信息是：%2$s",
                                "AbstractOrgHandler_0", "isc-iscb-connector-ierp", new Object[0]),
                    orgParam.getId(), orgParam.getMsg()));
        }

        // Reached only after a successful addOrUpdate, so an override works on an organization
        // that now exists.
        handleFreeze(data, orgParam);
        return handleResponse(id, orgParam);
    }

    protected void handleFreeze(Map<String, Object> data, OrgParam orgParam) {
        // do nothing
    }

    /**
     * Success is checked again because handleFreeze runs in between with the same orgParam.
     * Example: a lookup that returned 0 gives INSERT with the id now on orgParam; a lookup that
     * returned 1001 gives UPDATE with orgParam's id.
     */
    private Response handleResponse(long id, OrgParam orgParam) {
        if (orgParam.isSuccess()) {
            if (id == 0) {
                return new Response(D.s(orgParam.getId()), SaveDataType.INSERT, null);
            } else {
                return new Response(D.s(orgParam.getId()), SaveDataType.UPDATE, null);
            }
        } else {
            throw new IscBizException(
                String.format(
                    ResManager.loadKDString("调用组织接口失败，组织id为%1$s,组织单元服务返回的错误信息是：%2$s", "AbstractOrgHandler_1",
                        "isc-iscb-connector-ierp", new Object[0]),
                    orgParam.getId(), orgParam.getMsg()));
        }
    }

    private OrgParam initOrgParam(Map<String, Object> data, long id) {
        OrgParam orgParam = new OrgParam();
        // customOrgId is used only when creating and only if positive; on an update the found key
        // always wins, and a create without customOrgId sets id 0.
        if (id == 0 && D.l(data.get("customOrgId")) > 0) {
            orgParam.setCustomOrgId(D.l(data.get("customOrgId")));
        } else {
            orgParam.setId(id);
        }

        Object name = data.get("name");
        // A multi-language name map contributes only its zh_CN entry; other languages are dropped.
        if (name instanceof Map) {
            orgParam.setName(D.s(((Map) name).get("zh_CN")));
        } else {
            orgParam.setName(D.s(name));
        }

        orgParam.setNumber(D.s(data.get("number")));

        OrgUtil.setYzjSyncIfNeeded(data, orgParam);
        return orgParam;
    }

    /**
     * The first four fields are copied only when non-null, so missing values leave the property
     * out; fcomment and ffirmname use containsKey, so a key present with a null value is still
     * passed on.
     */
    private void setPropertyMap(Map<String, Object> data, OrgParam orgParam) {
        Map<String, Object> propertyMap = new HashMap<>();
        Object orgpattern = data.get(ORGPATTERN_STR);
        if (orgpattern != null) {
            propertyMap.put(ORGPATTERN_STR, orgpattern);
        }
        Object enable = data.get(ENABLE_STR);
        if (enable != null) {
            propertyMap.put(ENABLE_STR, enable);
        }
        Object taxreg = data.get(FTAXREGNUM_STR);
        if (taxreg != null) {
            propertyMap.put(FTAXREGNUM_STR, taxreg);
        }
        Object status = data.get("status");
        if (status != null) {
            propertyMap.put("status", status);
        }
        if (data.containsKey("fcomment")) {
            setMultiLangField(data, propertyMap, "fcomment");
        }

        if (data.containsKey("ffirmname")) {
            setMultiLangField(data, propertyMap, "ffirmname");
        }

        orgParam.setPropertyMap(propertyMap);
    }

    /**
     * A map yields only its zh_CN entry; any other value goes to D.s directly.
     */
    private void setMultiLangField(Map<String, Object> data, Map<String, Object> propertyMap, String fieldName) {
        Object field = data.get(fieldName);
        if (field instanceof Map) {
            propertyMap.put(fieldName, D.s(((Map) field).get("zh_CN")));
        } else {
            propertyMap.put(fieldName, D.s(field));
        }
    }
}
