package kd.isc.iscb.formplugin.util;

import kd.bos.filter.FilterContainer;
import kd.bos.form.events.FilterContainerInitArgs;

/**
 * Filter settings of the product's lists.
 */
public class PortalFilterSettingUtil {

    /**
     * Hides the filter-scheme setting of the list's filter panel, so the user filters with the
     * panel's fields only. A list without a filter panel is left as it is.
     */
    public static void hiddenFilter(FilterContainerInitArgs args) {
        FilterContainer container = args.getFilterContainer();
        if (container != null) {
            container.setShowSetting(false);
        }
    }
}
