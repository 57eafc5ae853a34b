package app.ui;

/**
 * A boolean flag that threads can poll and wait on until it reaches a
 * given state. Changing the value wakes all waiting threads.
 */
public final class BooleanLatch {

	private boolean value = false;

	public BooleanLatch(boolean value) {
		this.value = value;
	}
	
	public final synchronized void setValue(boolean value) {
		if (value != this.value) {
			this.value = value;
			notifyAll();
		}
	}

	public final synchronized boolean getValue() {
		return value;
	}
	
	public final synchronized boolean isCleared() {
		if (value) {
			return false;
		}
		else {
			return true;
		}
	}

	public final synchronized boolean waitUntilTrue(long timeout) throws InterruptedException {
		return await(true, timeout);
	}

	public final synchronized boolean waitUntilFalse(long timeout) throws InterruptedException {
		return await(false, timeout);
	}

	/**
	 * Waits until the latch holds the given state and returns whether it
	 * does before the timeout ran out.
	 */
	private synchronized boolean await(boolean state, long timeout) throws InterruptedException {
		// A timeout of zero forces the thread to block.
	    if (timeout == 0) {
			while (!(value == state)) {
				wait();
			}
			return true;
		}
		
	    long endtime = System.currentTimeMillis() + timeout;
		long remaining = timeout;
		
       	while (!(value == state) && remaining > 0) {
           	wait(remaining);
           	// Reduce the remaining timeout by the time already waited.
           	remaining = endtime - System.currentTimeMillis();
       	}
       	if (value == state) {
           	return true;
		}
		// The latch hasn't changed (yet) and we've timed-out.
		return false;
	}

}
