package kd.bos.exception;

/**
 * Host stand-in: a business error whose message is shown to the user.
 */
public class KDBizException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public KDBizException(String message) {
		super(message);
	}
}
