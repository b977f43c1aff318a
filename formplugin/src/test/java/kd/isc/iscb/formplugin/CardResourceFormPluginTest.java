/*
 * Opens the home page card form and checks two things. Each of the four card backgrounds must be a
 * png under the static home folder at this machine's address. Clicking each panel must open its
 * page, in click order.
 */
package kd.isc.iscb.formplugin;

import static kd.isc.iscb.formplugin.DataCopyExecutionListPluginTest.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;

import org.junit.jupiter.api.Test;

import kd.bos.bill.OperationStatus;
import kd.bos.stub.HostView;
import kd.isc.iscb.util.misc.NetUtil;

/** The home page cards. */
public class CardResourceFormPluginTest {

    @Test
    public void showsImagesOfThisMachineAndOpensEachPanelsPage() {
        // The expected image base keeps this property's port and path but uses the local address
        // as host. The finally block clears the property so it does not leak into later tests.
        System.setProperty("bos.url", "http://localhost:8000/ierp");
        try {
            HostView view = openForm("isc_card_resource", null, OperationStatus.ADDNEW);
            String base = "http://" + NetUtil.getLocalAddress() + ":8000/ierp/kingdee/isc/iscb_static/home/";
            String[] images = {"solulib", "product", "learn", "iscauth"};
            // Panel i's image is expected in control back(i+1), so "product" is in back2.
            for (int i = 0; i < 4; i++) {
                assertEquals(base + images[i] + ".png", seen(view, "controls", "back" + (i + 1), "url"));
                view.click("flex_" + images[i]);
            }
            // One opened URL is recorded per click, in the order of the clicks.
            assertEquals(Arrays.asList("https://dev.vendor.example/dev/solutionlib",
                    "https://portal.vendor.example/knowledge/specialDetail/184698074009519872",
                    "https://portal.vendor.example/school/newList?cty=path&productLineId=29&fl=20220820",
                    "https://portal.vendor.example/article/462189076905506304"), texts(view, "openedUrls"));
        } finally {
            System.clearProperty("bos.url");
        }
    }
}
