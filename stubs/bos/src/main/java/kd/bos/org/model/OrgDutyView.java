package kd.bos.org.model;

/**
 * Host stand-in: an organisation's place in one view (duty) of the organisation structure.
 */
public class OrgDutyView {

	private long parentId;

	public long getParentId() {
		return parentId;
	}

	public void setParentId(long parentId) {
		this.parentId = parentId;
	}
}
