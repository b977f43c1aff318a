package kd.bos.entity.api;

/**
 * Host stand-in: the answer of a web-API call (success flag, data, message).
 */
public class ApiResult {

	private boolean success;

	private Object data;

	private String message;

	public static ApiResult success(Object data) {
		ApiResult result = new ApiResult();
		result.setSuccess(true);
		result.setData(data);
		return result;
	}

	public static ApiResult ex(Throwable e) {
		ApiResult result = new ApiResult();
		result.setSuccess(false);
		result.setMessage(String.valueOf(e));
		return result;
	}

	public boolean getSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public Object getData() {
		return data;
	}

	public void setData(Object data) {
		this.data = data;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
