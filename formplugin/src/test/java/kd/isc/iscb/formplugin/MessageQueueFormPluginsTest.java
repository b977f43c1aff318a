/*
 * Exercises the message-queue publisher form, the publisher list and the subscriber form by
 * setting values, clicking and running operations on a HostView. Before each test the Store is
 * cleared and two server groups are saved, one of type RabbitMQ and one InternalRabbit. Results
 * are then read back as the forms a view showed, its notifications and messages, and Store
 * contents, through helpers imported from DataCopyExecutionListPluginTest.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static kd.isc.iscb.formplugin.SolutionCenterFormPluginTest.open;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeSet;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.bill.BillShowParameter;
import kd.bos.bill.OperationStatus;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.FormShowParameter;
import kd.bos.list.ListShowParameter;
import kd.bos.stub.HostView;
import kd.bos.stub.Store;
import kd.isc.iscb.platform.core.dc.mq.MessageQueueInitiator;
import kd.isc.iscb.util.misc.Json;

/** The message publisher form and list, and the message subscriber form. */
public class MessageQueueFormPluginsTest {

    /**
     * Group of type RabbitMQ; choosing it as "group" enables the custom_config field.
     */
    private DynamicObject rabbit;
    /**
     * Group of type InternalRabbit; choosing it disables and clears custom_config.
     */
    private DynamicObject internal;

    @BeforeEach
    public void seed() {
        // Clearing first keeps rows from other tests out of Store.find counts, such as the single
        // saved publisher the first test expects.
        Store.clear();
        rabbit = save("isc_mq_server", 1L, "type", "RabbitMQ");
        internal = save("isc_mq_server", 2L, "type", "InternalRabbit");
    }

    @Test
    public void publisherFormConfiguresCustomParametersAndChecksTheSave() {
        HostView view = openForm("isc_mq_publisher", null, OperationStatus.ADDNEW);
        // With no group chosen, the custom parameter field starts disabled.
        assertEquals(false, seen(view, "enabled", "custom_config"));

        view.setValue("group", rabbit);
        assertEquals(true, seen(view, "enabled", "custom_config"));
        // "other" is not a known key: the dialog gets exactly the four keys the group type
        // defines, so "other" is dropped and keys missing from the value, such as virtual_host,
        // arrive with null.
        view.setValue("custom_config", "{\"exchange\":\"orders\",\"other\":1}");
        view.click("custom_config");
        FormShowParameter dialog = shown(view).get(0);
        assertEquals("isc_param_custom_config", dialog.getFormId());
        Map<?, ?> config = (Map<?, ?>) Json.toObject((String) dialog.getCustomParam("configuration"));
        assertEquals(new TreeSet<>(Arrays.asList("virtual_host", "exchange", "durable", "prefetch_count")), new TreeSet<>(config.keySet()));
        assertEquals("orders", config.get("exchange"));
        assertNull(config.get("virtual_host"));
        // "return" on the dialog sends the edited configuration back, and the parent stores it as
        // JSON in custom_config.
        view.active().operate("return");
        assertEquals("orders", ((Map<?, ?>) Json.toObject((String) view.getModel().getValue("custom_config"))).get("exchange"));

        view.setValue("group", internal);
        assertEquals(false, seen(view, "enabled", "custom_config"));
        assertNull(view.getModel().getValue("custom_config"));

        // Three saves. "orders" is refused with a hint naming region.queue. "isc.orders" is
        // refused while bos.mq.queues does not list it. The third passes the queue check and shows
        // the data-structure tip, yet one publisher is stored.
        view.setValue("number", "orders");
        view.operate("save");
        view.setValue("number", "isc.orders");
        view.operate("save");
        assertTrue(Store.find("isc_mq_publisher", null).isEmpty());
        // Set only around the third save and cleared right after, so the property cannot reach
        // other tests.
        System.setProperty("bos.mq.queues", "isc.orders");
        view.operate("save");
        System.clearProperty("bos.mq.queues");
        assertEquals(3, texts(view, "notifications").size());
        assertTrue(texts(view, "notifications").get(0).contains("region.queue"));
        assertTrue(texts(view, "notifications").get(1).startsWith("tip: isc.orders 消息队列不存在"));
        assertEquals("tip: 数据结构未选择!", seen(view, "notifications", 2));
        assertEquals(1, Store.find("isc_mq_publisher", null).size());

        // Choosing a data structure copies its group_id (9 here) into data_source, and clearing
        // the structure clears it again.
        view.setValue("data_structure", save("isc_data_schema", 5L, "group_id", 9L));
        assertEquals(9L, view.getModel().getValue("data_source"));
        view.setValue("data_structure", null);
        assertNull(view.getModel().getValue("data_source"));
    }

    @Test
    public void publisherListShowsLogOpensTabAndRefusesModifyWhileEnabled() {
        // Publisher 11 is enabled ("1") and 12 disabled ("0"), for the modify checks below.
        save("isc_mq_publisher", 11L, "enable", "1");
        save("isc_mq_publisher", 12L, "enable", "0");
        HostView listView = openForm("isc_mq_publisher_list", null, OperationStatus.VIEW);
        // show_log opens the published-message list, filtered to the chosen publisher id.
        listView.operate("show_log", 11L);
        ListShowParameter log = (ListShowParameter) shown(listView).get(0);
        assertTrue(log.toString().endsWith("billFormId=isc_mq_data_published, filters=[message_queue in [11]]}"), log.toString());

        listView.clickHyperlink("billlistap", "number", 0, 12L);
        BillShowParameter tab = (BillShowParameter) shown(listView).get(1);
        assertEquals("isc_mq_publisher", tab.getFormId());
        assertEquals(12L, tab.getPkId());
        // Two shown forms prove the hyperlink opened only the bill tab and nothing else.
        assertEquals(2, shown(listView).size());

        // Modify on the disabled publisher passes silently; on the enabled one it is refused with
        // a tip.
        listView.operate("modify", 12L);
        assertTrue(texts(listView, "notifications").isEmpty());
        listView.operate("modify", 11L);
        assertEquals("tip: 方案启用中，请先禁用后修改。", seen(listView, "notifications", 0));
    }

    @Test
    public void subscriberFormRefusesEnabledSaveAndResetsListenersOnEnableOrDisable() {
        DynamicObject sub = save("isc_mq_subscriber", 21L, "enable", "1");
        sub.set("number", "isc.orders");
        sub.set("group", internal);
        // Saved again after number and group are set, so the form opens on a row that has them.
        Store.save(sub);
        HostView view = open("isc_mq_subscriber", 21L, OperationStatus.EDIT);
        view.operate("save");
        assertEquals("tip: 方案启用中，请先禁用后修改。", seen(view, "notifications", 0));

        // getResets accumulates across tests, so only the entries added after this size are
        // compared.
        int before = MessageQueueInitiator.getResets().size();
        view.operate("disable");
        view.operate("enable");
        // Each reset is recorded as "<number>:<state>", in call order.
        assertEquals(Arrays.asList("isc.orders:stopped", "isc.orders:listening"),
                MessageQueueInitiator.getResets().subList(before, MessageQueueInitiator.getResets().size()));

        view.setValue("group", rabbit);
        assertEquals(true, seen(view, "enabled", "custom_config"));

        // With the row gone, enable reports one message that contains the subscriber id 21.
        Store.delete("isc_mq_subscriber", 21L);
        view.operate("enable");
        assertEquals(1, texts(view, "messages").size());
        assertTrue(texts(view, "messages").get(0).contains("21"));
    }
}
