package kd.isc.iscb.platform.core.solution.resources;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.platform.core.connector.ConnectorUtil;
import kd.isc.iscb.platform.core.util.DynamicObjectUtil;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.StringUtil;

/**
 * Deploys the resources of a solution of the solution centre. A resource row names its entity (the
 * primary key of its type), the resource's primary key and its content (JSON); deploying it stores
 * that content as the local object. A main resource lists the referenced resources it depends on
 * (main_res_refs: their primary keys, comma separated). Rows are handed out from one loaded
 * solution, so a row asked for twice is the same object.
 */
public class DeployResourceFromSolution {

	private final DynamicObject solution;

	public DeployResourceFromSolution(String solutionNumber) {
		solution = BusinessDataServiceHelper.loadSingle("isc_solution_center", "id,number,main_resources,ref_resources",
				new QFilter[]{new QFilter("number", "=", solutionNumber)});
		if (solution == null) {
			throw new IscBizException(String.format(ResManager.loadKDString("解决方案%s不存在。", "DeployResourceFromSolution_0", "isc-iscb-platform-core", new Object[0]), solutionNumber));
		}
	}

	public DynamicObjectCollection getMainResources() {
		return solution.getDynamicObjectCollection("main_resources");
	}

	public DynamicObjectCollection getRefResources() {
		return solution.getDynamicObjectCollection("ref_resources");
	}

	public DynamicObject loadMain(long entryId) {
		for (DynamicObject row : getMainResources()) {
			if (D.l(row.getPkValue()) == entryId) {
				return row;
			}
		}
		throw new IscBizException(String.format(ResManager.loadKDString("解决方案%1$s中不存在主资源%2$s。", "DeployResourceFromSolution_1", "isc-iscb-platform-core", new Object[0]), solution.getString("number"), entryId));
	}

	/** The referenced resources that the main resource depends on. */
	public List<DynamicObject> loadDependencies(long entryId) {
		List<DynamicObject> refs = new ArrayList<DynamicObject>();
		String pks = D.s(loadMain(entryId).get("main_res_refs"));
		if (pks != null) {
			for (String pk : StringUtil.split(pks, ',')) {
				for (DynamicObject ref : getRefResources()) {
					if (pk.equals(ref.getString("ref_res_pk"))) {
						refs.add(ref);
					}
				}
			}
		}
		return refs;
	}

	/** Deploys the referenced resources first, then the main ones; gives the number deployed. */
	public int deploy(List<DynamicObject> mains, List<DynamicObject> refs) {
		for (DynamicObject ref : refs) {
			deploy(ref, "ref_res_");
		}
		for (DynamicObject main : mains) {
			deploy(main, "main_res_");
		}
		return refs.size() + mains.size();
	}

	@SuppressWarnings("unchecked")
	private void deploy(DynamicObject row, String prefix) {
		String entity = D.s(row.getDynamicObject(prefix + "type").getPkValue());
		Map<String, Object> content = (Map<String, Object>) Json.toObject(D.s(row.get(prefix + "content_tag")));
		DynamicObject object = DynamicObjectUtil.map2Object(entity, content);
		object.set("id", row.get(prefix + "pk"));
		ConnectorUtil.save(object);
	}
}
