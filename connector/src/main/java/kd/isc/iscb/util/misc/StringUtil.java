package kd.isc.iscb.util.misc;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

/**
 * String helpers.
 */
public class StringUtil {

	/** The throwable with its stack trace and causes, as printed. */
	public static String toString(Throwable e) {
		StringWriter out = new StringWriter();
		e.printStackTrace(new PrintWriter(out));
		return out.toString();
	}

	/** The messages of the throwable and its causes, one a line. */
	public static String getCascadeMessage(Throwable e) {
		StringBuilder s = new StringBuilder();
		for (Throwable t = e; t != null; t = t.getCause() == t ? null : t.getCause()) {
			if (s.length() > 0) {
				s.append("\r\n");
			}
			s.append(t.getMessage() == null ? t.getClass().getName() : t.getMessage());
		}
		return s.toString();
	}

	public static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	/** The parts between the separators, trimmed, empty parts left out. */
	public static String[] split(String s, char separator) {
		List<String> parts = new ArrayList<String>();
		if (s != null) {
			for (String part : s.split(java.util.regex.Pattern.quote(String.valueOf(separator)))) {
				if (!part.trim().isEmpty()) {
					parts.add(part.trim());
				}
			}
		}
		return parts.toArray(new String[parts.size()]);
	}

	/** The text cut to at most maxLength characters. */
	public static String trim(String s, int maxLength) {
		return s == null || s.length() <= maxLength ? s : s.substring(0, maxLength);
	}
}
