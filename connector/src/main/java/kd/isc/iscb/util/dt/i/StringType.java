package kd.isc.iscb.util.dt.i;

import java.math.BigDecimal;
import java.util.Date;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.DataType;

/**
 * Text values; a date is written as "yyyy-MM-dd HH:mm:ss", a decimal without exponent.
 */
public class StringType extends DataType {

    public static final StringType INSTANCE = new StringType();

    @Override
    public Object narrow(Object value) {
        if (value == null || value instanceof String) {
            return value;
        }
        if (value instanceof Date || value instanceof BigDecimal) {
            return D.s(value);
        }
        return value.toString();
    }
}
