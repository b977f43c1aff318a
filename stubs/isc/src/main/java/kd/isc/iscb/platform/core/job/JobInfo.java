package kd.isc.iscb.platform.core.job;

/**
 * Stand-in of the job engine: what the engine knows of one job (id, owner and state).
 */
public class JobInfo {

	public static final String RUNNING = "R";
	public static final String COMPLETED = "C";
	public static final String FAILED = "F";

	private final long id;

	private final String ownerId;

	private volatile String state = RUNNING;

	JobInfo(long id, String ownerId) {
		this.id = id;
		this.ownerId = ownerId;
	}

	public long getId() {
		return id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getState() {
		return state;
	}

	void end(String state) {
		this.state = state;
	}
}
