package kd.bos.form.control;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.IFormView;
import kd.bos.form.control.events.ClickListener;

/**
 * Host stand-in: a control of a form, known by its key. What a plug-in sets on a control is
 * recorded by its view as the control's metadata.
 */
public class Control {

	private String key;

	private IFormView view;

	private final List<ClickListener> clickListeners = new ArrayList<ClickListener>();

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public void setView(IFormView view) {
		this.view = view;
	}

	public void addClickListener(ClickListener listener) {
		clickListeners.add(listener);
	}

	public List<ClickListener> getClickListeners() {
		return clickListeners;
	}

	protected void put(String property, Object value) {
		Map<String, Object> metadata = new HashMap<String, Object>();
		metadata.put(property, value);
		view.updateControlMetadata(key, metadata);
	}
}
