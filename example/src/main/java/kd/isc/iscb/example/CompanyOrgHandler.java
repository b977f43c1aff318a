package kd.isc.iscb.example;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

import kd.bos.org.model.OrgDutyView;
import kd.bos.org.model.OrgParam;
import kd.isc.iscb.connector.ierp.handler.AbstractOrgHandler;

/**
 * A caller's organisation handler, as a customer would write one: every organisation it writes is
 * placed in the administrative view ("01") under the parent given in the data.
 */
public class CompanyOrgHandler extends AbstractOrgHandler {

	public Set<String> getDutySet(Map<String, Object> data) {
		return Collections.singleton("01");
	}

	public void setOrgView(long parentId, OrgParam orgParam, Set<String> dutySet, Map<String, Object> data) {
		for (String duty : dutySet) {
			OrgDutyView view = new OrgDutyView();
			view.setParentId(parentId);
			orgParam.getMultiViewMap().put(duty, view);
		}
	}
}
