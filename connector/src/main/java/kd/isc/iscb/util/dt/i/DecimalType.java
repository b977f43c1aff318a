package kd.isc.iscb.util.dt.i;

import java.math.BigDecimal;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.DataType;

/**
 * Decimal values; null and blank text give null, a boolean gives 1 or 0.
 */
public class DecimalType extends DataType {

    public static final DecimalType INSTANCE = new DecimalType();

    @Override
    public Object narrow(Object value) {
        if (value == null || value instanceof BigDecimal) {
            return value;
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String text = D.s(value);
        return text == null ? null : new BigDecimal(text.trim());
    }
}
