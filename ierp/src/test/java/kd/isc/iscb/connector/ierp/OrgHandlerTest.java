/*
 * Tests organisation handlers run through CallDataHandlerService: one defined here that builds
 * duty views, and the freeze and duty-deletion demo handlers named by class. Orgs and their view
 * rows are seeded in the Store stub by org(), and frozen() reads back each view's freeze flag in
 * sorted order so results compare as strings. The tests use distinct ids and numbers, so their
 * rows do not mix in the shared Store.
 */
package kd.isc.iscb.connector.ierp;

import static kd.isc.iscb.connector.ierp.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.api.ApiResult;
import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.bos.orm.query.QFilter;
import kd.bos.stub.Store;
import kd.isc.iscb.connector.ierp.handler.AbstractOrgHandler;
import kd.isc.iscb.util.connector.Response;
import kd.isc.iscb.util.connector.SaveDataType;

class OrgHandlerTest {

	/** A caller's handler: the duties come in "duties", each becomes a view under the parent. */
	public static class DutyOrgHandler extends AbstractOrgHandler {
		public Set<String> getDutySet(Map<String, Object> data) {
			// duties must be a comma-separated string; a missing one throws NullPointerException,
			// and repeated duties collapse in the set.
			return new HashSet<String>(Arrays.asList(((String) data.get("duties")).split(",")));
		}

		public void setOrgView(long parentId, OrgParam orgParam, Set<String> dutySet, Map<String, Object> data) {
			// One OrgDutyView per duty, keyed by duty number and placed under parentId; the create
			// test expects each to appear as an unfrozen structure row.
			for (String duty : dutySet) {
				OrgDutyView view = new OrgDutyView();
				view.setParentId(parentId);
				orgParam.getMultiViewMap().put(duty, view);
			}
		}
	}

	private static final Map<String, Object> BY_NUMBER = map("$", Arrays.asList("number"));

	private static ApiResult handle(String handler, Map<String, Object> data, Map<String, Object> judge) {
		return call("CallDataHandlerService", "handler", handler, "data", data, "judgeFields", judge);
	}

	/**
	 * Saves the org under the given id, then one unfrozen structure row per view number pointing
	 * at it; a second call for the same id saves the org again and adds rows beside the old ones.
	 */
	private static DynamicObject org(long id, String number, String... views) {
		DynamicObject org = new DynamicObject("bos_org");
		org.set("id", id);
		org.set("number", number);
		Store.save(org);
		for (String v : views) {
			DynamicObject row = new DynamicObject("bos_org_structure");
			DynamicObject view = new DynamicObject("bos_org_viewschema");
			view.set("number", v);
			row.set("org", org);
			row.set("view", view);
			row.set("isfreeze", false);
			Store.save(row);
		}
		return org;
	}

	private static Map<String, Boolean> frozen(long id) {
		// The TreeMap sorts by view number, so toString gives a fixed order such as {01=true,
		// 02=false}.
		Map<String, Boolean> m = new java.util.TreeMap<String, Boolean>();
		for (DynamicObject row : Store.find("bos_org_structure", new QFilter[] { new QFilter("org.id", "=", id) })) {
			m.put(row.getString("view.number"), row.getBoolean("isfreeze"));
		}
		return m;
	}

	@Test
	void createUpdateAndRefuse() {
		String h = DutyOrgHandler.class.getName();
		// customOrgId 5007 is expected to become the new id; name and ffirmname arrive as language
		// maps and are stored as their zh_CN text; null fcomment stays as a key while null enable
		// does not.
		Map<String, Object> data = map("number", "ORG7", "name", map("zh_CN", "组织七", "en_US", "Org 7"), "parent", 1, "customOrgId", 5007,
				"duties", "01,02", "orgpattern", 2, "enable", null, "fcomment", null, "ffirmname", map("zh_CN", "七公司"));
		Response created = (Response) handle(h, data, BY_NUMBER).getData();
		assertEquals(SaveDataType.INSERT, created.getType());
		assertEquals("5007", created.getId());
		DynamicObject org = Store.get("bos_org", 5007L);
		assertEquals("组织七", org.get("name"));
		assertEquals("七公司", org.get("ffirmname"));
		assertEquals(2, org.get("orgpattern"));
		assertTrue(org.getValues().containsKey("fcomment") && !org.getValues().containsKey("enable"));
		assertEquals("{01=false, 02=false}", frozen(5007).toString());

		// Matched by number ORG7, so org 5007 is updated: the new customOrgId 6007 creates no org,
		// and a plain string name is accepted.
		Response updated = (Response) handle(h, map("number", "ORG7", "name", "组织七改", "customOrgId", 6007, "duties", "03"), BY_NUMBER).getData();
		assertEquals(SaveDataType.UPDATE, updated.getType());
		assertEquals("5007", updated.getId());
		assertEquals("组织七改", Store.get("bos_org", 5007L).get("name"));
		assertNull(Store.get("bos_org", 6007L));

		// Matching by code X finds nothing, so a new org with the taken number ORG7 is attempted;
		// the failure is expected to name the OrgUnitServiceHelper call and ORG7.
		ApiResult refused = handle(h, map("code", "X", "number", "ORG7", "name", "dup", "duties", "01"), map("$", Arrays.asList("code")));
		assertFalse(refused.getSuccess());
		assertTrue(refused.getMessage().contains("OrgUnitServiceHelper.addOrUpdate失败") && refused.getMessage().contains("ORG7"));
	}

	@Test
	void freezeAndUnfreeze() {
		String h = "kd.isc.iscb.connector.ierp.handler.demo.init.AdminOrgFreezeDemo";
		// Org 8001 with one unfrozen view 01; freezing it is reported as UPDATE.
		org(8001, "FRZ1", "01");
		Response r = (Response) handle(h, map("number", "FRZ1", "isfreeze", true), BY_NUMBER).getData();
		assertEquals(SaveDataType.UPDATE, r.getType());
		assertEquals("{01=true}", frozen(8001).toString());

		org(8001, "FRZ1", "02"); // a new view row, not frozen: a freeze call would freeze it too
		// A second freeze after view 02 is added is expected to leave 02 unfrozen; the unfreeze
		// then clears both.
		assertTrue(handle(h, map("number", "FRZ1", "isfreeze", true), BY_NUMBER).getSuccess());
		assertEquals("{01=true, 02=false}", frozen(8001).toString());

		assertTrue(handle(h, map("number", "FRZ1", "isfreeze", false), BY_NUMBER).getSuccess());
		assertEquals("{01=false, 02=false}", frozen(8001).toString());

		// An unknown number fails naming the candidate key; FRZ2, whose only view is 02, fails
		// because no freeze value is found.
		ApiResult none = handle(h, map("number", "NONE", "isfreeze", true), BY_NUMBER);
		assertTrue(!none.getSuccess() && none.getMessage().contains("根据候选键[number]找不到对应组织"));
		org(8002, "FRZ2", "02");
		ApiResult noView = handle(h, map("number", "FRZ2", "isfreeze", true), BY_NUMBER);
		assertTrue(!noView.getSuccess() && noView.getMessage().contains("查不到封存字段值"));
	}

	@Test
	void deleteDuties() {
		String h = "kd.isc.iscb.connector.ierp.handler.demo.init.DeleteOrgDutyDemo";
		// Views 01, 02, 03 and 05; the flags arrive as a Boolean, the string true and the string
		// 0, and afterwards only 01 and 02 remain, so 03 and 05 are expected removed.
		org(9001, "DEL1", "01", "02", "03", "05");
		Response r = (Response) handle(h, map("number", "DEL1", "fissale", false, "fispurchase", "true", "fisinventory", "0"), BY_NUMBER).getData();
		assertEquals(SaveDataType.UPDATE, r.getType());
		assertEquals("[01, 02]", frozen(9001).keySet().toString());
		assertFalse(handle(h, map("number", "NONE"), BY_NUMBER).getSuccess());
	}
}
