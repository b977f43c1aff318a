package kd.isc.iscb.platform.core.license.n;

/**
 * The connections of one account in one licence category: those holding a licence, those left
 * without one, and the free ones.
 */
public class GroupInfo {

	private final AccountInfo account;

	private final GroupCategory category;

	private int withLicense;

	private int withoutLicense;

	private int free;

	public GroupInfo(AccountInfo account, GroupCategory category) {
		this.account = account;
		this.category = category;
	}

	/** Counts one connection: free, or given a licence, or left without one. */
	public void addConnection(boolean isFree, boolean licensed) {
		if (isFree) {
			free++;
		} else if (licensed) {
			withLicense++;
		} else {
			withoutLicense++;
		}
	}

	public AccountInfo getAccount() {
		return account;
	}

	public GroupCategory getCategory() {
		return category;
	}

	public int getUsedLicenseCount() {
		return withLicense;
	}

	public int getConnectionCount() {
		return withLicense + withoutLicense + free;
	}

	public int getWithLicenseConnectionCount() {
		return withLicense;
	}

	public int getWithoutLicenseConnectionCount() {
		return withoutLicense;
	}

	public int getFreeConnectionCount() {
		return free;
	}
}
