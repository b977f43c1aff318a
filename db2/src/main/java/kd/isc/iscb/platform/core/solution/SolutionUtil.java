package kd.isc.iscb.platform.core.solution;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * Bookkeeping of the solutions deployed from the solution centre.
 */
public class SolutionUtil {

	/** Records that the solution was deployed now by the current user. */
	public static void saveDeployHistory(DynamicObject solution) {
		DynamicObject his = BusinessDataServiceHelper.newDynamicObject("isc_solution_deploy_his");
		his.set("solution", solution.getPkValue());
		his.set("solution_number", solution.getString("number"));
		his.set("solution_name", solution.getString("name"));
		his.set("deployer", RequestContext.get().getCurrUserId());
		his.set("deploy_time", new Date());
		SaveServiceHelper.save(new DynamicObject[]{his});
	}
}
