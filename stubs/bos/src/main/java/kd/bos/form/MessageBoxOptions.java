package kd.bos.form;

/**
 * Host stand-in: the buttons of a confirm box.
 */
public enum MessageBoxOptions {
	OK, YesNo
}
