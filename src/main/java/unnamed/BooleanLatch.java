package unnamed;

public final class BooleanLatch {
	
	private boolean flag = false;

	public BooleanLatch(boolean initialValue) {
		flag = initialValue;
	}
	
	public synchronized void setFlag(boolean f) {
		// Waiters are notified only on an actual change.
		if (f != flag) {
			flag = f;
			notifyAll();
		}
	}
	
	public synchronized boolean getFlag() {
		return flag;
	}

	/** Blocks until the flag is set or, if 'timedInterval' is not 0,
	  * until that many milliseconds have passed. */
	public synchronized boolean awaitFlag(long timedInterval) throws InterruptedException {
		return awaitFlagOrTimeout(true, timedInterval);
	}
	
	private synchronized boolean awaitFlagOrTimeout(boolean wait, long timedInterval) throws InterruptedException {
		if (timedInterval == 0) {
			// blocking behavior
			while (!flag) {
				wait();
			}
			return true;
		}
		// timed waiting, with timestamp comparison
		long timeout = System.currentTimeMillis() + timedInterval;
		long waitTime = timedInterval;
		while (!flag && waitTime > 0) {
			// Remaining time is recomputed because wait can return early, for example after a
			// notify that left the flag false.
			wait(waitTime);
			waitTime = timeout - System.currentTimeMillis();
		}
		if (flag) {
			return true;
		} else {
			return false;
		}
	}

}
