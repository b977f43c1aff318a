package kd.isc.iscb.util.connector;

/**
 * What a write did to the target: inserted, updated, deleted, or nothing (NOP).
 */
public enum SaveDataType {
    INSERT, UPDATE, DELETE, NOP
}
