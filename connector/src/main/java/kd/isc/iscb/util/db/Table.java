package kd.isc.iscb.util.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

/**
 * A table: its name, the character that quotes names in its database (a blank quotes nothing) and
 * its columns in table order.
 */
public class Table {

    private final String name;

    private final char quot;

    private final List<Column> fields;

    private final Map<String, Column> byName = new HashMap<String, Column>();

    private final List<Column> primaryKeys = new ArrayList<Column>();

    public Table(String name, char quot, List<Column> fields) {
        this.name = name;
        this.quot = quot;
        this.fields = new ArrayList<Column>(fields);
        for (Column c : fields) {
            c.setTable(this);
            byName.put(c.getName(), c);
            if (c.isPrimaryKey()) {
                primaryKeys.add(c);
            }
        }
    }

    public String getName() {
        return name;
    }

    public String getQuotedName() {
        return quote(name);
    }

    String quote(String text) {
        return quot == ' ' ? text : quot + text + quot;
    }

    public int getFieldCount() {
        return fields.size();
    }

    public Column getField(int index) {
        return fields.get(index);
    }

    public Column findField(String name) {
        return byName.get(name);
    }

    public boolean hasField(String name) {
        return byName.containsKey(name);
    }

    public Column getField(String name) {
        Column c = byName.get(name);
        if (c == null) {
            throw new IscBizException(String.format(ResManager.loadKDString("数据表%1$s中不存在字段%2$s。", "Table_0", "isc-iscb-util"), this.name, name));
        }
        return c;
    }

    public List<Column> getPrimaryKeys() {
        return Collections.unmodifiableList(primaryKeys);
    }

    /**
     * The key column when the key is one column; null when the table has no key or a key of
     * several columns.
     */
    public Column getPrimaryKey() {
        return primaryKeys.size() == 1 ? primaryKeys.get(0) : null;
    }

    public String getPrimaryKeyName() {
        Column pk = getPrimaryKey();
        return pk == null ? null : pk.getName();
    }

    @Override
    public String toString() {
        return name;
    }
}
