package kd.isc.iscb.platform.core.sf;

/**
 * Constants of the service flows, shared by the classes that implement this interface.
 */
public interface Const {

	/**
	 * The category of a flow variable, named after the entity that holds its type: a data schema or
	 * a simple value type.
	 */
	enum VariableType {
		isc_metadata_schema, isc_type_simple_value
	}
}
