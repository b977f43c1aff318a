package kd.bos.bill;

import java.util.Map;

import kd.bos.entity.api.ApiResult;
import kd.bos.entity.api.WebApiContext;

/**
 * Host stand-in: a plug-in served through the platform's web API ("custom service").
 */
public interface IBillWebApiPlugin {

	ApiResult doCustomService(Map<String, Object> params);

	ApiResult doCustomService(WebApiContext ctx);
}
