package kd.isc.iscb.connector.ierp.svc;

import java.util.List;
import java.util.Map;

import kd.isc.iscb.connector.ierp.IerpConnectorUtil;
import kd.isc.iscb.platform.core.connector.self.DoBizAction;
import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.dt.D;

/**
 * Finds the id of the target object (param "meta", the entity) whose candidate keys (param
 * "judgeFields", "$") match the param "data"; null when none does.
 */
public class LookupTargetOIDService implements CommandExecutor {

	@SuppressWarnings("unchecked")
	public Object execute(ConnectorContext ctx, Map<String, Object> params) {
		String meta = D.s(params.get("meta"));
		IerpConnectorUtil.checkPermission(ctx, meta, ConnectorContext.Operation.READ);
		return DoBizAction.queryPrimaryKey(meta, (Map<String, Object>) params.get("data"), (Map<String, List<String>>) params.get("judgeFields"));
	}
}
