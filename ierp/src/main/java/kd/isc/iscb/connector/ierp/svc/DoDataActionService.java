/*
 * Resolves the main table and each entry table from database metadata, checks write permission on
 * all of them, then hands the data, judge fields and actions to TableUtil.doAction and returns its
 * result. The context's connection is disposed on every path, including failures.
 */
package kd.isc.iscb.connector.ierp.svc;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.connector.ierp.IerpConnectorUtil;
import kd.isc.iscb.util.connector.TableUtil;
import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.Table;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Pair;

/**
 * Writes a data packet into tables of the platform database: params "table" (main table),
 * "entries" (entry name to {"table", "master": the column holding the main row's id}), "data",
 * "judgeFields" and "actions" (one of insert, update, save, delete).
 */
public class DoDataActionService implements CommandExecutor {

	@SuppressWarnings("unchecked")
	public Object execute(ConnectorContext ctx, Map<String, Object> params) {
		Connection cn = ctx.getConnection();
		try {
			Table mainTable = loadTable(cn, D.s(params.get("table")));
			// LinkedHashMap keeps the entry tables in the order the entries param gives them.
			Map<String, Pair<Table, String>> entryTables = new LinkedHashMap<String, Pair<Table, String>>();
			Map<String, Map<String, Object>> entries = (Map<String, Map<String, Object>>) params.get("entries");
			// Entries are optional; without them only the main table is written.
			if (entries != null) {
				for (Map.Entry<String, Map<String, Object>> e : entries.entrySet()) {
					Table entryTable = loadTable(cn, D.s(e.getValue().get("table")));
					entryTables.put(e.getKey(), new Pair<Table, String>(entryTable, D.s(e.getValue().get("master"))));
				}
			}
			IerpConnectorUtil.checkPermission(ctx, mainTable.getName(), entryTables, ConnectorContext.Operation.WRITE);
			return TableUtil.doAction(cn, (Map<String, Object>) params.get("data"), mainTable, entryTables,
					(Map<String, List<String>>) params.get("judgeFields"), (List<String>) params.get("actions"));
		} catch (SQLException e) {
			// SQLException is wrapped unchecked, while IscBizException from loadTable passes
			// through unchanged.
			throw new IllegalStateException(e);
		} finally {
			ctx.dispose(cn);
		}
	}

	/**
	 * The table as the database describes it. Column names are kept in lower case (the keys of the
	 * data) and left unquoted in statements.
	 */
	private static Table loadTable(Connection cn, String name) throws SQLException {
		DatabaseMetaData md = cn.getMetaData();
		String esc = md.getSearchStringEscape();
		// Tries the name as given, then its upper-case form; the first form that yields columns
		// wins.
		for (String n : new String[] { name, name.toUpperCase(Locale.ENGLISH) }) {
			Set<String> keys = new HashSet<String>();
			// getPrimaryKeys takes an exact table name, so n is passed unescaped.
			try (ResultSet rs = md.getPrimaryKeys(null, null, n)) {
				while (rs.next()) {
					keys.add(rs.getString("COLUMN_NAME"));
				}
			}
			List<Column> columns = new ArrayList<Column>();
			// getColumns takes a pattern, so the escape itself, "_" and "%" are escaped, escape
			// first so added escapes are not doubled: with escape "\" the name "t_a" becomes
			// "t\_a".
			try (ResultSet rs = md.getColumns(null, null, n.replace(esc, esc + esc).replace("_", esc + "_").replace("%", esc + "%"), null)) {
				while (rs.next()) {
					String column = rs.getString("COLUMN_NAME");
					// Keys are matched against the name as the database reports it, before
					// lower-casing.
					columns.add(new Column(column.toLowerCase(Locale.ENGLISH), rs.getInt("DATA_TYPE"), rs.getInt("COLUMN_SIZE"),
							rs.getInt("DECIMAL_DIGITS"), rs.getInt("NULLABLE") != DatabaseMetaData.columnNoNulls, keys.contains(column)));
				}
			}
			if (!columns.isEmpty()) {
				return new Table(name, ' ', columns);
			}
		}
		// Reached when neither form of the name returns any column.
		throw new IscBizException(String.format(ResManager.loadKDString("数据表%s不存在。", "DoDataActionService_0", "isc-iscb-connector-ierp", new Object[0]), name));
	}
}
