package kd.isc.iscb.util.connector;

import java.io.Serializable;
import java.util.Map;

/**
 * The answer to a write: the target's id, what was done, and for entry rows the source entry id
 * mapped to the id of the row it was stored under.
 */
public class Response implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String id;

    private final SaveDataType type;

    private final Map<String, String> entryMapping;

    public Response(String id, SaveDataType type, Map<String, String> entryMapping) {
        this.id = id;
        this.type = type;
        this.entryMapping = entryMapping;
    }

    public String getId() {
        return id;
    }

    public SaveDataType getType() {
        return type;
    }

    public Map<String, String> getEntryMapping() {
        return entryMapping;
    }

    @Override
    public String toString() {
        return type + "(" + id + ")" + (entryMapping == null ? "" : entryMapping.toString());
    }
}
