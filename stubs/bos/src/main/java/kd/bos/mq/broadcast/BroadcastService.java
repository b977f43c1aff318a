package kd.bos.mq.broadcast;

import java.lang.reflect.Method;

/**
 * Host stand-in: broadcasts a call to every node of the application. This environment has one
 * node, so the named static method is called here, with the given arguments.
 */
public class BroadcastService {

	public static void broadcastMessageWithApp(String appId, String className, String methodName, Object[] params) {
		try {
			for (Method m : Class.forName(className).getMethods()) {
				if (m.getName().equals(methodName) && m.getParameterCount() == params.length) {
					m.invoke(null, params);
					return;
				}
			}
			throw new NoSuchMethodException(className + "." + methodName);
		} catch (Exception e) {
			throw new IllegalStateException("broadcast to " + appId + " failed: " + e, e);
		}
	}
}
