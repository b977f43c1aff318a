package kd.isc.iscb.platform.core.license.n;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The licence use of one account: its connections grouped by licence category.
 */
public class AccountInfo {

	private final String accountId;

	private final String accountName;

	private final Map<GroupCategory, GroupInfo> groups = new LinkedHashMap<GroupCategory, GroupInfo>();

	public AccountInfo(String accountId, String accountName) {
		this.accountId = accountId;
		this.accountName = accountName;
	}

	/** The account's group of the category, created on first use. */
	public GroupInfo getGroup(GroupCategory category) {
		GroupInfo group = groups.get(category);
		if (group == null) {
			group = new GroupInfo(this, category);
			groups.put(category, group);
		}
		return group;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getAccountName() {
		return accountName;
	}

	public Map<GroupCategory, GroupInfo> getGroups() {
		return groups;
	}
}
