package kd.isc.iscb.util.err;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

/**
 * Failures of database statements; {@link #wrap(Throwable)} turns a driver's error into a business
 * error that names the failed kind of statement and keeps the cause.
 */
public enum DatabaseError {
    SQL_QUERY_FAILURE("执行查询语句失败"), SQL_INSERT_FAILURE("执行插入语句失败"), SQL_UPDATE_FAILURE("执行更新语句失败");

    private final String description;

    DatabaseError(String description) {
        this.description = description;
    }

    public IscBizException wrap(Throwable cause) {
        String text = ResManager.loadKDString(description, "DatabaseError_" + name(), "isc-iscb-util");
        return new IscBizException(text + ": " + cause.getMessage(), cause);
    }
}
