package kd.bos.form.control;

/**
 * Host stand-in: a label.
 */
public class Label extends Control {

	public void setText(String text) {
		put("text", text);
	}
}
