package kd.bos.form.events;

/**
 * Host stand-in: listens to hyperlink clicks on a grid or list.
 */
public interface HyperLinkClickListener {

	void hyperLinkClick(HyperLinkClickEvent evt);
}
