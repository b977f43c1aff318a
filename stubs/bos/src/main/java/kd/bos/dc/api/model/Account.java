package kd.bos.dc.api.model;

/**
 * Host stand-in: a data center (account) of the environment and the tenant it belongs to.
 */
public class Account {

	private final String accountId;

	private final String tenantId;

	private final String accountName;

	public Account(String accountId, String tenantId, String accountName) {
		this.accountId = accountId;
		this.tenantId = tenantId;
		this.accountName = accountName;
	}

	public String getAccountName() {
		return accountName;
	}

	public String getAccountId() {
		return accountId;
	}

	public String getTenantId() {
		return tenantId;
	}
}
