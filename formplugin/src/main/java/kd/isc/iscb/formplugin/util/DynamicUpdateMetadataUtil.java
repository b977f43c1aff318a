package kd.isc.iscb.formplugin.util;

import java.util.HashMap;
import java.util.Map;

import kd.bos.form.IFormView;

/**
 * Changes a property of the metadata of controls while the form is open, e.g. the fore colour
 * ("fc") or the title ("title") of a button.
 */
public class DynamicUpdateMetadataUtil {

    public static void updateMetadata(IFormView view, String property, Object value, String... keys) {
        for (String key : keys) {
            Map<String, Object> metadata = new HashMap<String, Object>(1);
            metadata.put(property, value);
            view.updateControlMetadata(key, metadata);
        }
    }
}
