package kd.isc.iscb.util.db;

import java.lang.reflect.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.isc.iscb.util.err.DatabaseError;
import kd.isc.iscb.util.io.ObjectReader;

/**
 * Runs statements with parameters on a connection. Each value is bound with the {@link java.sql.Types}
 * code at the same place in the list of types (a null value as SQL NULL of that type); rows come back
 * as {@link DataRow}s.
 */
public final class DbUtil {

    private DbUtil() {
    }

    public static int executeUpdate(Connection cn, String sql, List<?> values, List<Integer> types) {
        PreparedStatement ps = null;
        try {
            ps = prepare(cn, sql, values, types);
            return ps.executeUpdate();
        } catch (SQLException e) {
            throw DatabaseError.SQL_UPDATE_FAILURE.wrap(e);
        } finally {
            close(ps);
        }
    }

    /**
     * The first column of the first row, or null when there is no row.
     */
    public static Object executeScalar(Connection cn, String sql, List<?> values, List<Integer> types) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        try {
            ps = prepare(cn, sql, values, types);
            rs = ps.executeQuery();
            return rs.next() ? rs.getObject(1) : null;
        } catch (SQLException e) {
            throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
        } finally {
            close(rs);
            close(ps);
        }
    }

    public static List<DataRow> executeList(Connection cn, String sql, List<?> values, List<Integer> types) {
        ObjectReader<DataRow> reader = executeQuery(cn, sql, values, types);
        try {
            return toList(reader);
        } finally {
            close(reader);
        }
    }

    /**
     * The rows of a query, read one by one; closing the reader closes the statement.
     */
    public static ObjectReader<DataRow> executeQuery(Connection cn, String sql, List<?> values, List<Integer> types) {
        final PreparedStatement ps;
        final ResultSet rs;
        final ResultSetMetaData meta;
        try {
            ps = prepare(cn, sql, values, types);
        } catch (SQLException e) {
            throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
        }
        try {
            rs = ps.executeQuery();
            meta = rs.getMetaData();
        } catch (SQLException e) {
            close(ps);
            throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
        }
        return new ObjectReader<DataRow>() {
            public DataRow read() {
                try {
                    if (!rs.next()) {
                        return null;
                    }
                    DataRow row = new DataRow();
                    for (int i = 1; i <= meta.getColumnCount(); i++) {
                        row.put(meta.getColumnLabel(i), rs.getObject(i));
                    }
                    return row;
                } catch (SQLException e) {
                    throw DatabaseError.SQL_QUERY_FAILURE.wrap(e);
                }
            }

            public void close() {
                DbUtil.close(rs);
                DbUtil.close(ps);
            }
        };
    }

    public static <T> List<T> toList(ObjectReader<T> reader) {
        List<T> list = new ArrayList<T>();
        for (T o = reader.read(); o != null; o = reader.read()) {
            list.add(o);
        }
        return list;
    }

    private static PreparedStatement prepare(Connection cn, String sql, List<?> values, List<Integer> types) throws SQLException {
        PreparedStatement ps = cn.prepareStatement(sql);
        try {
            for (int i = 0; i < values.size(); i++) {
                Object value = values.get(i);
                Integer type = i < types.size() ? types.get(i) : null;
                if (type == null) {
                    ps.setObject(i + 1, value);
                } else if (value == null) {
                    ps.setNull(i + 1, type.intValue());
                } else {
                    ps.setObject(i + 1, value, type.intValue());
                }
            }
            return ps;
        } catch (SQLException e) {
            close(ps);
            throw e;
        }
    }

    /**
     * Closes a statement, result set, reader or connection; a failure to close is ignored.
     */
    public static void close(AutoCloseable c) {
        if (c != null) {
            try {
                c.close();
            } catch (Exception e) {
                // nothing left to do with it
            }
        }
    }

    /**
     * Ends the connection's open transaction, committed or rolled back, and closes it.
     */
    public static void close(Connection cn, boolean commit) {
        if (cn == null) {
            return;
        }
        try {
            if (!cn.getAutoCommit()) {
                if (commit) {
                    cn.commit();
                } else {
                    cn.rollback();
                }
            }
        } catch (SQLException e) {
            throw DatabaseError.SQL_UPDATE_FAILURE.wrap(e);
        } finally {
            close(cn);
        }
    }

    /**
     * An estimate of the bytes that a value takes in memory: texts two bytes a character, maps,
     * collections and arrays the sum of their elements, each with a header.
     */
    public static long getObjectSize(Object o) {
        if (o == null) {
            return 0;
        }
        if (o instanceof CharSequence) {
            return 40 + 2L * ((CharSequence) o).length();
        }
        if (o instanceof Number || o instanceof Boolean || o instanceof Character || o instanceof Date) {
            return 24;
        }
        if (o instanceof byte[]) {
            return 16 + ((byte[]) o).length;
        }
        long size = 16;
        if (o instanceof Map) {
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                size += 32 + getObjectSize(e.getKey()) + getObjectSize(e.getValue());
            }
        } else if (o instanceof Collection) {
            for (Object e : (Collection<?>) o) {
                size += 8 + getObjectSize(e);
            }
        } else if (o.getClass().isArray()) {
            for (int i = 0; i < Array.getLength(o); i++) {
                size += 8 + getObjectSize(Array.get(o, i));
            }
        } else {
            size += getObjectSize(o.toString());
        }
        return size;
    }
}
