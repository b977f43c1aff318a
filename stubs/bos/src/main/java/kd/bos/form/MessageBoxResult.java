package kd.bos.form;

/**
 * Host stand-in: the button the user pressed in a confirm box.
 */
public enum MessageBoxResult {
	Yes, No
}
