/*
 * Drives the publisher list. The "show_log" operation opens the isc_mq_data_published list through
 * FormOpener, passing "message_queue" and the operation event. A hyperlink opens the publisher in
 * a tab. An edit is cancelled while the focused publisher is enabled.
 */
package kd.isc.iscb.formplugin.mq;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.HyperLinkClickArgs;
import kd.bos.form.operate.Modify;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.formplugin.util.FormOpener;

public class MessagePublisherListPlugin extends AbstractMessageTopicListPlugin {

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs evt){
        super.afterDoOperation(evt);
        String operationKey = evt.getOperateKey();
        if("show_log".equals(operationKey)){
            FormOpener.showList(this,"isc_mq_data_published","message_queue",evt);
        }
    }

    public void billListHyperLinkClick(HyperLinkClickArgs args){
        FormOpener.showTabView(this,"isc_mq_publisher",args);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        Object source = e.getSource();
        if (source instanceof Modify) {
            modify(e);
        }
    }

    private void modify(BeforeDoOperationEventArgs args){
        ListSelectedRow listFocusRow = ((Modify) args.getSource()).getListFocusRow();
        // Only the focused row is checked, not every selected row. "id,enable" is read from the
        // cache, and an "enable" value of "1" in any letter case blocks the edit.
        Object pk=listFocusRow.getPrimaryKeyValue();
        DynamicObject publisher = BusinessDataServiceHelper.loadSingleFromCache(pk, "isc_mq_publisher", "id,enable");
        if (publisher.getString("enable").equalsIgnoreCase("1")) {
            this.getView().showTipNotification(ResManager.loadKDString("方案启用中，请先禁用后修改。","MessageSubscriberListPlugin_2", "isc-iscb-platform-formplugin",new Object[0]));
            args.setCancel(true);
        }
    }
}
