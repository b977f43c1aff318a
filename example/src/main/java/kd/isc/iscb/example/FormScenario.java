package kd.isc.iscb.example;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.entity.filter.ControlFilter;
import kd.bos.form.FormShowParameter;
import kd.bos.form.MessageBoxResult;
import kd.bos.stub.HostView;
import kd.bos.stub.Store;

/**
 * The "forms" section of a scenario: each item opens a form in the host's form host and plays the
 * user's actions on it. An item has "name", "form" (the form id), "params" (custom parameters),
 * "status" (ADDNEW, EDIT or VIEW; default ADDNEW), "pk" (a stored bill to show) and "actions". An
 * action is one of: {"click": key}, {"rowClick": grid, "rows": [..]}, {"doubleClick": grid, "row": n},
 * {"treeNodeClick": tree, "node": id}, {"setValue": name, "value": v} (a value {"$entity": e, "id": n} is
 * that stored object), {"operate": key, "selected":
 * [ids]}, {"hyperlink": control, "field": name, "row": n, "pk": id}, {"confirm": "Yes"|"No"},
 * {"close": true}, {"filter": field, "value": [..]} (the user filters the list by the field), {"show":
 * key} (prints the model's value of key, such as an entry's rows). Actions go to the form the user
 * works in (the last dialog opened and not yet closed). After opening and after each action, what
 * changed in the record of each open form is printed; a newly opened URL of a file is downloaded
 * and its content printed.
 */
public class FormScenario {

	private final Map<HostView, Map<String, String>> printed = new HashMap<HostView, Map<String, String>>();

	public static void run(JSONArray forms) throws IOException {
		for (int i = 0; forms != null && i < forms.size(); i++) {
			new FormScenario().play(forms.getJSONObject(i));
		}
	}

	private void play(JSONObject item) throws IOException {
		System.out.println("== " + item.getString("name"));
		FormShowParameter param = item.containsKey("pk") ? new BillShowParameter() : new FormShowParameter();
		if (param instanceof BillShowParameter) {
			((BillShowParameter) param).setPkId(item.get("pk"));
		}
		param.setFormId(item.getString("form"));
		if (item.getJSONObject("params") != null) {
			param.setCustomParams(item.getJSONObject("params"));
		}
		param.setStatus(OperationStatus.valueOf(item.getString("status") == null ? "ADDNEW" : item.getString("status")));
		HostView root = HostView.open(param);
		System.out.println("-- open " + param.getFormId());
		print(root);
		JSONArray actions = item.getJSONArray("actions");
		for (int i = 0; actions != null && i < actions.size(); i++) {
			JSONObject action = actions.getJSONObject(i);
			System.out.println("-- " + action.toJSONString());
			act(root.active(), action);
			print(root);
		}
	}

	private static void act(HostView view, JSONObject a) {
		if (a.containsKey("click")) {
			view.click(a.getString("click"));
		} else if (a.containsKey("rowClick")) {
			JSONArray rows = a.getJSONArray("rows");
			int[] selected = new int[rows.size()];
			for (int i = 0; i < selected.length; i++) {
				selected[i] = rows.getIntValue(i);
			}
			view.clickRow(a.getString("rowClick"), selected);
		} else if (a.containsKey("doubleClick")) {
			view.doubleClickRow(a.getString("doubleClick"), a.getIntValue("row"));
		} else if (a.containsKey("treeNodeClick")) {
			view.clickTreeNode(a.getString("treeNodeClick"), a.getString("node"));
		} else if (a.containsKey("setValue")) {
			Object value = a.get("value");
			if (value instanceof JSONObject && ((JSONObject) value).containsKey("$entity")) {
				value = Store.get(((JSONObject) value).getString("$entity"), ((JSONObject) value).get("id"));
			}
			view.setValue(a.getString("setValue"), value);
		} else if (a.containsKey("operate")) {
			JSONArray selected = a.getJSONArray("selected");
			view.operate(a.getString("operate"), selected == null ? new Object[0] : selected.toArray());
		} else if (a.containsKey("hyperlink")) {
			view.clickHyperlink(a.getString("hyperlink"), a.getString("field"), a.getIntValue("row"), a.get("pk"));
		} else if (a.containsKey("confirm")) {
			view.answerConfirm(MessageBoxResult.valueOf(a.getString("confirm")));
		} else if (a.containsKey("close")) {
			view.close();
		} else if (a.containsKey("filter")) {
			view.getControlFilters().getFilters().put(a.getString("filter"), new ControlFilter(a.getJSONArray("value")));
		} else if (a.containsKey("show")) {
			System.out.println("   model." + a.getString("show") + " = " + view.getModel().getDataEntity().get(a.getString("show")));
		} else {
			throw new IllegalArgumentException("unknown action " + a);
		}
	}

	/** Prints the parts of the records of the form and the forms it opened that changed since last printed. */
	private void print(HostView view) throws IOException {
		Map<String, String> last = printed.get(view);
		if (last == null) {
			last = new HashMap<String, String>();
			printed.put(view, last);
		}
		List<String> changed = new ArrayList<String>();
		List<String> downloads = new ArrayList<String>();
		for (Map.Entry<String, Object> kind : view.record().entrySet()) {
			Object value = kind.getValue();
			if (value instanceof Map) {
				for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
					changed(last, changed, kind.getKey() + "." + e.getKey(), e.getValue());
				}
			} else if (value instanceof List) {
				for (int i = 0; i < ((List<?>) value).size(); i++) {
					if (changed(last, changed, kind.getKey() + "[" + i + "]", ((List<?>) value).get(i)) && "openedUrls".equals(kind.getKey())) {
						downloads.add(String.valueOf(((List<?>) value).get(i)));
					}
				}
			} else {
				changed(last, changed, kind.getKey(), value);
			}
		}
		if (!changed.isEmpty()) {
			System.out.println("   [" + view.getFormShowParameter().getFormId() + "]");
			for (String line : changed) {
				System.out.println("   " + line);
			}
		}
		for (String url : downloads) {
			Download.print(url);
		}
		for (HostView child : view.getChildren()) {
			print(child);
		}
	}

	private static boolean changed(Map<String, String> last, List<String> changed, String key, Object value) {
		String text = String.valueOf(value);
		if (!text.equals(last.put(key, text))) {
			changed.add(key + " = " + text);
			return true;
		}
		return false;
	}
}
