/*
 * Fills the card images of a home page and opens an external page when one of four cards is
 * clicked. afterCreateNewData builds each image address from the domain context URL, with
 * localhost swapped for the machine's local address, and sets it on image controls back1 to back4.
 * registerListener subscribes to clicks on the four flex panels, and click maps each panel key to
 * its page.
 */
package kd.isc.iscb.formplugin.dc.home.newpage;

import java.util.EventObject;

import kd.bos.form.control.Control;
import kd.bos.form.control.Image;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.url.UrlService;
import kd.isc.iscb.util.misc.NetUtil;

public class CardResourceFormPlugin extends AbstractFormPlugin {


    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // Replacing localhost with NetUtil's local address makes each image URL name this machine
        // instead of localhost.
        String solulib = UrlService.getDomainContextUrl().replace("localhost", NetUtil.getLocalAddress()) + "/kingdee/isc/iscb_static/home/solulib.png";
        String product = UrlService.getDomainContextUrl().replace("localhost", NetUtil.getLocalAddress()) + "/kingdee/isc/iscb_static/home/product.png";
        String learn  = UrlService.getDomainContextUrl().replace("localhost", NetUtil.getLocalAddress()) + "/kingdee/isc/iscb_static/home/learn.png";
        String iscauth = UrlService.getDomainContextUrl().replace("localhost", NetUtil.getLocalAddress()) + "/kingdee/isc/iscb_static/home/iscauth.png";
        // The image controls are used without null checks, so the form must contain back1 to
        // back4.
        Image back1 = this.getControl("back1");
        back1.setUrl(solulib);
        Image back2 = this.getControl("back2");
        back2.setUrl(product);
        Image back3 = this.getControl("back3");
        back3.setUrl(learn);
        Image back4 = this.getControl("back4");
        back4.setUrl(iscauth);
    }

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        this.addClickListeners("flex_solulib", "flex_product", "flex_learn", "flex_iscauth");
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        // A click on any other control matches no branch and opens nothing.
        String key = ((Control) evt.getSource()).getKey();
        if("flex_solulib".equals(key)){
            this.getView().openUrl("https://dev.vendor.example/dev/solutionlib");
        }else if("flex_product".equals(key)){
            this.getView().openUrl("https://portal.vendor.example/knowledge/specialDetail/184698074009519872");
        }else if("flex_learn".equals(key)){
            this.getView().openUrl("https://portal.vendor.example/school/newList?cty=path&productLineId=29&fl=20220820");
        }else if("flex_iscauth".equals(key)){
            this.getView().openUrl("https://portal.vendor.example/article/462189076905506304");
        }
    }
}
