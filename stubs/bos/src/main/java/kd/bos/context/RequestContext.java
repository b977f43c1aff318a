package kd.bos.context;

import java.io.Serializable;

import kd.bos.stub.Settings;

/**
 * Host stand-in: the context of the current request (account, tenant, user), bound to the thread.
 * A thread without one gets the context named by the settings {@code bos.account}, {@code bos.tenant},
 * {@code bos.user.id} and {@code bos.user.name}.
 */
public class RequestContext implements Serializable {

	private static final long serialVersionUID = 1L;

	private static final ThreadLocal<RequestContext> CURRENT = new ThreadLocal<RequestContext>();

	private String accountId;

	private String tenantId;

	private String userId;

	private String userName;

	public static RequestContext get() {
		RequestContext ctx = CURRENT.get();
		if (ctx == null) {
			ctx = new RequestContext();
			ctx.setAccountId(Settings.get("bos.account", "1"));
			ctx.setTenantId(Settings.get("bos.tenant", "tenant"));
			ctx.setUserId(Settings.get("bos.user.id", "1"));
			ctx.setUserName(Settings.get("bos.user.name", "administrator"));
			CURRENT.set(ctx);
		}
		return ctx;
	}

	static void set(RequestContext ctx) {
		CURRENT.set(ctx);
	}

	public RequestContext copy() {
		RequestContext ctx = new RequestContext();
		ctx.accountId = accountId;
		ctx.tenantId = tenantId;
		ctx.userId = userId;
		ctx.userName = userName;
		return ctx;
	}

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String accountId) {
		this.accountId = accountId;
	}

	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public long getCurrUserId() {
		return Long.parseLong(userId);
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}
}
