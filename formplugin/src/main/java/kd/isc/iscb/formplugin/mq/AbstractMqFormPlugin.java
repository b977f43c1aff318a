package kd.isc.iscb.formplugin.mq;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.util.dt.D;

/**
 * Base of the edit forms of message publishers and subscribers.
 */
public abstract class AbstractMqFormPlugin extends AbstractFormPlugin {

    /**
     * A record stored as enabled (enable "1") may not be changed: shows a tip, cancels the
     * operation and returns true. A new record passes.
     */
    protected boolean checkEnable(String entityName, BeforeDoOperationEventArgs e) {
        long id = D.l(getModel().getValue("id"));
        if (id != 0) {
            DynamicObject stored = BusinessDataServiceHelper.loadSingle(id, entityName, "id,enable");
            if (stored != null && "1".equals(stored.getString("enable"))) {
                getView().showTipNotification(ResManager.loadKDString("方案启用中，请先禁用后修改。", "AbstractMqFormPlugin_0", "isc-iscb-platform-formplugin", new Object[0]));
                e.setCancel(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Hook run when the record's enable status changed. A publisher keeps nothing at run time, so
     * there is nothing to do; a subscriber resets its listeners.
     */
    protected void disableStatus(DynamicObject entity) {
    }
}
