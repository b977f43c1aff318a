package kd.isc.iscb.util.dt;

import java.sql.Types;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.dt.i.DateType;
import kd.isc.iscb.util.dt.i.DecimalType;
import kd.isc.iscb.util.dt.i.IntegerType;
import kd.isc.iscb.util.dt.i.LongType;
import kd.isc.iscb.util.dt.i.StringType;
import kd.isc.iscb.util.except.IscBizException;

/**
 * The type of a column's values: {@link #narrow(Object)} turns any value into this type's Java
 * value, {@link #forSave(Object)} turns that into what is bound to a statement.
 */
public abstract class DataType {

    public abstract Object narrow(Object value);

    public Object forSave(Object value) {
        return value;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    /**
     * The data type that holds the values of a column of the given {@link Types} code.
     */
    public static DataType of(int sqlType) {
        switch (sqlType) {
            case Types.CHAR:
            case Types.VARCHAR:
            case Types.LONGVARCHAR:
            case Types.NCHAR:
            case Types.NVARCHAR:
            case Types.LONGNVARCHAR:
            case Types.CLOB:
            case Types.NCLOB:
                return StringType.INSTANCE;
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
                return IntegerType.INSTANCE;
            case Types.BIGINT:
                return LongType.INSTANCE;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.REAL:
            case Types.FLOAT:
            case Types.DOUBLE:
                return DecimalType.INSTANCE;
            case Types.DATE:
            case Types.TIME:
            case Types.TIMESTAMP:
                return DateType.INSTANCE;
            default:
                throw new IscBizException(String.format(ResManager.loadKDString("不支持的字段类型：%s", "DataType_0", "isc-iscb-util"), sqlType));
        }
    }
}
