package kd.bos.dataentity.metadata;

/**
 * Host stand-in: a property of an entity, known by its name.
 */
public interface IDataEntityProperty {

	String getName();
}
