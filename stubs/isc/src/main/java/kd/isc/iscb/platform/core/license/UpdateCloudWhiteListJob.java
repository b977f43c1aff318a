package kd.isc.iscb.platform.core.license;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.stub.Store;
import kd.isc.iscb.platform.core.job.AbstractJob;
import kd.isc.iscb.platform.core.solution.PublicResourceUtil;

/**
 * Stand-in of the job that updates the white list from the solution cloud: it loads the tenant's
 * white list from the cloud and stores each entry as an isc_white_list record (same id, so a second
 * run updates the first run's records).
 */
public class UpdateCloudWhiteListJob extends AbstractJob {

	public UpdateCloudWhiteListJob(String title, String ownerId) {
		super(title, ownerId);
	}

	@Override
	public void run() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("tenant", RequestContext.get().getTenantId());
		List<Map<String, Object>> list = PublicResourceUtil.queryListByGet("kapi/v2/kdec/iscb/isc_white_list/load_white_list", params);
		for (Map<String, Object> item : list) {
			DynamicObject obj = new DynamicObject("isc_white_list");
			for (Map.Entry<String, Object> e : item.entrySet()) {
				if (!(e.getValue() instanceof List)) {
					obj.set(e.getKey(), e.getValue());
				}
			}
			Store.save(obj);
		}
	}
}
