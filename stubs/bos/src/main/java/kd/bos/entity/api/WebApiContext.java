package kd.bos.entity.api;

import java.util.Map;

/**
 * Host stand-in: the context of one web-API request (its body as a map).
 */
public class WebApiContext {

	private Map<String, Object> data;

	public Map<String, Object> getData() {
		return data;
	}

	public void setData(Map<String, Object> data) {
		this.data = data;
	}
}
