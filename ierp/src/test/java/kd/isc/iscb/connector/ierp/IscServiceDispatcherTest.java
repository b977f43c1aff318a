/*
 * Drives IscServiceDispatcher through Fixture.call and checks commands end to end: dispatch and
 * its error messages, initialisation from the hub tables, grant reload on push, target id lookup,
 * and a save whose large result is kept and fetched later by id. The tests share the ISCB
 * database, KEY's grants and mode and the scheduler, so each sets the grants it needs before
 * calling.
 */
package kd.isc.iscb.connector.ierp;

import static kd.isc.iscb.connector.ierp.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.db.tx.TX;
import kd.bos.entity.api.ApiResult;
import kd.bos.entity.api.WebApiContext;
import kd.bos.stub.Store;
import kd.isc.iscb.platform.core.connector.self.IscBizListener;
import kd.isc.iscb.platform.core.task.ScheduleManager;
import kd.isc.iscb.util.connector.PermissionMode;
import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.connector.server.ConnectorContext.Operation;

class IscServiceDispatcherTest {

	@Test
	void dispatch() {
		ApiResult ok = call("TestService");
		assertTrue(ok.getSuccess());
		assertEquals(KEY, ((Map<?, ?>) ok.getData()).get("accountKey"));

		// A blank command is treated as missing: the failure names the command as null, and like
		// the two handled failures below its message ends with SUFFIX.
		ApiResult unknown = new IscServiceDispatcher().doCustomService(map("command", " "));
		assertFalse(unknown.getSuccess());
		assertTrue(unknown.getMessage().contains("未知的命令：null") && unknown.getMessage().endsWith(SUFFIX), unknown.getMessage());
		assertTrue(call("CallDataHandlerService", "handler", "no.Such").getMessage().contains("无法创建数据处理器no.Such"));
		assertTrue(call("DoDataActionService", "table", "t_none").getMessage().contains("数据表t_none不存在。"));

		// A null params map fails with NullPointerException named in the message and without
		// SUFFIX; the WebApiContext overload is expected to refuse outright.
		ApiResult thrown = new IscServiceDispatcher().doCustomService((Map<String, Object>) null);
		assertFalse(thrown.getSuccess());
		assertTrue(thrown.getMessage().contains("NullPointerException") && !thrown.getMessage().endsWith(SUFFIX));

		assertThrows(UnsupportedOperationException.class, () -> new IscServiceDispatcher().doCustomService(new WebApiContext()));
	}

	@Test
	void initEnvLoadsHubAndSchedulesOneCleanerPerAccount() {
		IerpConnectorUtil.getSQLKey(); // the class is loaded: one init task per account (bos.accounts has two)
		assertEquals(2, ScheduleManager.getScheduledTasks().stream().filter(t -> t instanceof IerpConnectorInitEnv).count());

		// A hub server row in GRANTED mode and a t_init grant written straight to the table, not
		// yet loaded, while the mode is forced to DENY_ALL; init must restore both.
		sql("DELETE FROM t_iscb_hub_server WHERE fdatacenter = ?", KEY);
		sql("INSERT INTO t_iscb_hub_server (fdatacenter, fserver, fuser, fmode) VALUES (?, ?, ?, ?)", KEY, "http://localhost", "hub", "GRANTED");
		grant();
		sql("INSERT INTO t_iscb_hub_grant (fdatacenter, fmeta, fop) VALUES (?, ?, ?)", KEY, "t_init", "READ");
		ConnectorCallback.setPermissionMode(KEY, PermissionMode.DENY_ALL);
		// IscBizListener's list may already hold KEY from earlier calls, so the assertion compares
		// counts.
		int before = Collections.frequency(IscBizListener.getInitialised(), KEY);

		assertTrue(call("InitEnvService").getSuccess());
		assertTrue(call("InitEnvService").getSuccess());

		// After init the mode comes from the hub server row and t_init is loaded; each call
		// records KEY once more (before + 2), yet only one result-slice cleaner for account 1,
		// tenant tenant is scheduled.
		assertEquals(PermissionMode.GRANTED, ConnectorCallback.getPermissionMode(KEY));
		assertTrue(new IerpConnectorContext().isValid("t_init", Operation.READ));
		assertEquals(before + 2, Collections.frequency(IscBizListener.getInitialised(), KEY));
		assertEquals(1, ScheduleManager.getScheduledTasks().stream().filter(t -> t.toString().equals("ResultSliceCleanTask(1,tenant)")).count());
		// Removed so later tests find no hub server row for KEY.
		sql("DELETE FROM t_iscb_hub_server WHERE fdatacenter = ?", KEY);
	}

	@Test
	void pushPermissionReloadsGrants() {
		grant("t_a:READ");
		// Written directly, so the loaded grants lack it until a reload; the same ctx sees it
		// afterwards, so grants are not captured when the context is made.
		sql("INSERT INTO t_iscb_hub_grant (fdatacenter, fmeta, fop) VALUES (?, ?, ?)", KEY, "t_b", "WRITE");
		IerpConnectorContext ctx = new IerpConnectorContext();
		assertFalse(ctx.isValid("t_b", Operation.WRITE));
		assertTrue(call("PushPermissionService").getSuccess());
		assertTrue(ctx.isValid("t_b", Operation.WRITE));
	}

	@Test
	void lookupTargetOid() {
		DynamicObject org = new DynamicObject("bos_org");
		org.set("number", "LOOK1");
		Object id = Store.save(org);
		// Maps $, the main object, to its candidate-key fields: an org is matched by number.
		Map<String, Object> judge = map("$", Arrays.asList("number"));
		// With no grants the lookup is refused naming READ on bos_org; once granted the saved id
		// comes back, and an unmatched number gives null data.
		grant();
		ApiResult refused = call("LookupTargetOIDService", "meta", "bos_org", "data", map("number", "LOOK1"), "judgeFields", judge);
		assertTrue(!refused.getSuccess() && refused.getMessage().contains("bos_org的READ"));
		grant("bos_org:READ");
		assertEquals(id, call("LookupTargetOIDService", "meta", "bos_org", "data", map("number", "LOOK1"), "judgeFields", judge).getData());
		assertNull(call("LookupTargetOIDService", "meta", "bos_org", "data", map("number", "NONE"), "judgeFields", judge).getData());
	}

	@Test
	void doDataActionWithItsLargeResultFetchedByResultId() throws Exception {
		sql("CREATE TABLE IF NOT EXISTS t_demo (fid BIGINT PRIMARY KEY, fnumber VARCHAR(20))");
		sql("CREATE TABLE IF NOT EXISTS t_demo_e (fentryid BIGINT PRIMARY KEY, fid BIGINT, fqty INT)");
		// In a SQL LIKE pattern _ matches any one character, so this table would also answer a
		// pattern search for t_demo; the save below must still reach t_demo.
		sql("CREATE TABLE IF NOT EXISTS t1demo (fother INT NOT NULL)"); // matches the pattern t_demo
		// 7000 copies of 10 characters give a 70,000-character source entry id, which makes the
		// result large enough to be kept in 2 slices and fetched by resultId.
		String sourceId = String.join("", Collections.nCopies(7000, "0123456789"));
		// Saves main row fid 7 with one items row 71 in t_demo_e linked by fid; main rows match on
		// fnumber, entry rows on fentryid.
		Object[] args = { "table", "t_demo", "entries", map("items", map("table", "t_demo_e", "master", "fid")),
				"data", map("fid", 7, "fnumber", "D1", "items", Arrays.asList(map("fentryid", 71, "fqty", 3, "$id", sourceId))),
				"judgeFields", map("$", Arrays.asList("fnumber"), "items", Arrays.asList("fentryid")), "actions", Arrays.asList("save") };
		grant("t_demo:WRITE");
		// WRITE on the main table alone is refused, naming the entry table t_demo_e.
		ApiResult refused = call("DoDataActionService", args);
		assertTrue(!refused.getSuccess() && refused.getMessage().contains("t_demo_e的WRITE"), refused.getMessage());

		grant("t_demo:WRITE", "t_demo_e:WRITE");
		Map<?, ?> kept = (Map<?, ?>) call("DoDataActionService", args).getData();
		assertEquals(2, kept.get("slices"));
		// The fetch carries only resultId and no command; the first fetch returns the Response map
		// (INSERT, id 7, source id mapped to entry 71), and a second returns null, so a kept
		// result is handed out once.
		Map<String, Object> fetch = map("resultId", kept.get("resultId"));
		Map<?, ?> r = (Map<?, ?>) new IscServiceDispatcher().doCustomService(fetch).getData();
		assertEquals("INSERT|7|71", r.get("type") + "|" + r.get("id") + "|" + ((Map<?, ?>) r.get("entryMapping")).get(sourceId));
		assertNull(new IscServiceDispatcher().doCustomService(fetch).getData());
		// The entry row must be in the database with fqty 3.
		try (Connection cn = TX.getConnection("ISCB", true); ResultSet rs = cn.createStatement().executeQuery("SELECT fqty FROM t_demo_e WHERE fid = 7")) {
			assertTrue(rs.next());
			assertEquals(3, rs.getInt(1));
		}
	}
}
