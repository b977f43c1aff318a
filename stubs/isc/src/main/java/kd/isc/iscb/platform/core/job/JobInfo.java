package kd.isc.iscb.platform.core.job;

/**
 * Stand-in of the job engine: what the engine knows of one job (id, title, owner, state and the
 * error it ended in).
 */
public class JobInfo {

	public static final String RUNNING = "R";
	public static final String COMPLETED = "C";
	public static final String FAILED = "F";

	private final long id;

	private final String title;

	private final String ownerId;

	private volatile String state = RUNNING;

	private volatile String message;

	JobInfo(long id, String title, String ownerId) {
		this.id = id;
		this.title = title;
		this.ownerId = ownerId;
	}

	public long getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getState() {
		return state;
	}

	public String getMessage() {
		return message;
	}

	void end(String state, String message) {
		this.message = message;
		this.state = state;
	}
}
