package kd.isc.iscb.util.dt.i;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.DataType;

/**
 * Int values; null and blank text give null.
 */
public class IntegerType extends DataType {

    public static final IntegerType INSTANCE = new IntegerType();

    @Override
    public Object narrow(Object value) {
        if (value == null || value instanceof Integer) {
            return value;
        }
        if (value instanceof String && D.s(value) == null) {
            return null;
        }
        long l = D.l(value);
        if (l < Integer.MIN_VALUE || l > Integer.MAX_VALUE) {
            throw new ArithmeticException("integer overflow: " + value);
        }
        return Integer.valueOf((int) l);
    }
}
