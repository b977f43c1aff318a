/*
 * Backs the edit form for a message-queue publisher. Its "custom_config" field holds a JSON string
 * of server parameters. The field is editable only when the selected server's factory supports
 * custom parameters. Clicking it opens a dialog filled with the factory defaults, overlaid by the
 * saved values, and a non-empty result is written back. On save, checks run in a fixed order, and
 * the static checkInnerRabbitNumber check is shared with the subscriber form.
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
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.mq.support.QueueManager;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.isc.iscb.formplugin.util.FormOpener;
import kd.isc.iscb.platform.core.dc.mq.InternalRabbitServerFactory;
import kd.isc.iscb.platform.core.dc.mq.MessageQueueServerFactory;
import kd.isc.iscb.platform.core.factory.FactoryManager;
import kd.isc.iscb.util.dt.D;
import kd.isc.iscb.util.misc.Json;
import kd.isc.iscb.util.misc.StringUtil;

public class MessagePublisherFormPlugin extends AbstractMqFormPlugin {

    private static final String TYPE= "type";

    private static final String DATA_STRUCTURE = "data_structure";
    private static final String DATA_STRUCTURE_ID = "data_structure_id";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // A new record has no server yet, so the field stays locked; propertyChanged on "group"
        // decides later whether to unlock it.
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
            // The action id "getCustomParam" passed below is the key closedCallBack matches to
            // accept the dialog's result.
            Map<String,Object> config = getConfig();
            Map<String,Object> param = new HashMap<String,Object>();
            param.put("configuration",Json.toString(config,true));
            String caption = ResManager.loadKDString("自定义参数配置","MessageSubscriberFormPlugin_1",
                    "isc-iscb-platform-formplugin",new Object[0]);
            FormOpener.showForm(this,"isc_param_custom_config",caption,param,"getCustomParam");
        }
    }

    /**
     * Only keys known to the factory defaults survive, and a key missing from the saved JSON
     * becomes null. Example: defaults {a:1,b:2} and saved {a:5,c:9} give {a:5,b:null}. With an
     * empty field the defaults are returned unchanged.
     */
    private Map<String, Object> getConfig(){
        String configValue = D.s(getModel().getValue("custom_config"));
        Map<String,Object> defaultConfig = getDefaultConfig();
        if(StringUtil.isEmpty(configValue)){
            return defaultConfig;
        }
        Map<String,Object> configItems = (Map<String,Object>)Json.toObject(configValue);
        for(Map.Entry<String,Object> item : defaultConfig.entrySet()){
            item.setValue(configItems.get(item.getKey()));
        }
        return defaultConfig;
    }

    private Map<String,Object> getDefaultConfig(){
        // Assumes a server is selected; with "group" empty, the getString call throws
        // NullPointerException. A factory that is not a MessageQueueServerFactory yields an empty
        // map, which leaves getConfig's loop with nothing to do.
        DynamicObject server = getModel().getDataEntity(true).getDynamicObject("group");
        Object factory = FactoryManager.get(server.getString(TYPE));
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
            // The reply is parsed only to test that it is a non-empty object; the raw string is
            // what gets stored. A closed or empty dialog leaves the field as it was.
            Map<String,Object> returnMap = (Map<String,Object>)Json.toObject(D.s(evt.getReturnData()));
            if(returnMap != null && !returnMap.isEmpty()){
                getModel().setValue("custom_config",D.s(evt.getReturnData()));
            }
        }
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        super.beforeDoOperation(e);
        Object op = e.getSource();
        // The checks run in order: the enable check, the internal queue number check, then the
        // data structure check. A check that returns true has already handled the save, so the
        // later checks are skipped.
        if (op instanceof Save) {
            if(checkEnable("isc_mq_publisher",e)){
                return;
            }

            Object serverId = this.getModel().getValue("group_id");
            String number = D.s(this.getModel().getValue("number"));
            if(checkInnerRabbitNumber(this.getView(), e, serverId, number)){
                return;
            }

            long dataStructureId=D.l(this.getModel().getValue(DATA_STRUCTURE_ID));
            // A zero id means no data structure was picked; this only shows a tip and does not
            // cancel the save.
            if(dataStructureId==0){
                this.getView().showTipNotification(ResManager.loadKDString("数据结构未选择!","MessagePublisherFormPlugin_0", "isc-iscb-platform-formplugin",new Object[0]),1500);
            }
        }
    }

    //校验内部消息队列是否存在
    public static boolean checkInnerRabbitNumber(IFormView view,BeforeDoOperationEventArgs e, Object serverId, String number) {
        // Returns true only after it has shown a tip and cancelled the operation. False means the
        // server is not of the internal Rabbit type, or the named queue exists. Only the server's
        // "type" field is loaded.
        DynamicObject server = BusinessDataServiceHelper.loadSingle(serverId, "isc_mq_server", "type");
        if(InternalRabbitServerFactory.TYPE.equals(server.getString(TYPE))){
            if(!number.contains(".")){
                view.showTipNotification(ResManager.loadKDString("编码格式为：region.queue !",
                        "MessagePublisherFormPlugin_1", "isc-iscb-platform-formplugin",new Object[0]),1500);
                e.setCancel(true);
                return true;
            }
            // The limit of 2 splits at the first dot only, so "erp.orders.v2" gives region "erp"
            // and queue "orders.v2".
            String[] topics = number.split("\\.",2);
            // 其他消息判断消息队列是否已存在
            if(QueueManager.get(topics[0], topics[1]) == null){
                // The formatted tip shows the number the user entered, and the save is cancelled.
                view.showTipNotification(String.format(ResManager.loadKDString("%s 消息队列不存在，请输入一个已经存在的内部队列，" +
                "队列信息、数据格式及注意事项请联系目标单所在部门，或二次开发提供（通常应该是由项目的二次开发实现消息的消费者，并完成消息队列在平台中的注册）。",
                "MessagePublisherFormPlugin_3", "isc-iscb-platform-formplugin",new Object[0]),number)
                        ,3000);
                e.setCancel(true);
                return true;
            }
        }
        return false;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e){
        String property = e.getProperty().getName();
        // Picking a data structure copies its "group_id" into "data_source"; clearing it also
        // clears "data_source".
        if(DATA_STRUCTURE.equals(property)){
            DynamicObject dataStructure = (DynamicObject)this.getModel().getValue(DATA_STRUCTURE);
            if(dataStructure==null){
                this.getModel().setValue("data_source",null);
                return;
            }
            Object dsId = dataStructure.get("group_id");
            this.getModel().setValue("data_source",dsId);
        }else if("group".equals(property)){
            DynamicObject server = getModel().getDataEntity(true).getDynamicObject("group");
            if(server == null){
                this.getView().setEnable(false,"custom_config");
                this.getModel().setValue("custom_config",null);
            }else{
                // A factory that is not a MessageQueueServerFactory leaves the field's state
                // untouched. Otherwise the field's enabled state follows supportCustomParam, and
                // the value is cleared when custom parameters are unsupported, so parameters from
                // the previous server are not saved.
                Object factory = FactoryManager.get(server.getString(TYPE));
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
