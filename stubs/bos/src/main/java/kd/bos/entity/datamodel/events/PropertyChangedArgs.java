package kd.bos.entity.datamodel.events;

import kd.bos.dataentity.metadata.IDataEntityProperty;

/**
 * Host stand-in: tells the plug-ins that a property of the form's data changed.
 */
public class PropertyChangedArgs {

	private final IDataEntityProperty property;

	public PropertyChangedArgs(IDataEntityProperty property) {
		this.property = property;
	}

	public IDataEntityProperty getProperty() {
		return property;
	}
}
