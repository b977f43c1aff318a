/*
 * Creates the TargetDataHandler class named by "handler" through its no-argument constructor and
 * returns whatever its exec gives for the context, "data", "judgeFields" and "proxyUser".
 */
package kd.isc.iscb.connector.ierp.svc;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.connector.server.CommandExecutor;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.connector.server.TargetDataHandler;
import kd.isc.iscb.util.dt.D;

/**
 * Writes the param "data" with the TargetDataHandler class named by the param "handler" (with the
 * params "judgeFields" and "proxyUser").
 */
public class CallDataHandlerService implements CommandExecutor {

	@SuppressWarnings("unchecked")
	public Object execute(ConnectorContext ctx, Map<String, Object> params) {
		String name = D.s(params.get("handler"));
		TargetDataHandler handler;
		try {
			// Any reflective failure, such as a missing class or no accessible no-argument
			// constructor, becomes IllegalArgumentException naming the class. A class that is not
			// a TargetDataHandler fails with ClassCastException instead.
			handler = (TargetDataHandler) Class.forName(name).newInstance();
		} catch (ReflectiveOperationException e) {
			throw new IllegalArgumentException(String.format(ResManager.loadKDString("无法创建数据处理器%1$s：%2$s", "CallDataHandlerService_0", "isc-iscb-connector-ierp", new Object[0]), name, e), e);
		}
		return handler.exec(ctx, (Map<String, Object>) params.get("data"), (Map<String, List<String>>) params.get("judgeFields"), D.s(params.get("proxyUser")));
	}
}
