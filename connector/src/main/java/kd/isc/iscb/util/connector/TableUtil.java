/*
 * Writes a record map into a main table and its optional entry (child) tables over a JDBC
 * connection, choosing insert, update, delete or nothing from one action and from whether the
 * candidate-key fields find an existing row. A table with a single primary key is handled by
 * looking that key up by the "$" candidate fields; entry rows are then synchronised against the
 * existing child rows by their own candidate fields. A table with no single key is handled by
 * counting matching rows and acting on the main table by candidate fields. Statements use "?"
 * placeholders, with parallel value and SQL-type lists handed to DbUtil. Skipped cases leave a
 * "$reason" in the data map, and createTableSQL builds DDL from the same Table model.
 */
package kd.isc.iscb.util.connector;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.db.Column;
import kd.isc.iscb.util.db.DataRow;
import kd.isc.iscb.util.db.DbType;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.db.Table;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.dt.i.DecimalType;
import kd.isc.iscb.util.dt.i.IntegerType;
import kd.isc.iscb.util.dt.i.LongType;
import kd.isc.iscb.util.dt.i.StringType;
import kd.isc.iscb.util.err.DatabaseError;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Pair;

public class TableUtil {

    /**
     * Requires exactly one action name in the list and resolves it with TableAction.find; a list
     * of zero or several names, or a name that find maps to null, raises IscBizException before
     * any SQL runs.
     */
    public static Response doAction(Connection cn, Map<String, Object> data, Table mainTable, Map<String, Pair<Table, String>> entryTables, Map<String, List<String>> judgeFields, List<String> actions) {
        if (actions.size() != 1) {
            throw new IscBizException(String.format(ResManager.loadKDString("只允许指定1个操作类型，当前的操作列表是：%s", "TableUtil_22", "isc-iscb-util", new Object[0]), actions));
        }
        TableAction action = TableAction.find(actions.get(0));
        if (action == null) {
            throw new IscBizException(String.format(ResManager.loadKDString("操作类型 %s 不符合要求。", "TableUtil_23", "isc-iscb-util", new Object[0]), actions));
        }
        return doAction(cn, data, mainTable, entryTables, judgeFields, action);
    }

    /**
     * Chooses the path by whether the main table reports a single primary key. Without one, only
     * the "$" candidate list is passed on, and on that path only the main table is written.
     */
    public static Response doAction(Connection cn, Map<String, Object> data, Table mainTable, Map<String, Pair<Table, String>> entryTables, Map<String, List<String>> judgeFields, TableAction action) {
        if (mainTable.getPrimaryKey() == null)
            return doActionWithMultiPKs(cn, data, mainTable, entryTables, judgeFields.get("$"), action);
        return doActionWithSinglePK(cn, data, mainTable, entryTables, judgeFields, action);
    }

    private static Response doActionWithSinglePK(Connection cn, Map<String, Object> data, Table mainTable, Map<String, Pair<Table, String>> entryTables, Map<String, List<String>> judgeFields, TableAction action) {
        // Passing a null single field makes the "$" list build the WHERE clause; a null result
        // from the scalar query means no row matched, and any candidate field missing from data
        // throws inside appendJudgeField.
        Object id = queryPrimaryKey(data, mainTable, null, judgeFields.get("$"), cn);
        Map<String, String> entry_mapping = new HashMap<String, String>();
        if (id == null) {
            // INSERT and SAVE both insert when no row exists; the entry mapping is filled while
            // the entry rows are inserted.
            if (action == TableAction._INSERT || action == TableAction._SAVE) {
                id = insert(cn, data, mainTable, entryTables, entry_mapping, judgeFields.get("$"));
                return new Response(D.s(id), SaveDataType.INSERT, entry_mapping);
            }
            // UPDATE, DELETE and any other action have nothing to act on here, so the reason is
            // stored in the data map and a NOP with a null id is returned.
            data.put("$reason", String.format(ResManager.loadKDString("目标操作配置的是%s，根据候选键在目标数据中查不到数据，故忽略。", "TableUtil_33", "isc-iscb-util", new Object[0]), new Object[]{action}));
            return new Response(null, SaveDataType.NOP, null);
        }
        // An existing row turns SAVE into an update; the id returned is the one found by the
        // query, not any key value in the incoming data.
        if (action == TableAction._UPDATE || action == TableAction._SAVE) {
            update(cn, data, id, mainTable, entryTables, judgeFields, entry_mapping);
            return new Response(id.toString(), SaveDataType.UPDATE, entry_mapping);
        }
        if (action == TableAction._DELETE) {
            delete(cn, data, id, mainTable, entryTables);
            return new Response(id.toString(), SaveDataType.DELETE, null);
        }
        // Reached for INSERT (or any action not handled above) when the row already exists, so
        // nothing is written.
        data.put("$reason", String.format(ResManager.loadKDString("目标操作配置的是%s，根据候选键在目标数据已存在数据，故忽略。", "TableUtil_34", "isc-iscb-util", new Object[0]), new Object[]{action}));
        return new Response(id.toString(), SaveDataType.NOP, null);
    }

    private static Response doActionWithMultiPKs(Connection cn, Map<String, Object> data, Table mainTable, Map<String, Pair<Table, String>> entryTables, List<String> judgeFields, TableAction action) {
        // Counts rows matching all candidate fields: 0 leads to an insert, 1 to an update or
        // delete, and any larger count to an exception.
        int count = queryRowCount(data, mainTable, judgeFields, cn);
        if (count == 0) {
            if (action == TableAction._INSERT || action == TableAction._SAVE) {
                insert(cn, mainTable, data);
                return new Response(null, SaveDataType.INSERT, null);
            }
            data.put("$reason", String.format(ResManager.loadKDString("目标操作配置的是%s，根据候选键在目标数据中查不到数据，故忽略。", "TableUtil_33", "isc-iscb-util", new Object[0]), new Object[]{action}));
            return new Response(null, SaveDataType.NOP, null);
        }
        if (count == 1) {
            if (action == TableAction._UPDATE || action == TableAction._SAVE) {
                // False comes back either when every data key was excluded from SET (so no
                // statement ran) or when the UPDATE changed no rows.
                boolean affected = update(cn, mainTable, data, judgeFields);
                if (affected)
                    return new Response(null, SaveDataType.UPDATE, null);
                data.put("$reason", String.format(ResManager.loadKDString("目标操作配置的是%s，执行UPDATE语句返回false，故忽略。", "TableUtil_35", "isc-iscb-util", new Object[0]), new Object[]{action}));
                return new Response(null, SaveDataType.NOP, null);
            }

            if (action == TableAction._DELETE) {
                delete(cn, mainTable, data, judgeFields);
                return new Response(null, SaveDataType.DELETE, null);
            }
            // INSERT against an existing single row ends up here as a NOP.
            data.put("$reason", String.format(ResManager.loadKDString("目标操作配置的是%s，不支持的操作，故忽略。", "TableUtil_36", "isc-iscb-util", new Object[0]), new Object[]{action}));
            return new Response(null, SaveDataType.NOP, null);
        }
        // The condition text is only for the error message; it is never executed, so values are
        // appended unquoted as their toString forms.
        StringBuilder condition = new StringBuilder();
        for (String name : judgeFields) {
            if (condition.length() > 0) {
                condition.append(" AND ");
            }
            condition.append(name).append('=').append(data.get(name));
        }
        throw new IscBizException(String.format(ResManager.loadKDString("根据候选键字段值查询到%1$s行数据，条件是：%2$s", "TableUtil_24", "isc-iscb-util", new Object[0]), new Object[]{Integer.valueOf(count), condition}));
    }


    /**
     * Deletes the main row by its key first, then every row of each entry table whose master field
     * holds the same id; the data map itself is not read.
     */
    private static void delete(Connection cn, Map<String, Object> data, Object id, Table mainTable, Map<String, Pair<Table, String>> entryTables) {
        String pk = mainTable.getPrimaryKey().getName();
        delete(cn, mainTable, pk, id);
        for (Pair<Table, String> p : entryTables.values()) {
            Table entryTable = p.getA();
            String master_field = p.getB();
            delete(cn, entryTable, master_field, id);
        }
    }

    /**
     * Outside strict mode the main key value must already be in data; in strict mode it may be
     * absent because only present fields are inserted.
     */
    private static Object insert(Connection cn, Map<String, Object> data, Table mainTable, Map<String, Pair<Table, String>> entryTables, Map<String, String> entry_mapping, List<String> judgeFields) {
        String pk = mainTable.getPrimaryKey().getName();
        Object id = data.get(pk);
        if (id == null && !useStrict(data)) {
            throw new IscBizException(String.format(ResManager.loadKDString("目标表主键字段（%s）值不可为空！", "TableUtil_25", "isc-iscb-util", new Object[0]), new Object[]{mainTable.getPrimaryKey()}));
        }
        insert(cn, mainTable, data);
        if (id == null) {
            // the key was generated by the database, read it back by the candidate keys
            id = queryPrimaryKey(data, mainTable, null, judgeFields, cn);
            data.put(pk, id);
        }
        // Stamps the main key into data and into each entry's master field before the entries are
        // inserted, so child rows reference the parent.
        setId(data, id, mainTable, entryTables);
        for (Map.Entry<String, Pair<Table, String>> e : entryTables.entrySet()) {
            Pair<Table, String> p = e.getValue();
            Table entryTable = p.getA();
            for (Map<String, Object> entry : getEntries(data, e.getKey())) {
                insert(cn, entryTable, entry);

                recordEntryMapping(entry, entry_mapping, entryTable);
            }
        }
        return id;
    }

    /**
     * Maps the source entry's "$id" to the entry row's key as strings; a later entry with the same
     * "$id" overwrites the earlier pair.
     */
    private static void recordEntryMapping(Map<String, Object> entry, Map<String, String> entry_mapping, Table entryTable) {
        String source_oid = D.s(entry.get("$id"));
        String entry_id = D.s(entry.get(entryTable.getPrimaryKeyName()));
        entry_mapping.put(source_oid, entry_id);
    }

    private static void update(Connection cn, Map<String, Object> data, Object id, Table mainTable, Map<String, Pair<Table, String>> entryTables, Map<String, List<String>> judgeFields, Map<String, String> entry_mapping) {
        // setId runs first so the by-key UPDATE finds the existing row and each entry carries the
        // master field value before synchronisation.
        setId(data, id, mainTable, entryTables);
        update(cn, mainTable, data);

        for (Map.Entry<String, Pair<Table, String>> e : entryTables.entrySet()) {
            Pair<Table, String> p = e.getValue();
            Table entryTable = p.getA();
            String master_field = p.getB();
            String entryName = e.getKey();
            List<Map<String, Object>> entries = getEntries(data, entryName);
            // The entry table's candidate fields are looked up by the entry name; a missing list
            // makes the synchronisation throw.
            update(cn, entryTable, entries, master_field, id, judgeFields.get(entryName), entry_mapping);
        }
    }

    /**
     * Synchronises one entry table with the incoming entries: existing rows for the master id are
     * keyed by candidate values, matching entries are updated, unmatched entries inserted, and
     * existing rows left unmatched deleted. Example: stored keys A and B, incoming A and C, so A
     * is updated, C inserted and B deleted. Deletes run before updates and inserts.
     */
    private static void update(Connection cn, Table entryTable, List<Map<String, Object>> entries, String master_field, Object id, List<String> judgeFields, Map<String, String> entry_mapping) {
        if (judgeFields == null) {
            throw new IscBizException(String.format(ResManager.loadKDString("必须指定分录表（%s）的候选键字段！", "TableUtil_26", "isc-iscb-util", new Object[0]), new Object[]{entryTable.getName()}));
        }
        // The key column is added to the selected columns so the matched row can supply its key
        // below; the set removes the duplicate when the key is also a candidate field.
        HashSet<String> fields = new HashSet<String>(judgeFields);
        fields.add(entryTable.getPrimaryKey().getName());
        int i = 0;
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ");
        for (String jf : fields) {
            i++;
            if (i > 1) {
                sql.append(", ");
            }
            sql.append(entryTable.getField(jf).getBinding());
        }
        sql.append(" FROM ").append(entryTable.getQuotedName());
        Column mf = entryTable.getField(master_field);
        sql.append(" WHERE ").append(mf.getBinding()).append("=?");
        // Only rows belonging to this master id are loaded, so rows of other parents are never
        // matched or deleted.
        List<DataRow> exists = DbUtil.executeList(cn, sql.toString(), Collections.singletonList(mf.toSqlParam(id)), Collections.singletonList(Integer.valueOf(mf.getSqlType())));


        Map<String, DataRow> mapping = new HashMap<String, DataRow>(exists.size());
        for (DataRow row : exists) {
            // Rows are indexed by the joined candidate values; two stored rows with equal values
            // share one map slot, and the later one wins.
            String keys = calcKeys(row, judgeFields);
            mapping.put(keys, row);
        }


        String pk = entryTable.getPrimaryKey().getName();
        List<Map<String, Object>> for_insert = new ArrayList<Map<String, Object>>();
        List<Map<String, Object>> for_update = new ArrayList<Map<String, Object>>();
        for (Map<String, Object> entry : entries) {
            String keys = calcKeys(entry, judgeFields);
            // Removing the match means each stored row pairs with at most one entry; a second
            // entry with the same candidate values goes to the insert list.
            DataRow original = mapping.remove(keys);
            if (original == null) {
                for_insert.add(entry);
            } else {
                // Copying the stored key into the entry lets the by-key update target that exact
                // row and lets the mapping report the real key.
                entry.put(pk, original.get(pk));
                for_update.add(entry);
            }
        }


        // rows left in the mapping have no matching entry any more
        for (Map<String, Object> entry : mapping.values()) {
            delete(cn, entryTable, entry);
        }
        for (Map<String, Object> entry : for_update) {
            update(cn, entryTable, entry);

            recordEntryMapping(entry, entry_mapping, entryTable);
        }
        for (Map<String, Object> entry : for_insert) {
            insert(cn, entryTable, entry);

            recordEntryMapping(entry, entry_mapping, entryTable);
        }
    }

    /**
     * Deletes one stored row by its primary key value taken from the row map.
     */
    private static void delete(Connection cn, Table entryTable, Map<String, Object> entry) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(entryTable.getQuotedName());
        Column pk = entryTable.getPrimaryKey();
        sql.append(" WHERE ").append(pk.getBinding()).append("=?");
        Object id = pk.toSqlParam(entry.get(pk.getName()));
        DbUtil.executeUpdate(cn, sql.toString(), Collections.singletonList(id), Collections.singletonList(Integer.valueOf(pk.getSqlType())));
    }

    /**
     * Deletes every row of the table whose given field equals the value, converted through that
     * column's toSqlParam.
     */
    private static void delete(Connection cn, Table table, String field, Object value) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(table.getQuotedName());
        Column f = table.getField(field);
        sql.append(" WHERE ").append(f.getBinding()).append("=?");
        Object id = f.toSqlParam(value);
        DbUtil.executeUpdate(cn, sql.toString(), Collections.singletonList(id), Collections.singletonList(Integer.valueOf(f.getSqlType())));
    }

    /**
     * Updates one row by primary key, setting every data key the table knows as a column. The key
     * is removed from data during SQL building so it never appears in SET, and is put back
     * afterwards.
     */
    public static boolean update(Connection cn, Table table, Map<String, Object> data) {
        Column pk = table.getPrimaryKey();
        Object id = data.remove(pk.getName());
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(table.getQuotedName());
        sql.append(" SET ");
        List<Object> values = new ArrayList<Object>();
        List<Integer> types = new ArrayList<Integer>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            Column f = table.findField(e.getKey());
            if (f != null) {
                if (values.size() > 0) {
                    sql.append(", ");
                }
                sql.append(f.getBinding()).append("=?");
                // Values and types are appended in the same order as the placeholders, and the key
                // value is appended last for the WHERE clause.
                values.add(f.toSqlParam(e.getValue()));
                types.add(Integer.valueOf(f.getSqlType()));
            }
        }
        sql.append(" WHERE ").append(pk.getBinding()).append("=?");
        values.add(pk.toSqlParam(id));
        types.add(Integer.valueOf(pk.getSqlType()));
        // Restored before execution, so data holds the key again even if the statement throws.
        data.put(pk.getName(), id);
        int affected = DbUtil.executeUpdate(cn, sql.toString(), values, types);
        return affected > 0;
    }

    /**
     * Strict mode inserts only the data keys that are table columns; otherwise every column is
     * bound, and missing values become NULL or a type default through setParameter.
     */
    public static void insert(Connection cn, Table table, Map<String, Object> data) {
        PreparedStatement ps;
        if (useStrict(data)) {
            List<String> fields = selectFields(table, data);
            String sql = prepareInsertSQL(table, fields);
            ps = null;
            try {
                ps = cn.prepareStatement(sql);
                setParamsForInsert(table, ps, data, fields);
                ps.executeUpdate();
            } catch (SQLException e) {
                // SQLExceptions are rethrown wrapped as SQL_INSERT_FAILURE; the statement is
                // closed in finally on both branches.
                throw DatabaseError.SQL_INSERT_FAILURE.wrap(e);
            } finally {
                DbUtil.close(ps);
            }
        } else {
            String sql = prepareInsertSQL(table);
            ps = null;
            try {
                ps = cn.prepareStatement(sql);
                setParamsForInsert(table, ps, data);
                ps.executeUpdate();
            } catch (SQLException e) {
                throw DatabaseError.SQL_INSERT_FAILURE.wrap(e);
            } finally {
                DbUtil.close(ps);
            }
        }
    }

    // in strict mode only the fields present in the data are inserted
    public static boolean useStrict(Map<String, Object> data) {
        // Only the presence of the key matters; its value, even null, is never read.
        return data.containsKey("use strict");
    }

    /**
     * Keeps data keys the table has as columns, in the map's iteration order; the same list drives
     * both the column list and the parameter binding, so positions stay aligned.
     */
    public static List<String> selectFields(Table table, Map<String, Object> row) {
        List<String> fields = new ArrayList<String>(row.size());
        for (String name : row.keySet()) {
            if (table.hasField(name)) {
                fields.add(name);
            }
        }
        return fields;
    }

    /**
     * Accepts an entry value that is a list of maps or a single map; null yields an empty list,
     * and any other value fails at the Map cast.
     */
    private static List<Map<String, Object>> getEntries(Map<String, Object> o, String entryName) {
        Object value = o.get(entryName);
        if (value == null) {
            return Collections.emptyList();
        }
        List<Map<String, Object>> entries = null;
        if (value instanceof List) {
            entries = (List<Map<String, Object>>) value;
        } else {
            entries = Collections.singletonList((Map<String, Object>) value);
        }
        return entries;
    }

    /**
     * Writes the id into data under the main key name and into the master field of every entry of
     * every entry table, overwriting existing values.
     */
    public static void setId(Map<String, Object> data, Object id, Table mainTable, Map<String, Pair<Table, String>> entryTables) {
        data.put(mainTable.getPrimaryKey().getName(), id);

        for (Map.Entry<String, Pair<Table, String>> e : entryTables.entrySet()) {
            Pair<Table, String> p = e.getValue();
            String master_field = p.getB();
            for (Map<String, Object> entry : getEntries(data, e.getKey())) {
                entry.put(master_field, id);
            }
        }
    }

    /**
     * Fails early when the table has no key name, then selects that column by the candidate
     * fields.
     */
    public static Object queryPrimaryKey(Map<String, Object> data, Table table, String judgeField, List<String> judgeFields, Connection cn) {
        String pk = table.getPrimaryKeyName();
        if (pk == null) {
            throw new IscBizException(String.format(ResManager.loadKDString("数据表%s主键字段未设置!", "TableUtil_27", "isc-iscb-util", new Object[0]), new Object[]{table.getName()}));
        }
        return querySingleValue(cn, table, pk, data, judgeField, judgeFields);
    }

    /**
     * The values and types lists start empty and are filled by the SQL builder in placeholder
     * order before the scalar query runs.
     */
    public static Object querySingleValue(Connection cn, Table table, String fieldName, Map<String, Object> data, String judgeField, List<String> judgeFields) {
        List<Object> values = new ArrayList<Object>();
        List<Integer> types = new ArrayList<Integer>();
        String sql = generateQuerySingleValueSQL(table, fieldName, data, judgeField, judgeFields, values, types);
        return DbUtil.executeScalar(cn, sql, values, types);
    }

    /**
     * appendJudgeField adds exactly one value per field or throws, so values.isEmpty() marks the
     * first condition and suppresses the leading AND.
     */
    private static int queryRowCount(Map<String, Object> data, Table table, List<String> judgeFields, Connection cn) {
        List<Object> values = new ArrayList<Object>();
        List<Integer> types = new ArrayList<Integer>();
        StringBuilder sql = new StringBuilder("SELECT COUNT(*) AS C FROM ");
        sql.append(table.getQuotedName()).append(" WHERE ");
        for (String name : judgeFields) {
            appendJudgeField(sql, table, data, values, types, name, values.isEmpty());
        }
        // The count comes back from executeScalar and is converted to int by D.i.
        return D.i(DbUtil.executeScalar(cn, sql.toString(), values, types));
    }

    /**
     * Updates rows matched by candidate fields, setting every other known non-key column. SET
     * values are collected before WHERE values, matching the placeholder order. If no column
     * qualifies for SET, nothing runs and false is returned.
     */
    public static boolean update(Connection cn, Table table, Map<String, Object> data, List<String> judgeFields) {
        StringBuilder sql = new StringBuilder();
        sql.append("UPDATE ").append(table.getQuotedName());
        sql.append(" SET ");
        List<Object> values = new ArrayList<Object>();
        List<Integer> types = new ArrayList<Integer>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            appendSetField(sql, table, e, values, types, judgeFields);
        }


        if (values.isEmpty()) {
            return false;
        }
        sql.append(" WHERE ");
        boolean first = true;
        for (String name : judgeFields) {
            // An explicit flag is needed here because values already holds the SET values, so
            // isEmpty() can't mark the first condition.
            appendJudgeField(sql, table, data, values, types, name, first);
            first = false;
        }
        int affected = DbUtil.executeUpdate(cn, sql.toString(), values, types);
        return affected > 0;
    }


    /**
     * Deletes all rows matching the candidate fields and reports whether any row was affected.
     */
    public static boolean delete(Connection cn, Table table, Map<String, Object> data, List<String> judgeFields) {
        StringBuilder sql = new StringBuilder();
        sql.append("DELETE FROM ").append(table.getQuotedName());
        List<Object> values = new ArrayList<Object>();
        List<Integer> types = new ArrayList<Integer>();

        sql.append(" WHERE ");
        for (String name : judgeFields) {
            appendJudgeField(sql, table, data, values, types, name, values.isEmpty());
        }


        int affected = DbUtil.executeUpdate(cn, sql.toString(), values, types);
        return affected > 0;
    }

    /**
     * Skips data keys that are not columns, primary-key columns and candidate fields, so the row's
     * identity is never rewritten by the update.
     */
    private static void appendSetField(StringBuilder sql, Table table, Map.Entry<String, Object> e, List<Object> values, List<Integer> types, List<String> judgeFields) {
        Column f = table.findField(e.getKey());
        if (f == null) {
            return;
        }
        if (f.isPrimaryKey()) {
            return;
        }
        if (judgeFields.contains(f.getName())) {
            return;
        }

        if (values.size() > 0) {
            sql.append(", ");
        }
        sql.append(f.getBinding()).append("=?");
        values.add(f.toSqlParam(e.getValue()));
        types.add(Integer.valueOf(f.getSqlType()));
    }

    /**
     * A non-null single field takes precedence and the list is ignored; otherwise every listed
     * field is ANDed together.
     */
    public static String generateQuerySingleValueSQL(Table table, String fieldName, Map<String, Object> data, String judgeField, List<String> judgeFields, List<Object> values, List<Integer> types) {
        Column field = table.getField(fieldName);
        StringBuilder sql = new StringBuilder();
        sql.append("SELECT ").append(field.getBinding());
        sql.append(" FROM ").append(table.getQuotedName());
        sql.append(" WHERE ");
        if (judgeField != null) {
            appendJudgeField(sql, table, data, values, types, judgeField, true);
        } else {
            for (String name : judgeFields) {
                appendJudgeField(sql, table, data, values, types, name, values.isEmpty());
            }
        }
        return sql.toString();
    }

    /**
     * A null value throws instead of emitting "= ?" with NULL, which would never match in SQL;
     * each call appends exactly one value and type.
     */
    private static void appendJudgeField(StringBuilder sql, Table table, Map<String, Object> o, List<Object> values, List<Integer> types, String field, boolean first) {
        Object value = o.get(field);
        if (value == null) {
            throw new IscBizException(String.format(ResManager.loadKDString("目标字段（%s）值为空！", "TableUtil_28", "isc-iscb-util", new Object[0]), new Object[]{field}));
        }
        if (!first) {
            sql.append(" AND ");
        }
        Column f = table.getField(field);
        sql.append(f.getBinding()).append("=?");
        values.add(f.toSqlParam(value));
        types.add(Integer.valueOf(f.getSqlType()));
    }

    /**
     * Lists every column in index order with one placeholder each. Example: columns a, b, c give
     * "INSERT INTO t(a,b,c)VALUES(?,?,?)". The parameter setter walks the same indexes.
     */
    public static String prepareInsertSQL(Table table) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(table.getQuotedName());
        sql.append('(');
        for (int i = 0; i < table.getFieldCount(); i++) {
            Column c = table.getField(i);
            if (i > 0) {
                sql.append(',');
            }
            sql.append(c.getBinding());
        }
        sql.append(")VALUES(");
        for (int i = 0; i < table.getFieldCount(); i++) {
            if (i > 0) {
                sql.append(',');
            }
            sql.append('?');
        }
        sql.append(')');
        return sql.toString();
    }

    /**
     * Builds the column list and the placeholder list side by side, so n fields always yield n
     * placeholders in the same order.
     */
    public static String prepareInsertSQL(Table table, List<String> fields) {
        StringBuilder sql = new StringBuilder();
        sql.append("INSERT INTO ").append(table.getQuotedName());
        sql.append('(');
        StringBuilder values = new StringBuilder();
        boolean first = true;
        for (String name : fields) {
            if (first) {
                first = false;
            } else {
                sql.append(',');
                values.append(',');
            }
            Column c = table.getField(name);
            sql.append(c.getBinding());
            values.append('?');
        }
        sql.append(")VALUES(").append(values).append(')');
        return sql.toString();
    }

    /**
     * Binds each column by its zero-based table index; setParameter shifts to JDBC's 1-based
     * positions.
     */
    public static void setParamsForInsert(Table table, PreparedStatement ps, Map<String, Object> data) {
        for (int i = 0; i < table.getFieldCount(); i++) {
            Column f = table.getField(i);
            setParameter(ps, data, f, i);
        }
    }

    /**
     * The counter follows the fields list, matching the placeholder order from the list-based
     * prepareInsertSQL.
     */
    public static void setParamsForInsert(Table table, PreparedStatement ps, Map<String, Object> data, List<String> fields) {
        int i = 0;
        for (String name : fields) {
            Column f = table.getField(name);
            setParameter(ps, data, f, i);
            i++;
        }
    }

    /**
     * Converts a data value with the column type's narrow and then forSave; a null result falls
     * back to the column default, and any failure is rethrown with the field name, type and
     * original value.
     */
    public static Object getValue(Map<String, Object> data, Column f) {
        try {
            Object value = f.getDataType().narrow(data.get(f.getName()));
            Object raw = f.getDataType().forSave(value);
            if (raw != null) {
                return raw;
            }
            return getDefaultValue(f);
        } catch (Exception e) {
            throw new IscBizException(String.format(ResManager.loadKDString("设置字段[%1$s]参数值异常，字段类型[%2$s],原值:[%3$s],原因: %4$s", "TableUtil_29", "isc-iscb-util", new Object[0]),
                    new Object[]{f.getName(), f.getDataType(), data.get(f.getName()), e.getMessage()}), e);
        }
    }

    /**
     * Nullable columns default to null; non-nullable strings become a single space, integers and
     * longs 0, decimals zero, and any other type throws.
     */
    private static Object getDefaultValue(Column f) {
        if (f.isNullable()) {
            return null;
        }
        DataType t = f.getDataType();
        if (t instanceof StringType) {
            return " ";
        }
        if (t instanceof IntegerType) {
            return Integer.valueOf(0);
        }
        if (t instanceof LongType) {
            return Long.valueOf(0L);
        }
        if (t instanceof DecimalType) {
            return BigDecimal.ZERO;
        }
        throw new IscBizException(String.format(ResManager.loadKDString("字段（%s）赋值不可为空！", "TableUtil_30", "isc-iscb-util", new Object[0]), new Object[]{f.getName()}));
    }

    /**
     * Uses the same narrow-then-forSave conversion as getValue, but a non-nullable column of a
     * type without a default is bound as SQL NULL here instead of throwing.
     */
    public static void setParameter(PreparedStatement ps, Map<String, Object> data, Column f, int i) {
        try {
            Object value = f.getDataType().narrow(data.get(f.getName()));
            Object raw = f.getDataType().forSave(value);
            if (raw == null) {
                if (!f.isNullable()) {
                    setDefaultValue(ps, f, i);
                } else {
                    ps.setNull(i + 1, f.getSqlType());
                }
            } else {
                // The column's SQL type is passed with the value so the driver converts it to that
                // type.
                ps.setObject(i + 1, raw, f.getSqlType());
            }
        } catch (Exception e) {
            throw new IscBizException(String.format(ResManager.loadKDString("设置字段[%1$s]参数值异常，字段类型[%2$s],原值:[%3$s],异常: %4$s", "TableUtil_31", "isc-iscb-util", new Object[0]),
                    new Object[]{f.getName(), f.getDataType(), data.get(f.getName()), e.getMessage()}), e);
        }
    }

    /**
     * Same defaults as getDefaultValue: a space for strings, 0 for integers and longs, zero for
     * decimals, and NULL for any other type.
     */
    private static void setDefaultValue(PreparedStatement ps, Column f, int i) throws SQLException {
        if (f.getDataType() instanceof StringType) {
            ps.setObject(i + 1, " ", f.getSqlType());
        } else if (f.getDataType() instanceof IntegerType) {
            ps.setObject(i + 1, Integer.valueOf(0), f.getSqlType());
        } else if (f.getDataType() instanceof LongType) {
            ps.setObject(i + 1, Long.valueOf(0L), f.getSqlType());
        } else if (f.getDataType() instanceof DecimalType) {
            ps.setObject(i + 1, BigDecimal.ZERO, f.getSqlType());
        } else {
            ps.setNull(i + 1, f.getSqlType());
        }
    }

    /**
     * Joins candidate values, each followed by a newline: fields code and name holding "A" and "B"
     * give "A\nB\n". Values are compared through toString, so Integer 1 and "1" produce the same
     * key; a null value throws.
     */
    public static String calcKeys(Map<String, Object> tar, List<String> judgeFields) {
        StringBuilder sb = new StringBuilder();
        for (String key : judgeFields) {
            Object value = tar.get(key);
            if (value == null) {
                throw new IscBizException(String.format(ResManager.loadKDString("候选键字段(%s)未赋值，请检查方案配置和源表数据。", "TableUtil_32", "isc-iscb-util", new Object[0]), new Object[]{key}));
            }
            sb.append(value).append('\n');
        }
        return sb.toString();
    }

    /**
     * Builds CREATE TABLE DDL: each column gets its quoted qualified name, the dialect's type and
     * NOT NULL or NULL, and a primary key constraint lists every key column when any exist.
     */
    public static String createTableSQL(Table table, DbType db) {
        StringBuilder sql = new StringBuilder();
        String tableName = db.qualifyTableName(table.getName());
        char quotChar = db.getQuotChar();
        sql.append("CREATE TABLE ").append(quotChar).append(tableName).append(quotChar).append(" (");
        for (int i = 0; i < table.getFieldCount(); i++) {
            Column c = table.getField(i);
            if (i > 0) {
                sql.append(',');
            }
            sql.append("\r\n    ");
            sql.append(quotChar).append(db.qualifyColumnName(c.getName())).append(quotChar);
            sql.append(' ').append(db.getDataType(c));
            if (!c.isNullable()) {
                sql.append(" NOT NULL");
            } else {
                sql.append("  NULL  ");
            }
        }
        List<Column> pks = table.getPrimaryKeys();
        if (!pks.isEmpty()) {
            sql.append(",\r\n    CONSTRAINT ");
            String upperName = tableName.toUpperCase(Locale.ENGLISH);
            // The constraint name is the upper-cased table name with a leading "T_" replaced by
            // "PK_": "t_order" becomes "PK_ORDER", while "orders" becomes "PK_ORDERS".
            String constraint = "PK_" + (upperName.startsWith("T_") ? upperName.substring(2) : upperName);
            sql.append(constraint);
            sql.append(" PRIMARY KEY(");
            for (Column c : pks) {
                // A trailing '(' means no key column has been written yet, so no separator is
                // added before the first one.
                if (sql.charAt(sql.length() - 1) != '(') {
                    sql.append(", ");
                }
                sql.append(quotChar).append(db.qualifyColumnName(c.getName())).append(quotChar);
            }
            sql.append(" )");
        }
        sql.append("\r\n)");
        return sql.toString();
    }
}
