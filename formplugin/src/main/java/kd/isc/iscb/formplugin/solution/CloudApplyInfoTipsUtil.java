package kd.isc.iscb.formplugin.solution;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Tips about this installation's cloud app info (the app id and secret granted by the solution
 * cloud).
 */
public class CloudApplyInfoTipsUtil {

    private static final Log log = LogFactory.getLog(CloudApplyInfoTipsUtil.class);

    /**
     * A cloud message that refuses the app info is logged as the prompt to apply for it and set it,
     * with the cloud's message as the reason. The caller shows the message itself.
     */
    public static void replaceCloudMessagePrompt(String message) {
        if (message != null && (message.contains("appId") || message.contains("appSecret") || message.contains("应用信息"))) {
            log.info(String.format(ResManager.loadKDString("云端应用信息无效，请向解决方案云端申请应用信息，并填入设置isc.cloud.app_id与isc.cloud.app_secret后重试。原因：%s", "CloudApplyInfoTipsUtil_0", "isc-iscb-platform-formplugin", new Object[0]), message));
        }
    }
}
