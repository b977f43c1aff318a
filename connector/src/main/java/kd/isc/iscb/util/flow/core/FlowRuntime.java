package kd.isc.iscb.util.flow.core;

import java.util.HashMap;
import java.util.Map;

/**
 * A running flow: its definition and the current values of its variables.
 */
public class FlowRuntime {

    private final Flow flow;

    private final Map<String, Object> values = new HashMap<String, Object>();

    public FlowRuntime(Flow flow) {
        this.flow = flow;
    }

    public Flow getFlow() {
        return flow;
    }

    public Object get(String name) {
        return values.get(name);
    }

    public void set(String name, Object value) {
        values.put(name, value);
    }
}
