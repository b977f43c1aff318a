package kd.isc.iscb.util.connector.server;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;

/**
 * Serves the connector's commands: each executor is kept under its command name, the simple name
 * of its class. A call names its command in the param "command"; a call with the param "resultId"
 * instead fetches (and frees) a result that was kept in slices.
 */
public class CommandDispatcher {

	private static final Map<String, CommandExecutor> executors = new ConcurrentHashMap<String, CommandExecutor>();

	public static void addExecutor(CommandExecutor executor) {
		executors.put(executor.getClass().getSimpleName(), executor);
	}

	/**
	 * Returns the command's result, or the Throwable it ended in.
	 */
	public static Object execute(ConnectorContext ctx, Map<String, Object> params) {
		String command = D.s(params.get("command"));
		try {
			ctx.logger(command, null, params);
			String resultId = D.s(params.get("resultId"));
			if (resultId != null) {
				Object result = ctx.getResult(resultId);
				ctx.removeResult(resultId);
				return result;
			}
			CommandExecutor executor = command == null ? null : executors.get(command);
			if (executor == null) {
				throw new IllegalArgumentException(String.format(ResManager.loadKDString("未知的命令：%s", "CommandDispatcher_0", "isc-iscb-util", new Object[0]), command));
			}
			return ctx.createReturns(command).wrap(executor.execute(ctx, params));
		} catch (Throwable e) {
			ctx.logger("Command " + command + " failed.", e);
			return e;
		}
	}
}
