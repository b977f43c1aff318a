package kd.isc.iscb.platform.core.dc.e.v;

import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

/**
 * Evaluates the fixed values of the data copy, written "#{...}":
 * <ul>
 * <li>#{null}: the empty string; #{tenant}: the current tenant id;</li>
 * <li>#{new_uuid()}: a random 32-character string; #{new_int_id()}: a new 19-digit long id;
 * #{new_int32_id()}: a 10-digit int id; #{new_string_id()}: a random 18-character string;</li>
 * <li>#{now} and #{today} (0 o'clock), optionally moved by "+n" or "-n" and a unit (second, minute,
 * hour, day, month), e.g. #{now-2hour}: a Date;</li>
 * <li>#{last_month}: the first and the last second of last month, a list of two Dates.</li>
 * </ul>
 */
public final class ExprEvaluator {

    private static final Pattern TIME = Pattern.compile("(now|today)(?:([+-])(\\d+)(second|minute|hour|day|month))?");

    private static final AtomicLong SEQ = new AtomicLong();

    private ExprEvaluator() {
    }

    public static Object calc(String expr) {
        String e = expr == null ? "" : expr.trim();
        if (e.startsWith("#{") && e.endsWith("}")) {
            e = e.substring(2, e.length() - 1).trim();
        }
        switch (e) {
            case "null":
                return "";
            case "tenant":
                return RequestContext.get().getTenantId();
            case "new_uuid()":
                return UUID.randomUUID().toString().replace("-", "");
            case "new_int_id()":
                return System.currentTimeMillis() << 22 | (SEQ.incrementAndGet() & 0x3FFFFF);
            case "new_int32_id()":
                return ThreadLocalRandom.current().nextInt(1000000000, Integer.MAX_VALUE);
            case "new_string_id()":
                return UUID.randomUUID().toString().replace("-", "").substring(0, 18);
            case "last_month":
                Calendar end = startOfDay();
                end.set(Calendar.DAY_OF_MONTH, 1);
                Calendar start = (Calendar) end.clone();
                start.add(Calendar.MONTH, -1);
                end.add(Calendar.SECOND, -1);
                return Arrays.asList(start.getTime(), end.getTime());
            default:
                return time(expr, e);
        }
    }

    private static Object time(String expr, String e) {
        Matcher m = TIME.matcher(e);
        if (!m.matches()) {
            throw new IscBizException(String.format(ResManager.loadKDString("不支持的表达式：%s", "ExprEvaluator_0", "isc-iscb-platform-core"), expr));
        }
        Calendar c = "today".equals(m.group(1)) ? startOfDay() : Calendar.getInstance();
        if (m.group(2) != null) {
            int amount = Integer.parseInt(m.group(3)) * ("-".equals(m.group(2)) ? -1 : 1);
            String unit = m.group(4);
            int field = "second".equals(unit) ? Calendar.SECOND : "minute".equals(unit) ? Calendar.MINUTE
                    : "hour".equals(unit) ? Calendar.HOUR_OF_DAY : "day".equals(unit) ? Calendar.DAY_OF_MONTH : Calendar.MONTH;
            c.add(field, amount);
        }
        return c.getTime();
    }

    private static Calendar startOfDay() {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c;
    }
}
