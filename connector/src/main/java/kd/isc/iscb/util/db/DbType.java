package kd.isc.iscb.util.db;

import java.util.Locale;

import kd.isc.iscb.util.dt.DataType;
import kd.isc.iscb.util.dt.i.DateType;
import kd.isc.iscb.util.dt.i.DecimalType;
import kd.isc.iscb.util.dt.i.IntegerType;
import kd.isc.iscb.util.dt.i.LongType;

/**
 * Databases that tables are written for: how each quotes and cases names and declares column types.
 */
public enum DbType {
    H2('"', true, "VARCHAR(%d)", "INTEGER", "BIGINT", "DECIMAL(%d,%d)", "TIMESTAMP");

    private final char quotChar;

    private final boolean upperCase;

    // string, integer, long, decimal, date
    private final String[] types;

    DbType(char quotChar, boolean upperCase, String... types) {
        this.quotChar = quotChar;
        this.upperCase = upperCase;
        this.types = types;
    }

    public char getQuotChar() {
        return quotChar;
    }

    public String qualifyTableName(String name) {
        return upperCase ? name.toUpperCase(Locale.ENGLISH) : name;
    }

    public String qualifyColumnName(String name) {
        return upperCase ? name.toUpperCase(Locale.ENGLISH) : name;
    }

    /**
     * The declared type of a column, e.g. "VARCHAR(50)" or "DECIMAL(18,2)".
     */
    public String getDataType(Column c) {
        DataType t = c.getDataType();
        int i = t instanceof IntegerType ? 1 : t instanceof LongType ? 2 : t instanceof DecimalType ? 3 : t instanceof DateType ? 4 : 0;
        return String.format(types[i], c.getLength(), c.getScale());
    }
}
