package kd.bos.dc.utils;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dc.api.model.Account;
import kd.bos.stub.Settings;

/**
 * Host stand-in: the accounts of this environment, from the setting {@code bos.accounts}
 * ({@code account@tenant}, comma separated; default the account and tenant of {@code bos.account}
 * and {@code bos.tenant}).
 */
public class AccountUtils {

	public static List<Account> getAllAccountsOfCurrentEnv() {
		String defaults = Settings.get("bos.account", "1") + "@" + Settings.get("bos.tenant", "tenant");
		List<Account> accounts = new ArrayList<Account>();
		for (String item : Settings.get("bos.accounts", defaults).split(",")) {
			String[] parts = item.trim().split("@", 2);
			accounts.add(new Account(parts[0], parts.length > 1 ? parts[1] : Settings.get("bos.tenant", "tenant")));
		}
		return accounts;
	}
}
