/*
 * Works out how the integration licences the licence service grants are spread over the tenant's
 * stored connections, keeping one result per tenant. On a cache miss, getTenantLicenseInfo calls
 * load. load reads the licence group, then moves the request context to each of the tenant's
 * accounts so that the connection query reads that account's data. It gives out licences from a
 * single countdown in account order and query order, then restores the caller's context. The cache
 * is shared by all threads, and refreshCache empties it so the next call reloads.
 */
package kd.isc.iscb.platform.core.license;

import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.license.LicenseServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.isc.iscb.platform.core.license.n.AccountInfo;
import kd.isc.iscb.platform.core.license.n.GroupCategory;
import kd.isc.iscb.platform.core.license.n.TenantInfo;
import kd.isc.iscb.platform.core.util.ContextUtil;
import kd.isc.iscb.util.dt.D;

/**
 * The tenant's licence of the integration service: the licences that the platform's licence service
 * grants to the licence group, handed out to the stored connections of the tenant's accounts (in
 * account order). Connections to this platform itself are free. Kept per tenant until
 * {@link #refreshCache()}.
 */
public class IscLicenseUtil {

	public static final String GROUP_NUMBER = "ISCB";

	public static final String GROUP_NAME = "集成管理";

	/** The expiry shown when the licence service gives none: the licence counts as expired. */
	private static final String NO_EXPIRY = "1970-01-01";

	/**
	 * Keyed by tenant id, so tenants never see each other's result; entries stay until
	 * refreshCache.
	 */
	private static final Map<String, TenantInfo> CACHE = new ConcurrentHashMap<String, TenantInfo>();

	public static TenantInfo getTenantLicenseInfo() {
		String tenantId = RequestContext.get().getTenantId();
		TenantInfo info = CACHE.get(tenantId);
		if (info == null) {
			info = load(tenantId);
			CACHE.put(tenantId, info);
		}
		return info;
	}

	public static void refreshCache() {
		CACHE.clear();
	}

	private static TenantInfo load(String tenantId) {
		Map<String, Object> license = LicenseServiceHelper.getLicenseGroupInfo(tenantId, GROUP_NUMBER);
		// A failed lookup gives total 0 and no expiry, so setLicense gets NO_EXPIRY and expired
		// true.
		boolean granted = D.x(license.get("success"));
		int total = granted ? D.i(license.get("count")) : 0;
		Date expire = granted ? (Date) license.get("expire_date") : null;
		TenantInfo info = new TenantInfo(GROUP_NUMBER, GROUP_NAME);
		info.setLicense(D.s(license.get("calc_type")), D.s(license.get("file_type")), D.s(license.get("region")),
				D.s(license.get("version")), total,
				expire == null ? NO_EXPIRY : D.s(expire),
				expire == null || expire.getTime() < System.currentTimeMillis());
		// With TOTAL every connection goes into one group; free connections still count as free
		// there.
		boolean byTotal = "TOTAL".equals(info.getCalcType());
		// Only a usable licence seeds the countdown; if it is expired or empty, every paid
		// connection lands as without licence.
		int left = info.iscxEnabled() ? total : 0;
		// Saved so the finally block can put the caller's context back after the per-account
		// switches.
		RequestContext origin = RequestContext.get();
		try {
			for (Account account : AccountUtils.getAllAccountsOfCurrentEnv()) {
				// Accounts of other tenants in the environment are skipped.
				if (!tenantId.equals(account.getTenantId())) {
					continue;
				}
				// The query below runs in this context, so it reads only this account's
				// isc_database_link rows.
				RequestContextCreator.restoreForMQ(ContextUtil.createRequestContext(account.getAccountId(), tenantId));
				AccountInfo accountInfo = new AccountInfo(account.getAccountId(), account.getAccountName());
				for (DynamicObject cn : QueryServiceHelper.query("isc_database_link", "id,type", null)) {
					String type = D.s(cn.get("type"));
					// The match ignores case; a null type is not free.
					boolean free = "ierp".equalsIgnoreCase(type) || "self".equalsIgnoreCase(type);
					GroupCategory category = byTotal ? GroupCategory.TOTAL : free ? GroupCategory.SELF : GroupCategory.BIZ_OTHER;
					// The licensed flag is taken before the decrement. With 3 licences and two
					// accounts of 2 paid connections each, the first account gets 2 licensed and
					// the second 1 licensed and 1 without.
					accountInfo.getGroup(category).addConnection(free, !free && left > 0);
					if (!free && left > 0) {
						left--;
					}
				}
				info.getAccounts().put(account.getAccountId(), accountInfo);
			}
		} finally {
			// Runs even when a query throws, so the thread never keeps an account's context.
			RequestContextCreator.restoreForMQ(origin);
		}
		return info;
	}
}
