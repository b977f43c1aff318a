package kd.bos.entity.datamodel;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;

/**
 * Host stand-in: the data of a form (one data object with its entry rows).
 */
public interface IDataModel {

	DynamicObject getDataEntity();

	DynamicObject getDataEntity(boolean includeEntry);

	/** The value of a property; for {@code name_id} the key of the object that {@code name} refers to. */
	Object getValue(String name);

	/** Sets a property and, when it changed, tells the plug-ins (propertyChanged). */
	void setValue(String name, Object value);

	DynamicObjectCollection getEntryEntity(String entryKey);

	DynamicObject getEntryRowEntity(String entryKey, int row);

	void deleteEntryData(String entryKey);
}
