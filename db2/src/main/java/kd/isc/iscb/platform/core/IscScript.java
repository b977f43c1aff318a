package kd.isc.iscb.platform.core;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kd.bos.dataentity.resource.ResManager;
import kd.isc.iscb.util.except.IscBizException;

/**
 * A compiled time expression of the integration scripts: NOW (the current time) or TODAY (0 o'clock
 * today), followed by any number of terms "+n小时", "-n小时", "+n天", "-n天". Example: "TODAY+12小时" is
 * noon today. Each {@link #eval()} computes from the time it runs.
 */
public final class IscScript {

    private static final Pattern SCRIPT = Pattern.compile("\\s*(NOW|TODAY)((\\s*[+-]\\s*\\d+\\s*(小时|天))*)\\s*", Pattern.CASE_INSENSITIVE);

    private static final Pattern TERM = Pattern.compile("([+-])\\s*(\\d+)\\s*(小时|天)");

    private final boolean today;

    private final List<int[]> terms = new ArrayList<int[]>();

    private IscScript(boolean today) {
        this.today = today;
    }

    public static IscScript compile(String script) {
        Matcher m = script == null ? null : SCRIPT.matcher(script);
        if (m == null || !m.matches()) {
            throw new IscBizException(String.format(ResManager.loadKDString("不支持的脚本：%s", "IscScript_0", "isc-iscb-platform-core"), script));
        }
        IscScript compiled = new IscScript("TODAY".equalsIgnoreCase(m.group(1)));
        Matcher t = TERM.matcher(m.group(2));
        while (t.find()) {
            int amount = Integer.parseInt(t.group(2));
            int field = "天".equals(t.group(3)) ? Calendar.DAY_OF_MONTH : Calendar.HOUR_OF_DAY;
            compiled.terms.add(new int[]{field, "-".equals(t.group(1)) ? -amount : amount});
        }
        return compiled;
    }

    /** The time the expression stands for, as a Date. */
    public Object eval() {
        Calendar c = Calendar.getInstance();
        if (today) {
            c.set(Calendar.HOUR_OF_DAY, 0);
            c.set(Calendar.MINUTE, 0);
            c.set(Calendar.SECOND, 0);
            c.set(Calendar.MILLISECOND, 0);
        }
        for (int[] term : terms) {
            c.add(term[0], term[1]);
        }
        return c.getTime();
    }
}
