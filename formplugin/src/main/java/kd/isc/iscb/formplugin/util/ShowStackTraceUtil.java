package kd.isc.iscb.formplugin.util;

import kd.isc.iscb.util.misc.StringUtil;

/**
 * Error text for the user: the messages of the error and its causes, then its stack trace.
 */
public class ShowStackTraceUtil {

    public static String getErrorMsg(Throwable e) {
        return StringUtil.getCascadeMessage(e) + "\r\n" + StringUtil.toString(e);
    }
}
