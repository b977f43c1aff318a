package kd.isc.iscb.util.db;

import java.util.TreeMap;

/**
 * A row read from a table: values by column label, the label looked up in any case.
 */
public class DataRow extends TreeMap<String, Object> {

    private static final long serialVersionUID = 1L;

    public DataRow() {
        super(String.CASE_INSENSITIVE_ORDER);
    }
}
