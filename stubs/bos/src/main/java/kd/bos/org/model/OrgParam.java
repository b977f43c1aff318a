package kd.bos.org.model;

import java.util.Map;
import java.util.TreeMap;

/**
 * Host stand-in: one organisation handed to the organisation service, and the service's outcome
 * (success, unless the service refused it, and its message).
 */
public class OrgParam {

	private long id;

	private long customOrgId;

	private String name;

	private String number;

	private boolean yzjSync;

	private Map<String, Object> propertyMap;

	private TreeMap<String, OrgDutyView> multiViewMap = new TreeMap<String, OrgDutyView>();

	private boolean success = true;

	private String msg;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long getCustomOrgId() {
		return customOrgId;
	}

	public void setCustomOrgId(long customOrgId) {
		this.customOrgId = customOrgId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public boolean isYzjSync() {
		return yzjSync;
	}

	public void setYzjSync(boolean yzjSync) {
		this.yzjSync = yzjSync;
	}

	public Map<String, Object> getPropertyMap() {
		return propertyMap;
	}

	public void setPropertyMap(Map<String, Object> propertyMap) {
		this.propertyMap = propertyMap;
	}

	public TreeMap<String, OrgDutyView> getMultiViewMap() {
		return multiViewMap;
	}

	public void setMultiViewMap(TreeMap<String, OrgDutyView> multiViewMap) {
		this.multiViewMap = multiViewMap;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}
}
