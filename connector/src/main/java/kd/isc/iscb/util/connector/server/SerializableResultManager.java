/*
 * Stores, reads and deletes the slices of one result under its id, numbered from 0; getResult
 * joins them again in that order and parses the JSON text. Each method given a context borrows its
 * connection and hands it back with dispose in a finally block, even when a statement fails. clean
 * works on the caller's own connection instead and leaves it open.
 */
package kd.isc.iscb.util.connector.server;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import kd.isc.iscb.util.misc.Json;

/**
 * Keeps large results as slices of their JSON text in the table t_iscb_result_slice.
 */
public class SerializableResultManager {

	public static void saveChunks(ConnectorContext ctx, String id, List<String> chunks) {
		Connection cn = ctx.getConnection();
		try (PreparedStatement ps = cn.prepareStatement("INSERT INTO t_iscb_result_slice (fid, fseq, fdata, fcreatetime) VALUES (?, ?, ?, ?)")) {
			// All slices of one id share this timestamp, so clean removes either all of them or
			// none.
			Timestamp now = new Timestamp(System.currentTimeMillis());
			for (int i = 0; i < chunks.size(); i++) {
				ps.setString(1, id);
				// The index becomes fseq, which getResult sorts by; a text of three slices is
				// stored as 0, 1 and 2.
				ps.setInt(2, i);
				ps.setString(3, chunks.get(i));
				ps.setTimestamp(4, now);
				ps.executeUpdate();
			}
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			ctx.dispose(cn);
		}
	}

	/** The result kept under the id, or null when none is kept. */
	public static Object getResult(ConnectorContext ctx, String id) {
		Connection cn = ctx.getConnection();
		try (PreparedStatement ps = cn.prepareStatement("SELECT fdata FROM t_iscb_result_slice WHERE fid = ? ORDER BY fseq")) {
			ps.setString(1, id);
			StringBuilder text = new StringBuilder();
			try (ResultSet rs = ps.executeQuery()) {
				while (rs.next()) {
					text.append(rs.getString(1));
				}
			}
			// An id with no rows joins to empty text, so it returns null instead of failing in the
			// parser.
			return text.length() == 0 ? null : Json.toObject(text.toString());
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			ctx.dispose(cn);
		}
	}

	public static void removeChunks(ConnectorContext ctx, String id) {
		Connection cn = ctx.getConnection();
		try (PreparedStatement ps = cn.prepareStatement("DELETE FROM t_iscb_result_slice WHERE fid = ?")) {
			ps.setString(1, id);
			ps.executeUpdate();
		} catch (SQLException e) {
			throw new IllegalStateException(e);
		} finally {
			ctx.dispose(cn);
		}
	}

	/** Removes the slices kept since before the given time; returns how many. */
	public static int clean(Connection cn, long before) throws SQLException {
		try (PreparedStatement ps = cn.prepareStatement("DELETE FROM t_iscb_result_slice WHERE fcreatetime < ?")) {
			ps.setTimestamp(1, new Timestamp(before));
			return ps.executeUpdate();
		}
	}
}
