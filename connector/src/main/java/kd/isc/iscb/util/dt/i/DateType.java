package kd.isc.iscb.util.dt.i;

import java.sql.Timestamp;
import java.util.Date;

import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.dt.DataType;

/**
 * Date and time values; saved as a {@link Timestamp}.
 */
public class DateType extends DataType {

    public static final DateType INSTANCE = new DateType();

    @Override
    public Object narrow(Object value) {
        return D.t(value);
    }

    @Override
    public Object forSave(Object value) {
        return value == null ? null : new Timestamp(((Date) value).getTime());
    }
}
