package kd.isc.iscb.platform.core.job;

/**
 * Stand-in of the job engine's job: work with a title, run by {@link JobEngine} for an owner (the
 * screen or task that started it).
 */
public abstract class AbstractJob implements Runnable {

	private final String title;

	private final String ownerId;

	protected AbstractJob(String title, String ownerId) {
		this.title = title;
		this.ownerId = ownerId;
	}

	public String getTitle() {
		return title;
	}

	public String getOwnerId() {
		return ownerId;
	}
}
