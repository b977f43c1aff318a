package kd.bos.form.control;

/**
 * Host stand-in: a code editor showing a text.
 */
public class CodeEdit extends Control {

	private String text;

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		put("text", text);
	}
}
