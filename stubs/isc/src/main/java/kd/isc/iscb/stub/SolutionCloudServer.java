package kd.isc.iscb.stub;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSON;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import kd.isc.iscb.util.misc.NetUtil;

/**
 * Stand-in of the solution cloud: a small HTTP server on localhost that keeps solutions, likes and
 * white lists in memory. Every answer is JSON {"success", "message", "data"}; a request must carry
 * the app id and secret the server was started with (headers "appId", "appSecret"). A solution whose
 * status is "Z" is taken down.
 */
public class SolutionCloudServer {

	private static final String API = "/kapi/v2/kdec/iscb/";

	private final Map<String, Map<String, Object>> solutions = new LinkedHashMap<String, Map<String, Object>>();

	private final Map<String, Set<String>> likes = new HashMap<String, Set<String>>();

	private final List<Map<String, Object>> whiteList = new ArrayList<Map<String, Object>>();

	private final String appId;

	private final String appSecret;

	private final HttpServer server;

	public SolutionCloudServer(int port, String appId, String appSecret) throws IOException {
		this.appId = appId;
		this.appSecret = appSecret;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext(API, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				answer(exchange);
			}
		});
		server.start();
	}

	/** The base URL that the setting isc.cloud.url takes. */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	public synchronized void putSolution(Map<String, Object> solution) {
		solutions.put(String.valueOf(solution.get("id")), solution);
	}

	public synchronized void addWhiteListEntry(Map<String, Object> entry) {
		whiteList.add(entry);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, Object> result = new LinkedHashMap<String, Object>();
		try {
			Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
			if ("POST".equals(exchange.getRequestMethod())) {
				for (Map.Entry<String, Object> e : JSON.parseObject(NetUtil.readText(exchange.getRequestBody())).entrySet()) {
					params.put(e.getKey(), String.valueOf(e.getValue()));
				}
			}
			if (!appId.equals(exchange.getRequestHeaders().getFirst("appId"))
					|| !appSecret.equals(exchange.getRequestHeaders().getFirst("appSecret"))) {
				throw new IllegalArgumentException("appId或appSecret无效，云端应用信息校验失败。");
			}
			result.put("data", call(exchange.getRequestURI().getPath().substring(API.length()), params));
			result.put("success", Boolean.TRUE);
		} catch (RuntimeException e) {
			result.put("success", Boolean.FALSE);
			result.put("message", e.getMessage());
		}
		byte[] body = JSON.toJSONString(result).getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized Object call(String path, Map<String, String> params) {
		if ("isc_white_list/load_white_list".equals(path)) {
			return whiteList;
		}
		if ("isc_solution_center/load_solution".equals(path)) {
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : solutions.values()) {
				boolean match = true;
				for (Map.Entry<String, String> p : params.entrySet()) {
					match = match && p.getValue().equals(String.valueOf(s.get(p.getKey())));
				}
				if (match) {
					Map<String, Object> copy = new LinkedHashMap<String, Object>(s);
					copy.put("enjoy_num", liked(s).size());
					found.add(copy);
				}
			}
			return found;
		}
		Set<String> users = liked(online(params.get("id")));
		if ("isc_solution_center/check_solution".equals(path)) {
			return Boolean.TRUE;
		}
		if ("isc_solution_center/enjoy_count".equals(path)) {
			return users.size();
		}
		if ("isc_solution_center/user_enjoy".equals(path)) {
			return users.contains(params.get("user"));
		}
		if ("isc_solution_center/enjoy".equals(path)) {
			if (Boolean.parseBoolean(params.get("enjoy"))) {
				users.add(params.get("enjoyId"));
			} else {
				users.remove(params.get("enjoyId"));
			}
			return users.size();
		}
		throw new IllegalArgumentException("No such cloud API: " + path);
	}

	private Map<String, Object> online(String id) {
		Map<String, Object> s = solutions.get(id);
		if (s == null) {
			throw new IllegalArgumentException("解决方案在云端不存在：" + id);
		}
		if ("Z".equals(s.get("status"))) {
			throw new IllegalArgumentException("解决方案在云端已下架：" + id);
		}
		return s;
	}

	private Set<String> liked(Map<String, Object> solution) {
		String id = String.valueOf(solution.get("id"));
		Set<String> users = likes.get(id);
		if (users == null) {
			users = new LinkedHashSet<String>();
			likes.put(id, users);
		}
		return users;
	}

	private static Map<String, String> parse(String query) throws IOException {
		Map<String, String> params = new LinkedHashMap<String, String>();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
				}
			}
		}
		return params;
	}
}
