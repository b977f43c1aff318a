/*
 * Tests IerpConnectorContext and the IerpConnectorUtil checks it serves: the SQL key from a system
 * property, the connection and command log, permission answers per mode, checks on main and entry
 * tables, and an app's secret, deploy key and decryption. Each permission test first calls
 * Fixture.grant, which replaces and reloads KEY's grants, so its result does not depend on earlier
 * tests.
 */
package kd.isc.iscb.connector.ierp;

import static kd.isc.iscb.connector.ierp.Fixture.*;
import static org.junit.jupiter.api.Assertions.*;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.isc.iscb.platform.core.connector.self.SelfConnection;
import kd.isc.iscb.util.connector.PermissionMode;
import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.connector.server.ConnectorContext.Operation;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.Table;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Cipher;
import kd.isc.iscb.util.misc.Pair;

class IerpConnectorContextTest {

	/**
	 * JUnit makes a new instance per test method by default; modes are set under KEY through
	 * ConnectorCallback rather than on this object.
	 */
	private final IerpConnectorContext ctx = new IerpConnectorContext();

	@Test
	void sqlKey() {
		// The property is process-wide; finally clears it so later tests, and the last assertion,
		// run with it unset.
		try {
			// A value without the {enc} prefix is expected back unchanged.
			System.setProperty("ISC_IERP_SQL_KEY", "plain-key");
			assertEquals("plain-key", ctx.getKey());
			// After the {enc} prefix the rest is Base64, expected back decoded as UTF-8 text.
			System.setProperty("ISC_IERP_SQL_KEY", "{enc}" + Base64.getEncoder().encodeToString("secret-key".getBytes(StandardCharsets.UTF_8)));
			assertEquals("secret-key", ctx.getKey());
			// A value that is neither, like no value at all, is expected to raise IscBizException.
			System.setProperty("ISC_IERP_SQL_KEY", "#");
			assertThrows(IscBizException.class, ctx::getKey);
		} finally {
			System.clearProperty("ISC_IERP_SQL_KEY");
		}
		assertThrows(IscBizException.class, ctx::getKey);
	}

	@Test
	void connectionAndLog() throws Exception {
		Connection cn = ctx.getConnection();
		// The connection must be a SelfConnection able to run a query, and dispose must close it.
		assertTrue(cn instanceof SelfConnection && cn.createStatement().executeQuery("SELECT 1").next());
		ctx.dispose(cn);
		assertTrue(cn.isClosed());

		List<String> lines = new ArrayList<String>();
		// Collects messages published to the logger that ctx.logger is expected to write to; it is
		// removed afterwards so it does not stay on the process-wide logger.
		Handler h = new Handler() {
			public void publish(LogRecord r) {
				lines.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger logger = Logger.getLogger("kd.isc.iscb.platform.core.dc.DataCopyTask");
		logger.addHandler(h);
		ctx.logger("Cmd", "SELECT 1", map("a", 1));
		ctx.logger("Cmd", null, map("a", null));
		logger.removeHandler(h);
		// Expected layout: Command, Sql and Params lines joined by CRLF, with params as JSON; a
		// null SQL drops the Sql line, and a null value is written as JSON null.
		assertEquals("Command:Cmd\r\nSql:SELECT 1\r\nParams:{\"a\":1}", lines.get(0));
		assertEquals("Command:Cmd\r\nParams:{\"a\":null}", lines.get(1));
	}

	@Test
	void permissionByMode() {
		// In GRANTED mode only loaded grants count: READ on t_x passes, WRITE fails.
		grant("t_x:READ");
		assertTrue(ctx.isValid("t_x", Operation.READ));
		assertFalse(ctx.isValid("t_x", Operation.WRITE));
		// PUBLIC allows WRITE even on t_y, which has no grant; DENY_ALL refuses even the granted
		// READ on t_x.
		ConnectorCallback.setPermissionMode(KEY, PermissionMode.PUBLIC);
		assertTrue(ctx.isValid("t_y", Operation.WRITE));
		ConnectorCallback.setPermissionMode(KEY, PermissionMode.DENY_ALL);
		assertFalse(ctx.isValid("t_x", Operation.READ));
	}

	@Test
	void permissionChecks() {
		grant("t_r:READ", "t_main:WRITE", "t_e1:WRITE");
		// A null meta is an argument error rather than a refusal; the refusal message contains the
		// meta and the operation joined by 的.
		assertThrows(IllegalArgumentException.class, () -> IerpConnectorUtil.checkPermission(ctx, null, Operation.READ));
		IerpConnectorUtil.checkPermission(ctx, "t_r", Operation.READ);
		assertTrue(assertThrows(IscBizException.class, () -> IerpConnectorUtil.checkPermission(ctx, "t_r", Operation.WRITE)).getMessage().contains("t_r的WRITE"));

		assertThrows(IllegalArgumentException.class, () -> IerpConnectorUtil.checkReadOrWritePermission(ctx, null));
		// Either READ (t_r) or WRITE (t_main) satisfies the read-or-write check; t_none, with
		// neither, fails.
		IerpConnectorUtil.checkReadOrWritePermission(ctx, "t_r");
		IerpConnectorUtil.checkReadOrWritePermission(ctx, "t_main");
		assertThrows(IscBizException.class, () -> IerpConnectorUtil.checkReadOrWritePermission(ctx, "t_none"));

		Map<String, Pair<Table, String>> entries = new java.util.LinkedHashMap<String, Pair<Table, String>>();
		// Each entry maps to its table and the main table name; the check passes while both t_main
		// and t_e1 hold WRITE.
		entries.put("e1", new Pair<Table, String>(table("t_e1"), "t_main"));
		IerpConnectorUtil.checkPermission(ctx, "t_main", entries, Operation.WRITE);
		entries.put("e2", new Pair<Table, String>(table("t_e2"), "t_main"));
		// Once e2 is added, whose table has no grant, the message names t_e2; with t_r as main it
		// names t_r, which holds only READ, although t_e2 also lacks WRITE.
		assertTrue(assertThrows(IscBizException.class, () -> IerpConnectorUtil.checkPermission(ctx, "t_main", entries, Operation.WRITE)).getMessage().contains("t_e2的WRITE"));
		assertTrue(assertThrows(IscBizException.class, () -> IerpConnectorUtil.checkPermission(ctx, "t_r", entries, Operation.WRITE)).getMessage().contains("t_r的WRITE"));
	}

	private static Table table(String name) {
		// A table with a single BIGINT column fid, enough to serve as an entry table in the checks
		// above.
		return new Table(name, ' ', Collections.singletonList(new Column("fid", java.sql.Types.BIGINT, 19, 0, false, true)));
	}

	@Test
	void appSecretDeployKeyAndDecrypt() {
		// 64 digits then 32 letters, 96 characters in all, so the 64-character deploy key differs
		// from the full secret.
		String secret = "0123456789012345678901234567890123456789012345678901234567890123" + "abcdefghijklmnopqrstuvwxyzABCDEF";
		DynamicObject app = new DynamicObject("open_3rdapps");
		app.set("number", "app96");
		app.set("syspwd", secret);
		Store.save(app);
		DynamicObject shortApp = new DynamicObject("open_3rdapps");
		shortApp.set("number", "app10");
		shortApp.set("syspwd", "short-pass");
		Store.save(shortApp);

		// getDeployKey is expected to cut a longer secret to its first 64 characters (96 down to
		// 64) and return the 10-character one whole; an unknown app number is an argument error.
		assertEquals(secret, IerpConnectorUtil.getAppSecret("app96"));
		assertEquals(secret.substring(0, 64), IerpConnectorUtil.getDeployKey("app96"));
		assertEquals("short-pass", IerpConnectorUtil.getDeployKey("app10"));
		assertThrows(IllegalArgumentException.class, () -> IerpConnectorUtil.getAppSecret("none"));

		// decryptData finds the app by appId, is expected to decrypt encryptData with its deploy
		// key, and parses the JSON into an object read with getString.
		String payload = Cipher.encrypt("{\"org\":\"A1\"}", secret.substring(0, 64));
		assertEquals("A1", IerpConnectorUtil.decryptData(map("appId", "app96", "encryptData", payload)).getString("org"));
	}
}
