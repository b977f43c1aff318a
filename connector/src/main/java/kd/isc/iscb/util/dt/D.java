package kd.isc.iscb.util.dt;

import java.math.BigDecimal;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

/**
 * Loose conversions of data values: s (text), l (long), i (int), x (boolean), t (date).
 */
public final class D {

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    private static final String[][] DATE_FORMATS = {
            {"\\d{4}-\\d{1,2}-\\d{1,2}", "yyyy-MM-dd"},
            {"\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}", "yyyy-MM-dd HH:mm"},
            {"\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}", "yyyy-MM-dd HH:mm:ss"},
            {"\\d{4}-\\d{1,2}-\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}\\.\\d{1,3}", "yyyy-MM-dd HH:mm:ss.SSS"},
            {"\\d{4}-\\d{1,2}-\\d{1,2}T\\d{1,2}:\\d{1,2}:\\d{1,2}", "yyyy-MM-dd'T'HH:mm:ss"},
            {"\\d{4}/\\d{1,2}/\\d{1,2}", "yyyy/MM/dd"},
            {"\\d{4}/\\d{1,2}/\\d{1,2} \\d{1,2}:\\d{1,2}:\\d{1,2}", "yyyy/MM/dd HH:mm:ss"},
            {"\\d{8}", "yyyyMMdd"},
            {"\\d{14}", "yyyyMMddHHmmss"}};

    private static final Pattern[] DATE_PATTERNS = new Pattern[DATE_FORMATS.length];

    static {
        for (int i = 0; i < DATE_FORMATS.length; i++) {
            DATE_PATTERNS[i] = Pattern.compile(DATE_FORMATS[i][0]);
        }
    }

    private D() {
    }

    /**
     * Text of a value: null, an empty text and a text of blanks give null; a date is written as
     * "yyyy-MM-dd HH:mm:ss"; a decimal without exponent.
     */
    public static String s(Object value) {
        if (value == null) {
            return null;
        }
        String text;
        if (value instanceof Date) {
            text = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value);
        } else if (value instanceof BigDecimal) {
            text = ((BigDecimal) value).toPlainString();
        } else {
            text = value.toString();
        }
        return text.trim().isEmpty() ? null : text;
    }

    /**
     * Long of a value: null and blank text give 0, a date gives its milliseconds, a boolean 1 or 0,
     * a text is read as a number (a fraction is cut off).
     */
    public static long l(Object value) {
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1L : 0L;
        }
        String text = s(value);
        if (text == null) {
            return 0L;
        }
        return new BigDecimal(text.trim()).longValue();
    }

    /**
     * Int of a value, read as {@link #l(Object)} does.
     */
    public static int i(Object value) {
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        return (int) l(value);
    }

    /**
     * Boolean of a value: null gives false, a number is true when not 0, a text is true when it is
     * "true", "1", "y" or "yes" (any case).
     */
    public static boolean x(Object value) {
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue();
        }
        if (value instanceof Number) {
            return ((Number) value).doubleValue() != 0;
        }
        String text = s(value);
        if (text == null) {
            return false;
        }
        text = text.trim();
        return "true".equalsIgnoreCase(text) || "1".equals(text) || "y".equalsIgnoreCase(text) || "yes".equalsIgnoreCase(text);
    }

    /**
     * Date of a value: null and blank text give null, a number counts milliseconds, a text is
     * parsed in the format that {@link #getDateFormat(String)} finds for it.
     */
    public static Date t(Object value) {
        if (value instanceof Date) {
            return (Date) value;
        }
        if (value instanceof Number) {
            return new Date(((Number) value).longValue());
        }
        String text = s(value);
        if (text == null) {
            return null;
        }
        text = text.trim();
        SimpleDateFormat format = new SimpleDateFormat(getDateFormat(text));
        format.setLenient(false);
        try {
            return format.parse(text);
        } catch (ParseException e) {
            throw new IscBizException(String.format(ResManager.loadKDString("日期格式不正确：%s", "D_0", "isc-iscb-util"), text), e);
        }
    }

    /**
     * The pattern that the text of a date is written in, e.g. "yyyy-MM-dd" for "2024-01-31".
     */
    public static String getDateFormat(String date) {
        String text = date == null ? "" : date.trim();
        for (int i = 0; i < DATE_PATTERNS.length; i++) {
            if (DATE_PATTERNS[i].matcher(text).matches()) {
                return DATE_FORMATS[i][1];
            }
        }
        throw new IscBizException(String.format(ResManager.loadKDString("日期格式不正确：%s", "D_0", "isc-iscb-util"), date));
    }
}
