package kd.bos.ext.form.control;

import kd.bos.form.control.Control;

/**
 * Host stand-in: a panel showing markdown text.
 */
public class Markdown extends Control {

	public void setText(String text) {
		put("text", text);
	}
}
