/*
 * Holds the connector's per-account setup and the shared helpers for permissions, secrets and
 * keys. Loading the class schedules an IerpConnectorInitEnv task for each account in the current
 * environment. initAccount, which runs under an account's request context, loads the IscHub server
 * info and permissions, starts the business-object listener, and schedules one result-slice
 * cleaner per account and tenant, tracked in the cleaners map. The permission checks call
 * ConnectorContext.isValid and throw on the first denial. broadcastPermission refreshes the local
 * cache and then asks other nodes to run refreshPermission. getDeployKey and decryptData derive a
 * key from an open application's stored secret and use it to decrypt request payloads.
 */
package kd.isc.iscb.connector.ierp;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.security.SecureRandom;
import java.sql.Connection;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import kd.bos.context.RequestContext;
import kd.bos.context.RequestContextCreator;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.tx.TX;
import kd.bos.dc.api.model.Account;
import kd.bos.dc.utils.AccountUtils;
import kd.bos.encrypt.Encrypters;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mq.broadcast.BroadcastService;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.Assert;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.platform.core.connector.ierp.IerpUtil;
import kd.isc.iscb.platform.core.connector.self.IscBizListener;
import kd.isc.iscb.platform.core.task.ScheduleManager;
import kd.isc.iscb.platform.core.util.CollectionUtils;
import kd.isc.iscb.platform.core.util.ContextUtil;
import kd.isc.iscb.util.connector.IscHubConfigUtil;
import kd.isc.iscb.util.connector.server.ConnectorContext;
import kd.isc.iscb.util.db.DbUtil;
import kd.isc.iscb.util.db.Table;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Cipher;
import kd.isc.iscb.util.misc.Pair;

/**
 * 苍穹连接器管理类
 */
public class IerpConnectorUtil {

	private final static Log logger = LogFactory.getLog(IerpConnectorUtil.class);
	/**
	 * Holds one entry per account and tenant pair and works as a set, so the cleaning job is never
	 * scheduled twice in this process.
	 */
	private final static Map<Pair<String, String>, ResultSliceCleanTask> cleaners = new ConcurrentHashMap<Pair<String, String>, ResultSliceCleanTask>();
	private final static SecureRandom rnd = new SecureRandom();
	static {
		logger.info("start invoke IerpConnectorInitEnv");
		try{
			// 为当前环境的每个账套错开延迟提交连接器初始化任务
			int delay = 5;
			RequestContext ctx = null;
			int offset = rnd.nextInt(20);
			for(Account c : AccountUtils.getAllAccountsOfCurrentEnv()){
				ctx = ContextUtil.createRequestContext(c.getAccountId(), c.getTenantId());
				// Each account starts 5 seconds after the previous one, plus a single random offset
				// of 0 to 19 shared by all accounts. With offset 7 the first account waits 25 + 7
				// = 32 and the second waits 37. Any failure is only logged, so loading the class
				// still succeeds.
				ScheduleManager.submit(new IerpConnectorInitEnv(c.getAccountId()), ctx, delay++ * 5 + offset);
				logger.info("submit IerpConnectorInitEnv task" + c.getAccountId());
			}
			
		}catch(Throwable e){
			logger.warn("IerpConnectorUtil init failed.", e);
		}
	}

	private final static SecureRandom random = new SecureRandom();
	
	public static void initAccount() {
		try {
			// 加载IscHub端服务信息及授权
			initIscHubTable();
			// 初始化业务对象事件监听器
			IscBizListener.init();
			// 初始化结果分段清理任务
			createCleanSliceJob();
		} catch (Exception e) {
			// Logs the failure with the current account id and rethrows it, so a failure in one
			// step skips the later steps and reaches the caller.
			logger.warn("苍穹连接器初始化失败，账套ID=" + RequestContext.get().getAccountId(), e);
			throw e;
		} 
	}

	private static void initIscHubTable() {
		Connection cn = TX.getConnection("ISCB",false);
		try{
			String accountKey = IerpUtil.getAccountKey();
			Map<String, String> loginInfo = IscHubConfigUtil.loadIscHubServerInfo(cn, accountKey);
			// Permissions are loaded only when server info exists for this account key; a null
			// result leaves them unloaded.
			if (loginInfo != null) {
				IscHubConfigUtil.loadIscHubPermissions(cn, accountKey);
			}
		}finally{
			// Closed in finally, so the connection is released even when loading throws.
			DbUtil.close(cn,true);
		}
	}

	private static void createCleanSliceJob() {
		String account = RequestContext.get().getAccountId();
		String tenant = RequestContext.get().getTenantId();
		Pair<String, String> info = new Pair<String, String>(account, tenant);
		ResultSliceCleanTask task = new ResultSliceCleanTask(account, tenant);
		// putIfAbsent submits the job at most once per pair in this process, even if initAccount
		// runs again or concurrently. The first run comes 600 to 1199 seconds later.
		if (cleaners.putIfAbsent(info, task) == null) {
			RequestContext ctx = ContextUtil.createRequestContext(account, tenant);
			ScheduleManager.submit(task, ctx, random.nextInt(600) + 600);
		}
	}
	/**
	 * 
	 * @param ctx ConnectorContext
	 * @param meta
	 * @param op
	 */
	public static void checkPermission(ConnectorContext ctx, String meta, ConnectorContext.Operation op) {
		// A null meta is rejected with IllegalArgumentException before isValid is called; a denial
		// becomes an IscBizException that names the meta and the operation.
		if (meta == null) {
			throw new IllegalArgumentException(ResManager.loadKDString("集成对象为空，无法校验权限。", "IerpConnectorUtil_0", "isc-iscb-connector-ierp", new Object[0]));
		} else if (!ctx.isValid(meta, op)) {
			throw new IscBizException(String.format(ResManager.loadKDString("苍穹连接器未部署或未授权, 无权限执行%1$s的%2$s操作。", "IerpConnectorUtil_1", "isc-iscb-connector-ierp", new Object[0]), new Object[]{meta,op.name()}));
		}
	}
	
	public static void checkReadOrWritePermission(ConnectorContext ctx, String meta){
		if(meta == null){
			throw new IllegalArgumentException(ResManager.loadKDString("集成对象为空，无法校验权限。", "IerpConnectorUtil_0", "isc-iscb-connector-ierp", new Object[0]));
		} else if(!ctx.isValid(meta, ConnectorContext.Operation.WRITE) && !ctx.isValid(meta, ConnectorContext.Operation.READ)){
			throw new IscBizException(String.format(ResManager.loadKDString("苍穹连接器未部署或未授权，无法获取%s信息。", "IerpConnectorUtil_3", "isc-iscb-connector-ierp", new Object[0]), meta));
		}
	}
	/**
	 * 
	 * @param ctx
	 *            ConnectorContext
	 * @param mainTable
	 * @param entryTables
	 *            key=数据包实体名称，value=Pair<Table,表单标识>
	 * @param op
	 */
	public static void checkPermission(ConnectorContext ctx, String mainTable,
			Map<String, Pair<Table,String>> entryTables, ConnectorContext.Operation op) {
		// Checks the main table first, then each entry's table name in the map's iteration order.
		// The first denied name is the one reported, and an empty map checks only the main table.
		if (!ctx.isValid(mainTable, op)) {
			throw new IscBizException(String.format(ResManager.loadKDString("无权限执行数据表%1$s的%2$s操作。", "IerpConnectorUtil_4", "isc-iscb-connector-ierp", new Object[0]), new Object[]{mainTable,op.name()}));
		}
		for (Pair<Table,String> value : entryTables.values()) {
			String meta = value.getA().getName();
			if (!ctx.isValid(meta, op)) {
				throw new IscBizException(String.format(ResManager.loadKDString("无权限执行数据表%1$s的%2$s操作。", "IerpConnectorUtil_4", "isc-iscb-connector-ierp", new Object[0]), new Object[]{meta,op.name()}));
			}
		}
	}

	public static void broadcastPermission() {
		String account = RequestContext.get().getAccountId();
		String tenant = RequestContext.get().getTenantId();
		// Refreshes this node before broadcasting. The broadcast names the method by the string
		// refreshPermission with two String arguments, so renaming it or changing its signature
		// would no longer match, and the compiler would not catch it.
		refreshPermission(account, tenant);
		BroadcastService.broadcastMessageWithApp("iscb", IerpConnectorUtil.class.getName(), "refreshPermission", new String[] { account, tenant });
	}

	public static void refreshPermission(String account, String tenant) {
		RequestContext ctx = ContextUtil.createRequestContext(account, tenant);
		// Restores a request context built for the given account and tenant first, so the
		// connection and the account key below belong to that account and not the caller's.
		RequestContextCreator.restoreForMQ(ctx);
		Connection cn = TX.getConnection("ISCB", false);
		try {
			 IscHubConfigUtil.loadIscHubPermissions(cn, IerpUtil.getAccountKey());
		} catch (Exception e) {
			logger.warn("苍穹连接器端资源授权缓存刷新失败!", e);
		}finally{
			DbUtil.close(cn);
		}
	}

	public static String getDeployKey(String appId) {
		String appSecret = getAppSecret(appId);
		// Secrets longer than 60 characters lose their last 32. A 72-character secret yields its
		// first 40 characters, while a 60-character one is returned whole.
		if(appSecret.length() > 60){
			return appSecret.substring(0,appSecret.length() - 32);
		}else{
			return appSecret;
		}
	}

	public static String getAppSecret(String appId) {
		Assert.notNull(appId, ResManager.loadKDString("appId为空。", "IerpConnectorUtil_5", "isc-iscb-connector-ierp", new Object[0]));
		QFilter[] filters = new QFilter[] { new QFilter("number", "=", appId) };
		// Loads at most one open_3rdapps row whose number equals appId and reads its syspwd field.
		DynamicObject[] objects = BusinessDataServiceHelper.load("open_3rdapps", "id, number, syspwd", filters, null, 1);
		if (!CollectionUtils.isEmpty(objects)) {
			return objects[0].getString("syspwd");
		}
		// Reached when no application matches, raising IllegalArgumentException that names the
		// appId.
		throw new IllegalArgumentException(String.format(ResManager.loadKDString("未找到编码为%s的开放应用。", "IerpConnectorUtil_6", "isc-iscb-connector-ierp", new Object[0]), appId));
	}

	public static String getSQLKey() {
		String iscIerpSqlKey = ContextUtil.getTenantProperty("ISC_IERP_SQL_KEY");
		// Logs only whether the key is set; the value itself is masked.
		logger.info("IERP远端key:" + (iscIerpSqlKey == null ? null : "******"));
		// An encrypted property is decoded; otherwise the value is returned as stored.
		if (Encrypters.isEncrypted(iscIerpSqlKey)) {
			return Encrypters.decode(iscIerpSqlKey);
		} else {
			return iscIerpSqlKey;
		}
	}

	public static JSONObject decryptData(Map<String,Object> params) {
		String encryptData = D.s(params.get("encryptData"));
		// The key comes from getDeployKey, so an unknown appId fails there before any decryption
		// is tried.
		String key = getDeployKey(D.s(params.get("appId")));
		String data = Cipher.decrypt(encryptData, key);
		// The decrypted text must form a JSON object, which is returned as a JSONObject.
		return JSON.parseObject(data);
	}

}
