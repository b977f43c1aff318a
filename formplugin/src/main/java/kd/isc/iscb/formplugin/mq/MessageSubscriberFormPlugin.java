/*
 * Backs the edit form for a message-queue subscriber, with the same custom parameter handling and
 * data structure mapping as the publisher form. Saving reuses
 * MessagePublisherFormPlugin.checkInnerRabbitNumber and passes "isc_mq_subscriber" to checkEnable.
 * After an enable or disable operation, the listeners for this record are reset through
 * MessageQueueInitiator.
 */
package kd.isc.iscb.formplugin.mq;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.operate.Save;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.formplugin.util.ShowStackTraceUtil;
import kd.isc.iscb.platform.core.dc.mq.MessageQueueInitiator;
import kd.isc.iscb.platform.core.dc.mq.MessageQueueServerFactory;
import kd.isc.iscb.platform.core.factory.FactoryManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.StringUtil;

public class MessageSubscriberFormPlugin extends AbstractMqFormPlugin {

    private static final String DATA_STRUCTURE = "data_structure";
    private static final String DATA_STRUCTURE_ID = "data_structure_id";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getView().setEnable(false, "custom_config");
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners(new String[]{"custom_config"});
    }

    @Override
    public void click(EventObject evt){
        super.click(evt);
        Control c = (Control)evt.getSource();
        if("custom_config".equals(c.getKey())){
            // Pretty-printed JSON of the merged config is handed to the dialog; the action id
            // "getCustomParam" is how closedCallBack recognises the reply.
            Map<String,Object> config = getConfig();
            Map<String,Object> param = new HashMap<String,Object>();
            param.put("configuration", Json.toString(config,true));
            String caption =ResManager.loadKDString("自定义参数配置","MessageSubscriberFormPlugin_1", "isc-iscb-platform-formplugin",new Object[0]);
            FormOpener.showForm(this,"isc_param_custom_config",caption,param,"getCustomParam");
        }
    }

    /**
     * Every default key takes the saved value, or null if the saved JSON lacks that key; saved
     * keys not in the defaults are dropped.
     */
    private Map<String, Object> getConfig(){
        String configValue = D.s(getModel().getValue("custom_config"));
        Map<String,Object> defaultConfig = getDefaultConfig();
        if(StringUtil.isEmpty(configValue)){
            return defaultConfig;
        }
        Map<String,Object> configItems = (Map<String,Object>) Json.toObject(configValue);
        for(Map.Entry<String,Object> item : defaultConfig.entrySet()){
            item.setValue(configItems.get(item.getKey()));
        }
        return defaultConfig;
    }

    private Map<String,Object> getDefaultConfig(){
        // Requires a selected server; with "group" empty this throws NullPointerException.
        DynamicObject server = getModel().getDataEntity(true).getDynamicObject("group");
        Object factory = FactoryManager.get(server.getString("type"));
        if(factory instanceof MessageQueueServerFactory){
            MessageQueueServerFactory mqFactory = (MessageQueueServerFactory)factory;
            return mqFactory.getDefaultConfig();
        }
        return Collections.emptyMap();
    }

    @Override
    public void closedCallBack(ClosedCallBackEvent evt){
        super.closedCallBack(evt);
        if("getCustomParam".equals(evt.getActionId())){
            // Only a non-empty JSON object replaces the field, and it is stored as the raw
            // returned string.
            Map<String,Object> returnMap = (Map<String,Object>) Json.toObject(D.s(evt.getReturnData()));
            if(returnMap != null && !returnMap.isEmpty()){
                getModel().setValue("custom_config",D.s(evt.getReturnData()));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        // Unlike the publisher form, this tip gets no duration argument, and a missing data
        // structure still does not cancel the save.
        if (e.getSource() instanceof Save) {
            if(checkEnable("isc_mq_subscriber",e)){
                return;
            }

            Object serverId = this.getModel().getValue("group_id");
            String number = D.s(this.getModel().getValue("number"));
            if(MessagePublisherFormPlugin.checkInnerRabbitNumber(this.getView(), e, serverId, number)){
                return;
            }

            long dataStructureId=D.l(this.getModel().getValue(DATA_STRUCTURE_ID));
            if(dataStructureId==0){
                this.getView().showTipNotification(ResManager.loadKDString("数据结构未选择!","MessageSubscriberFormPlugin_0", "isc-iscb-platform-formplugin",new Object[0]));
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e){
        super.afterDoOperation(e);
        String key = e.getOperateKey();
        // Both enable and disable reset the listeners, so the running consumers pick up the new
        // state.
        if("enable".equalsIgnoreCase(key)||"disable".equalsIgnoreCase(key)){
            disableStatus(null);
        }
    }

    @Override
    protected void disableStatus(DynamicObject entity) {
        long id = D.l(getModel().getValue("id"));
        if(id != 0){
            try{
                MessageQueueInitiator.resetListeners(Collections.singletonList(id));
            }catch(Exception exception){
                getView().showMessage(ShowStackTraceUtil.getErrorMsg(exception));
            }
        }
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        String property = e.getProperty().getName();
        if(DATA_STRUCTURE.equals(property)){
            DynamicObject dataStructure = (DynamicObject)this.getModel().getValue(DATA_STRUCTURE);
            if(dataStructure==null){
                this.getModel().setValue("data_source",null);
                return;
            }
            Object dsId = dataStructure.get("group_id");
            this.getModel().setValue("data_source",dsId);
        }else if("group".equals(property)){
            // An empty server locks and clears the field. Otherwise the field's enabled state
            // follows the factory's supportCustomParam, and the value is cleared when that is
            // false.
            DynamicObject server = getModel().getDataEntity(true).getDynamicObject("group");
            if(server == null){
                this.getView().setEnable(false,"custom_config");
                this.getModel().setValue("custom_config",null);
            }else{
                Object factory = FactoryManager.get(server.getString("type"));
                if (factory instanceof MessageQueueServerFactory) {
                    MessageQueueServerFactory mqFactory = (MessageQueueServerFactory) factory;
                    this.getView().setEnable(mqFactory.supportCustomParam(),"custom_config");
                    if(!mqFactory.supportCustomParam()){
                        this.getModel().setValue("custom_config",null);
                    }
                }
            }
        }
    }
}
