package kd.isc.iscb.util.db;

import kd.isc.iscb.util.dt.DataType;

/**
 * A column of a {@link Table}: its name (the key of its value in a data row), its {@link java.sql.Types}
 * code, length (or precision) and scale, whether it takes null and whether it is part of the key.
 */
public class Column {

    private final String name;

    private final int sqlType;

    private final int length;

    private final int scale;

    private final boolean nullable;

    private final boolean primaryKey;

    private final DataType dataType;

    private Table table;

    public Column(String name, int sqlType, int length, int scale, boolean nullable, boolean primaryKey) {
        this.name = name;
        this.sqlType = sqlType;
        this.length = length;
        this.scale = scale;
        this.nullable = nullable;
        this.primaryKey = primaryKey;
        this.dataType = DataType.of(sqlType);
    }

    void setTable(Table table) {
        this.table = table;
    }

    public String getName() {
        return name;
    }

    public int getSqlType() {
        return sqlType;
    }

    public int getLength() {
        return length;
    }

    public int getScale() {
        return scale;
    }

    public boolean isNullable() {
        return nullable;
    }

    public boolean isPrimaryKey() {
        return primaryKey;
    }

    public DataType getDataType() {
        return dataType;
    }

    /**
     * The column as written in a statement, quoted as its table quotes names.
     */
    public String getBinding() {
        return table == null ? name : table.quote(name);
    }

    /**
     * The value as bound to a statement: narrowed to the column's type, then converted for saving.
     */
    public Object toSqlParam(Object value) {
        return dataType.forSave(dataType.narrow(value));
    }

    @Override
    public String toString() {
        return name;
    }
}
