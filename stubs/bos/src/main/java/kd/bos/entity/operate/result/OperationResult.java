package kd.bos.entity.operate.result;

import java.util.List;

/**
 * Host stand-in: the result of an operation, the keys of the rows it succeeded on.
 */
public class OperationResult {

	private final List<Object> successPkIds;

	public OperationResult(List<Object> successPkIds) {
		this.successPkIds = successPkIds;
	}

	public List<Object> getSuccessPkIds() {
		return successPkIds;
	}
}
