package kd.isc.iscb.platform.core.license.n;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The tenant's licence: what the licence service granted for the licence group, and its use by the
 * connections of each account.
 */
public class TenantInfo {

	private String groupNumber;
	private String groupName;
	private String calcType;
	private String fileType;
	private String region;
	private String licenseVersion;
	private String expiredDate;
	private int totalLicenseCount;
	private boolean expired;

	private final Map<String, AccountInfo> accounts = new LinkedHashMap<String, AccountInfo>();

	public TenantInfo(String groupNumber, String groupName) {
		this.groupNumber = groupNumber;
		this.groupName = groupName;
	}

	/** Sets what the licence service answered; an expiry date in the past marks the licence expired. */
	public void setLicense(String calcType, String fileType, String region, String licenseVersion, int totalLicenseCount,
			String expiredDate, boolean expired) {
		this.calcType = calcType;
		this.fileType = fileType;
		this.region = region;
		this.licenseVersion = licenseVersion;
		this.totalLicenseCount = totalLicenseCount;
		this.expiredDate = expiredDate;
		this.expired = expired;
	}

	public String getGroupNumber() {
		return groupNumber;
	}

	public String getGroupName() {
		return groupName;
	}

	public String getCalcType() {
		return calcType;
	}

	public String getFileType() {
		return fileType;
	}

	public String getRegion() {
		return region;
	}

	public String getLicenseVersion() {
		return licenseVersion;
	}

	public String getExpiredDate() {
		return expiredDate;
	}

	public int getTotalLicenseCount() {
		return totalLicenseCount;
	}

	public int getUsedLicenseCount() {
		int used = 0;
		for (AccountInfo account : accounts.values()) {
			for (GroupInfo group : account.getGroups().values()) {
				used += group.getUsedLicenseCount();
			}
		}
		return used;
	}

	public int getUnusedLicenseCount() {
		return Math.max(0, totalLicenseCount - getUsedLicenseCount());
	}

	/** The integration service may be used: licences were granted and have not expired. */
	public boolean iscxEnabled() {
		return totalLicenseCount > 0 && !expired;
	}

	public Map<String, AccountInfo> getAccounts() {
		return accounts;
	}
}
