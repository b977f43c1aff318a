package kd.bos.form.control;

/**
 * Host stand-in: a panel showing HTML content.
 */
public class Html extends Control {

	public void setConent(String text) {
		put("content", text);
	}
}
