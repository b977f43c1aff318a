package kd.isc.iscb.util.connector.server;

/**
 * Kinds of metadata objects that a connection can hold.
 */
public enum MetaType {
    TABLE, VIEW, PROCEDURE
}
