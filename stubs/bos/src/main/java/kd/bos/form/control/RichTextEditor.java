package kd.bos.form.control;

/**
 * Host stand-in: a rich text editor.
 */
public class RichTextEditor extends Control {

	public void setText(String text) {
		put("text", text);
	}
}
