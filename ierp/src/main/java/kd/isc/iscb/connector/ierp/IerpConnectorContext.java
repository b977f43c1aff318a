/*
 * Supplies the connector server with the IERP-side environment it works in: the SQL key, a
 * connection, logging, permission checks and storage of serialized results. The only state is the
 * static logger. getConnection and dispose pair up around each use of a connection. isValid first
 * looks at the data center's permission mode and only then falls back to a check per object and
 * operation.
 */
package kd.isc.iscb.connector.ierp;

import java.sql.Connection;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.isc.iscb.platform.core.connector.ierp.IerpUtil;
import kd.isc.iscb.platform.core.connector.self.SelfConnection;
import kd.isc.iscb.platform.core.dc.DataCopyTask;
import kd.isc.iscb.util.connector.IscHubConfigUtil;
import kd.isc.iscb.util.connector.PermissionMode;
import kd.isc.iscb.util.connector.server.ConnectorCallback;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.Returns;
import kd.isc.iscb.util.connector.server.SerializableResultManager;
import kd.isc.iscb.util.connector.server.SerializableReturns;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Json;

public class IerpConnectorContext implements ConnectorContext {
	
	public String getKey() {
		String sqlKey = D.s(IerpConnectorUtil.getSQLKey());
		// A missing SQL key and the placeholder "#" both leave the context without a key.
		if (sqlKey == null || "#".equals(sqlKey)) {
			throw new IscBizException(ResManager.loadKDString("未配置连接器的SQL密钥(ISC_IERP_SQL_KEY)。", "IerpConnectorContext_0", "isc-iscb-connector-ierp", new Object[0]));
		}
		return sqlKey;
	}
	
	public Connection getConnection() {
		return new SelfConnection();
	}

	public void dispose(Connection cn) {
		DbUtil.close(cn, false);
	}

	public boolean supportsTransaction() {
		return false;
	}

	public void logger(String message, Throwable error) {
		log.warn(message, error);
		
	}

	public void logger(String command, String sql, Map<String, Object> params) {
		// Builds up to three parts: a Command line, a Sql line only when sql is non-null, then the
		// params as JSON. For example, command Query with a null sql logs "Command:Query" followed
		// by "Params:{...}".
		StringBuilder message = new StringBuilder();
		message.append("Command:").append(command).append("\r\n");
		if (sql != null) {
			message.append("Sql:").append(sql).append("\r\n");
		}
		message.append("Params:").append(Json.toString(params));
		log.info(message.toString());
	}

	public boolean isValid(String meta, Operation op) {
		String dataCenter = IerpUtil.getAccountKey();
		PermissionMode mode = ConnectorCallback.getPermissionMode(dataCenter);
		// The constant is on the left, so a null mode matches neither PUBLIC nor DENY_ALL and
		// falls through to the per-object check.
		if (PermissionMode.PUBLIC.equals(mode)) {
			return true;
		}
		if (PermissionMode.DENY_ALL.equals(mode)) {
			return false;
		}
		// Only modes other than PUBLIC and DENY_ALL reach this lookup, which is keyed by data
		// center, meta and operation.
		return IscHubConfigUtil.hasPermission(dataCenter, meta, op, this);
	}

	public Returns createReturns(String command) {
		return new SerializableReturns(this);
	}

	public Object getResult(String id) {
		return SerializableResultManager.getResult(this, id);
	}

	public void removeResult(String id) {
		SerializableResultManager.removeChunks(this, id);
	}
	
	private static Log log = LogFactory.getLog(DataCopyTask.class);
}
