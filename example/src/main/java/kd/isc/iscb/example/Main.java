package kd.isc.iscb.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.api.ApiResult;
import kd.bos.stub.Store;
import kd.isc.iscb.connector.ierp.IscServiceDispatcher;
import kd.isc.iscb.formplugin.export.FileDownload;
import kd.isc.iscb.platform.core.solution.PublicResourceUtil;
import kd.isc.iscb.stub.SolutionCloudServer;

/**
 * The start: does the host's part for one scenario file (JSON) and no more. Its sections, in this
 * order: "settings" (host settings, set as Java system properties), "cloud" (the solution cloud
 * stand-in: "app_id", "app_secret", "solutions", "white_list"; the settings isc.cloud.* point at
 * it), "store" (objects for the host's
 * store: "$entity" names the entity, nested objects are referenced objects, lists of objects are
 * entry rows, {"$minutesAgo": n} is a time, {"$repeat": text, "times": n} a long text), "rows"
 * (table name to rows inserted into the platform database), "calls" (web-API calls: each has a
 * "name" and the "params" handed to IscServiceDispatcher.doCustomService; each ApiResult is
 * printed), "forms" (forms opened in the form host with the user's actions, see
 * {@link FormScenario}), "exports" (file exports: each has a "name", the export's "class" and the
 * "ids" it is made with; the file is downloaded and printed), "show" (entities whose objects in the
 * store are printed at the end).
 */
public class Main {

	public static void main(String[] args) throws Exception {
		String file = args.length > 0 ? args[0] : "example/scenario.json";
		JSONObject scenario = JSON.parseObject(new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8), Feature.OrderedField);
		JSONObject settings = scenario.getJSONObject("settings");
		if (settings != null) {
			for (Map.Entry<String, Object> e : settings.entrySet()) {
				System.setProperty(e.getKey(), String.valueOf(e.getValue()));
			}
		}
		SolutionCloudServer cloud = startCloud(scenario.getJSONObject("cloud"));
		JSONArray store = scenario.getJSONArray("store");
		for (int i = 0; store != null && i < store.size(); i++) {
			Store.save(toObject(store.getJSONObject(i)));
		}
		JSONObject rows = scenario.getJSONObject("rows");
		if (rows != null) {
			insertRows(rows);
		}
		JSONArray calls = scenario.getJSONArray("calls");
		for (int i = 0; calls != null && i < calls.size(); i++) {
			JSONObject call = calls.getJSONObject(i);
			ApiResult result = new IscServiceDispatcher().doCustomService(call.getJSONObject("params"));
			System.out.println("== " + call.getString("name"));
			System.out.println("success: " + result.getSuccess());
			System.out.println("data:    " + JSON.toJSONString(result.getData(), SerializerFeature.WriteMapNullValue));
			System.out.println("message: " + (result.getMessage() == null ? null : result.getMessage().trim().split("\r?\n")[0]));
		}
		FormScenario.run(scenario.getJSONArray("forms"));
		JSONArray exports = scenario.getJSONArray("exports");
		for (int i = 0; exports != null && i < exports.size(); i++) {
			export(exports.getJSONObject(i));
		}
		if (cloud != null) {
			cloud.stop();
		}
		JSONArray show = scenario.getJSONArray("show");
		for (int i = 0; show != null && i < show.size(); i++) {
			System.out.println("== store: " + show.getString(i));
			for (DynamicObject obj : Store.find(show.getString(i), null)) {
				System.out.println(obj);
			}
		}
	}

	/** Starts the solution cloud stand-in with the section's solutions and white list, and points the settings at it. */
	private static SolutionCloudServer startCloud(JSONObject section) throws java.io.IOException {
		if (section == null) {
			return null;
		}
		SolutionCloudServer cloud = new SolutionCloudServer(0, section.getString("app_id"), section.getString("app_secret"));
		for (int i = 0; section.getJSONArray("solutions") != null && i < section.getJSONArray("solutions").size(); i++) {
			cloud.putSolution(section.getJSONArray("solutions").getJSONObject(i));
		}
		for (int i = 0; section.getJSONArray("white_list") != null && i < section.getJSONArray("white_list").size(); i++) {
			cloud.addWhiteListEntry(section.getJSONArray("white_list").getJSONObject(i));
		}
		System.setProperty(PublicResourceUtil.CLOUD_URL, cloud.getUrl());
		System.setProperty(PublicResourceUtil.APP_ID, section.getString("app_id"));
		System.setProperty(PublicResourceUtil.APP_SECRET, section.getString("app_secret"));
		return cloud;
	}

	/** Runs a file export (its class, made with the ids) and downloads the file, or prints its error. */
	private static void export(JSONObject item) throws Exception {
		System.out.println("== " + item.getString("name"));
		FileDownload export = (FileDownload) Class.forName(item.getString("class")).getConstructor(List.class).newInstance(item.getJSONArray("ids"));
		try {
			String url = export.download();
			System.out.println("url: " + url);
			Download.print(url);
		} catch (RuntimeException e) {
			System.out.println("error: " + e.getMessage());
		}
	}

	/** A value of the store: {"$minutesAgo": n} is that time, {"$repeat": text, "times": n} the text n times. */
	private static Object toValue(Object value) {
		if (value instanceof JSONObject && ((JSONObject) value).containsKey("$minutesAgo")) {
			return new Date(System.currentTimeMillis() - ((JSONObject) value).getLongValue("$minutesAgo") * 60000L);
		}
		if (value instanceof JSONObject && ((JSONObject) value).containsKey("$repeat")) {
			return String.join("", Collections.nCopies(((JSONObject) value).getIntValue("times"), ((JSONObject) value).getString("$repeat")));
		}
		return value instanceof JSONObject ? toObject((JSONObject) value) : value;
	}

	private static DynamicObject toObject(JSONObject json) {
		DynamicObject obj = new DynamicObject(json.containsKey("$entity") ? json.getString("$entity") : "");
		for (Map.Entry<String, Object> e : json.entrySet()) {
			Object value = toValue(e.getValue());
			if (value instanceof JSONArray) {
				DynamicObjectCollection entries = new DynamicObjectCollection(e.getKey());
				for (Object row : (JSONArray) value) {
					entries.add(toObject((JSONObject) row));
				}
				value = entries;
			}
			if (!"$entity".equals(e.getKey())) {
				obj.set(e.getKey(), value);
			}
		}
		return obj;
	}

	private static void insertRows(JSONObject tables) {
		for (String table : tables.keySet()) {
			for (Object item : tables.getJSONArray(table)) {
				JSONObject row = (JSONObject) item;
				String marks = String.join(", ", Collections.nCopies(row.size(), "?"));
				DB.execute(DBRoute.of("ISCB"), "INSERT INTO " + table + " (" + String.join(", ", row.keySet()) + ") VALUES (" + marks + ")", row.values().toArray());
			}
		}
	}
}
