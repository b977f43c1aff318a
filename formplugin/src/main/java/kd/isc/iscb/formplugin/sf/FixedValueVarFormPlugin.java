/*
 * Form plugin with an empty body, so it keeps only the behaviour of AbstractFormPlugin.
 */
package kd.isc.iscb.formplugin.sf;

import kd.bos.form.plugin.AbstractFormPlugin;

public class FixedValueVarFormPlugin extends AbstractFormPlugin {
}
