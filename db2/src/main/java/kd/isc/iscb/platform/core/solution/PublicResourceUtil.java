package kd.isc.iscb.platform.core.solution;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.except.IscBizException;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.NetUtil;

/**
 * Client of the solution cloud's open API. The cloud's address and this installation's cloud app
 * info (app id and secret) come from the settings isc.cloud.url, isc.cloud.app_id and
 * isc.cloud.app_secret. Every answer is {"success", "message", "data"}; a failed one is thrown as
 * its message.
 */
public class PublicResourceUtil {

	public static final String CLOUD_URL = "isc.cloud.url";
	public static final String APP_ID = "isc.cloud.app_id";
	public static final String APP_SECRET = "isc.cloud.app_secret";

	/** The cloud app info is set, so the cloud may be called. */
	public static boolean checkAppInfo() {
		return D.s(System.getProperty(APP_ID)) != null && D.s(System.getProperty(APP_SECRET)) != null;
	}

	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> queryListByGet(String api, Map<String, Object> params) {
		return (List<Map<String, Object>>) request("GET", api, params).get("data");
	}

	/** Calls the API (GET with the params in the query, POST with them as a JSON body); gives the answer. */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> request(String method, String api, Map<String, Object> params) {
		String base = D.s(System.getProperty(CLOUD_URL));
		if (base == null) {
			throw new IscBizException(ResManager.loadKDString("未配置解决方案云端地址(isc.cloud.url)。", "PublicResourceUtil_0", "isc-iscb-platform-core", new Object[0]));
		}
		try {
			StringBuilder url = new StringBuilder(base).append('/').append(api);
			if ("GET".equals(method)) {
				char sep = '?';
				for (Map.Entry<String, Object> e : params.entrySet()) {
					url.append(sep).append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=').append(URLEncoder.encode(String.valueOf(e.getValue()), "UTF-8"));
					sep = '&';
				}
			}
			HttpURLConnection cn = (HttpURLConnection) new URL(url.toString()).openConnection();
			cn.setRequestMethod(method);
			cn.setConnectTimeout(10000);
			cn.setReadTimeout(30000);
			cn.setRequestProperty("appId", D.s(System.getProperty(APP_ID)));
			cn.setRequestProperty("appSecret", D.s(System.getProperty(APP_SECRET)));
			if ("POST".equals(method)) {
				cn.setDoOutput(true);
				cn.setRequestProperty("Content-Type", "application/json;charset=utf-8");
				OutputStream out = cn.getOutputStream();
				out.write(Json.toString(params).getBytes(D.UTF_8));
				out.close();
			}
			Map<String, Object> result;
			try (InputStream in = cn.getInputStream()) {
				result = (Map<String, Object>) Json.toObject(NetUtil.readText(in));
			}
			if (!D.x(result.get("success"))) {
				throw new IscBizException(D.s(result.get("message")));
			}
			return result;
		} catch (IOException e) {
			throw new IscBizException(String.format(ResManager.loadKDString("调用解决方案云端接口%1$s失败：%2$s", "PublicResourceUtil_1", "isc-iscb-platform-core", new Object[0]), api, e.getMessage()), e);
		}
	}
}
