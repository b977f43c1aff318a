package kd.bos.servicehelper.org;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;

/**
 * Host stand-in: the organisation service. Organisations are {@code bos_org} objects of the store;
 * their places in the views of the structure are {@code bos_org_structure} objects (org, view with
 * its number, parent, isfreeze). Each call sets the outcome on every OrgParam.
 */
public class OrgUnitServiceHelper {

	private static final String ORG = "bos_org";

	private static final String STRUCTURE = "bos_org_structure";

	public static void addOrUpdate(List<OrgParam> params) {
		for (OrgParam p : params) {
			DynamicObject org = p.getId() > 0 ? Store.get(ORG, p.getId()) : new DynamicObject(ORG);
			if (org == null) {
				refuse(p, "组织不存在：" + p.getId());
				continue;
			}
			if (p.getId() == 0 && p.getCustomOrgId() > 0) {
				org.set("id", p.getCustomOrgId());
			}
			if (p.getNumber() == null || p.getNumber().isEmpty()) {
				refuse(p, "组织编码不能为空");
				continue;
			}
			boolean taken = false;
			for (DynamicObject other : Store.find(ORG, new QFilter[] { new QFilter("number", "=", p.getNumber()) })) {
				taken = taken || !String.valueOf(other.getPkValue()).equals(String.valueOf(org.getPkValue()));
			}
			if (taken) {
				refuse(p, "组织编码已存在：" + p.getNumber());
				continue;
			}
			org.set("number", p.getNumber());
			org.set("name", p.getName());
			org.set("yzjsync", p.isYzjSync());
			if (p.getPropertyMap() != null) {
				for (Map.Entry<String, Object> e : p.getPropertyMap().entrySet()) {
					org.set(e.getKey(), e.getValue());
				}
			}
			p.setId(((Number) Store.save(org)).longValue());
			for (Map.Entry<String, OrgDutyView> e : p.getMultiViewMap().entrySet()) {
				List<DynamicObject> rows = structure(p.getId(), e.getKey());
				DynamicObject row = rows.isEmpty() ? new DynamicObject(STRUCTURE) : rows.get(0);
				DynamicObject view = new DynamicObject("bos_org_viewschema");
				view.set("number", e.getKey());
				row.set("org", Store.get(ORG, p.getId()));
				row.set("view", view);
				row.set("parent", e.getValue() == null ? 0L : e.getValue().getParentId());
				row.set("isfreeze", Boolean.TRUE.equals(row.get("isfreeze")));
				Store.save(row);
			}
			p.setSuccess(true);
		}
	}

	public static void freeze(List<OrgParam> params) {
		setFreeze(params, true);
	}

	public static void unFreeze(List<OrgParam> params) {
		setFreeze(params, false);
	}

	public static void deleteDuty(List<OrgParam> params) {
		for (OrgParam p : params) {
			if (Store.get(ORG, p.getId()) == null) {
				refuse(p, "组织不存在：" + p.getId());
				continue;
			}
			for (DynamicObject row : structure(p.getId(), null)) {
				if (p.getMultiViewMap().containsKey(row.getString("view.number"))) {
					Store.delete(STRUCTURE, row.getPkValue());
				}
			}
			p.setSuccess(true);
		}
	}

	private static void setFreeze(List<OrgParam> params, boolean freeze) {
		for (OrgParam p : params) {
			List<DynamicObject> rows = structure(p.getId(), null);
			if (rows.isEmpty()) {
				refuse(p, "组织不存在：" + p.getId());
				continue;
			}
			for (DynamicObject row : rows) {
				row.set("isfreeze", freeze);
				Store.save(row);
			}
			p.setSuccess(true);
		}
	}

	private static List<DynamicObject> structure(long orgId, String view) {
		QFilter filter = new QFilter("org.id", "=", orgId);
		if (view != null) {
			filter.and("view.number", "=", view);
		}
		return Store.find(STRUCTURE, new QFilter[] { filter });
	}

	private static void refuse(OrgParam p, String msg) {
		p.setSuccess(false);
		p.setMsg(msg);
	}
}
