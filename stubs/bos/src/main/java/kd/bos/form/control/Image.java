package kd.bos.form.control;

/**
 * Host stand-in: an image, shown from its URL.
 */
public class Image extends Control {

	public void setUrl(String url) {
		put("url", url);
	}
}
