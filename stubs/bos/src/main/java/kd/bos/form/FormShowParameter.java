package kd.bos.form;

import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.bill.OperationStatus;

/**
 * Host stand-in: what a form is shown with: its id, caption, custom parameters, status, open
 * style, close callback and the app it belongs to.
 */
public class FormShowParameter {

	private String formId;

	private String caption;

	private final Map<String, Object> customParams = new LinkedHashMap<String, Object>();

	private final OpenStyle openStyle = new OpenStyle();

	private OperationStatus status = OperationStatus.ADDNEW;

	private CloseCallBack closeCallBack;

	private String appId;

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public Map<String, Object> getCustomParams() {
		return customParams;
	}

	public Object getCustomParam(String key) {
		return customParams.get(key);
	}

	public void setCustomParam(String key, Object value) {
		customParams.put(key, value);
	}

	public void setCustomParams(Map<String, Object> params) {
		customParams.putAll(params);
	}

	public OpenStyle getOpenStyle() {
		return openStyle;
	}

	public OperationStatus getStatus() {
		return status;
	}

	public void setStatus(OperationStatus status) {
		this.status = status;
	}

	public CloseCallBack getCloseCallBack() {
		return closeCallBack;
	}

	public void setCloseCallBack(CloseCallBack closeCallBack) {
		this.closeCallBack = closeCallBack;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	@Override
	public String toString() {
		return "{formId=" + formId + ", caption=" + caption + ", showType=" + openStyle.getShowType() + ", status=" + status
				+ ", params=" + customParams + (appId == null ? "" : ", appId=" + appId) + (closeCallBack == null ? "" : ", callBack=" + closeCallBack.getActionId()) + "}";
	}
}
