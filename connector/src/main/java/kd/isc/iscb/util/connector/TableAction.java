package kd.isc.iscb.util.connector;

import java.util.Locale;

/**
 * The write actions on a table; named by "insert", "update", "save" or "delete" (any case,
 * with or without the leading "_").
 */
public enum TableAction {
    _INSERT, _UPDATE, _SAVE, _DELETE;

    public static TableAction find(String name) {
        if (name == null) {
            return null;
        }
        String key = name.trim().toUpperCase(Locale.ENGLISH);
        for (TableAction a : values()) {
            if (a.name().equals(key) || a.name().substring(1).equals(key)) {
                return a;
            }
        }
        return null;
    }
}
