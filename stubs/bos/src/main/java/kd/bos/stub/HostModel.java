package kd.bos.stub;

import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * Host stand-in: the data model of an open form, one data object of the form's entity. A changed
 * value is shown on the view and told to the plug-ins.
 */
public class HostModel implements IDataModel {

	private final HostView view;

	private DynamicObject data;

	HostModel(HostView view, DynamicObject data) {
		this.view = view;
		this.data = data;
	}

	void setDataEntity(DynamicObject data) {
		this.data = data;
	}

	@Override
	public DynamicObject getDataEntity() {
		return data;
	}

	@Override
	public DynamicObject getDataEntity(boolean includeEntry) {
		return data;
	}

	@Override
	public Object getValue(String name) {
		Object value = data.get(name);
		if (value == null && name.endsWith("_id")) {
			Object ref = data.get(name.substring(0, name.length() - 3));
			return ref instanceof DynamicObject ? ((DynamicObject) ref).getPkValue() : null;
		}
		return value;
	}

	@Override
	public void setValue(String name, Object value) {
		Object old = data.get(name);
		data.set(name, value);
		view.shown(name);
		if (!Objects.equals(old, value)) {
			PropertyChangedArgs args = new PropertyChangedArgs(() -> name);
			for (AbstractFormPlugin plugin : view.plugins()) {
				plugin.propertyChanged(args);
			}
		}
	}

	@Override
	public DynamicObjectCollection getEntryEntity(String entryKey) {
		return data.getDynamicObjectCollection(entryKey);
	}

	@Override
	public DynamicObject getEntryRowEntity(String entryKey, int row) {
		return getEntryEntity(entryKey).get(row);
	}

	@Override
	public void deleteEntryData(String entryKey) {
		getEntryEntity(entryKey).clear();
	}
}
