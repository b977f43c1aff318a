package kd.isc.iscb.util.trace;

/**
 * A piece of work run inside a trace frame. A task overrides invoke() when it returns a value, or
 * run() when it does not; either way both entry points run it.
 */
public abstract class TraceTask implements Runnable {

	public Object invoke() {
		run();
		return null;
	}

	public void run() {
		invoke();
	}
}
