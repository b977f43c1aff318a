package kd.isc.iscb.util.flow.core;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A flow definition; its variables are kept by name in the order they were defined.
 */
public class Flow {

    private final Map<String, Variable> variables = new LinkedHashMap<String, Variable>();

    public void addVariable(Variable variable) {
        variables.put(variable.getName(), variable);
    }

    public Map<String, ? extends Variable> getVariables() {
        return Collections.unmodifiableMap(variables);
    }
}
