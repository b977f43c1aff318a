package kd.isc.iscb.example;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson.serializer.SerializerFeature;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.db.tx.TX;
import kd.bos.entity.api.ApiResult;
import kd.bos.stub.Store;
import kd.isc.iscb.connector.ierp.IscServiceDispatcher;
import kd.isc.iscb.stub.SolutionCloudServer;

/**
 * The start: does the host's part for one scenario file (JSON) and no more. Its sections, in this
 * order: "settings" (host settings, set as Java system properties), "cloud" (the solution cloud
 * stand-in: "app_id", "app_secret", "solutions", "white_list"; the settings isc.cloud.* point at
 * it), "store" (objects for the host's
 * store: "$entity" names the entity, nested objects are referenced objects, lists of objects are
 * entry rows), "rows" (table name to rows inserted into the platform database), "calls" (web-API
 * calls: each has a "name" and the "params" handed to IscServiceDispatcher.doCustomService; each
 * ApiResult is printed), "forms" (forms opened in the form host with the user's actions, see
 * {@link FormScenario}), "show" (entities whose objects in the store are printed at the end).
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
		System.setProperty("isc.cloud.url", cloud.getUrl());
		System.setProperty("isc.cloud.app_id", section.getString("app_id"));
		System.setProperty("isc.cloud.app_secret", section.getString("app_secret"));
		return cloud;
	}

	private static DynamicObject toObject(JSONObject json) {
		DynamicObject obj = new DynamicObject(json.containsKey("$entity") ? json.getString("$entity") : "");
		for (Map.Entry<String, Object> e : json.entrySet()) {
			Object value = e.getValue();
			if (value instanceof JSONObject) {
				value = toObject((JSONObject) value);
			} else if (value instanceof JSONArray) {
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

	private static void insertRows(JSONObject tables) throws SQLException {
		try (Connection cn = TX.getConnection("ISCB", false)) {
			for (String table : tables.keySet()) {
				for (Object item : tables.getJSONArray(table)) {
					JSONObject row = (JSONObject) item;
					String columns = String.join(", ", row.keySet());
					String marks = String.join(", ", java.util.Collections.nCopies(row.size(), "?"));
					try (PreparedStatement ps = cn.prepareStatement("INSERT INTO " + table + " (" + columns + ") VALUES (" + marks + ")")) {
						int i = 0;
						for (Object value : row.values()) {
							ps.setObject(++i, value);
						}
						ps.executeUpdate();
					}
				}
			}
		}
	}
}
