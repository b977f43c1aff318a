package kd.bos.form.events;

/**
 * Host stand-in: a hyperlink click on a list row; cancelling stops the list from opening the row.
 */
public class HyperLinkClickArgs {

	private final HyperLinkClickEvent hyperLinkClickEvent;

	private boolean cancel;

	public boolean isCancel() {
		return cancel;
	}

	public void setCancel(boolean cancel) {
		this.cancel = cancel;
	}

	public HyperLinkClickArgs(HyperLinkClickEvent hyperLinkClickEvent) {
		this.hyperLinkClickEvent = hyperLinkClickEvent;
	}

	public HyperLinkClickEvent getHyperLinkClickEvent() {
		return hyperLinkClickEvent;
	}
}
