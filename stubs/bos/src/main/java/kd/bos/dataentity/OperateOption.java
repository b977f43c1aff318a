package kd.bos.dataentity;

/**
 * Host stand-in: options handed to an operation.
 */
public class OperateOption {

	public static OperateOption create() {
		return new OperateOption();
	}
}
