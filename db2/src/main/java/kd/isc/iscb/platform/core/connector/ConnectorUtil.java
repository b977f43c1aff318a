package kd.isc.iscb.platform.core.connector;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Data access of the connector layer.
 */
public class ConnectorUtil {

	/** Stores the object as it is, with no operation around it: a new one is added, a known id replaced. */
	public static void save(DynamicObject object) {
		SaveServiceHelper.save(new DynamicObject[]{object});
	}
}
