package kd.isc.iscb.util.flow.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A variable of a flow: its name, its title and the attributes it was defined with (the attribute
 * "define" holds the whole definition).
 */
public class Variable {

    private final String name;

    private final String title;

    private final Map<String, Object> attributes = new HashMap<String, Object>();

    public Variable(String name, String title) {
        this.name = name;
        this.title = title;
    }

    public String getName() {
        return name;
    }

    public String getTitle() {
        return title;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        attributes.put(key, value);
    }
}
