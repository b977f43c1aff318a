package kd.isc.iscb.util.dt.i;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.DataType;

/**
 * Long values; null and blank text give null.
 */
public class LongType extends DataType {

    public static final LongType INSTANCE = new LongType();

    @Override
    public Object narrow(Object value) {
        if (value == null || value instanceof Long) {
            return value;
        }
        if (value instanceof String && D.s(value) == null) {
            return null;
        }
        return Long.valueOf(D.l(value));
    }
}
