package ui;

import app.ui.BooleanLatch;

/**
 * Repeats a held key. arm(keyCode) wakes the worker thread, which waits up to
 * 550ms, then sends the key to the screen every 340ms, polling in 15ms steps.
 * disarm()/disarmIf(k) stop the repeat.
 *
 */
public final class FeedbackTimer {

	
	private FeedbackTimer(Screen display){
		this.host = display;
		this.pending = 0;
		 gate = new BooleanLatch(false);
		 running = false;
		Thread t;
		(t = new Thread(new ActionRunner(this))).start();
	}

	private Screen host;
	private volatile int pending = 0; // 0 = idle; otherwise key to send
	
	private BooleanLatch gate;


	private volatile boolean running;
	
	
	private static FeedbackTimer instance = null;

	public static FeedbackTimer getInstance(Screen display){
	
		if (display == null)
			return instance;
		
		
		if (instance == null)
				instance = new FeedbackTimer(display);
		else
			instance.host = display;
		
		
		return instance;
	}


	public final boolean isLatched(){
		return gate.getValue();
	}
	
	public final void arm(int keyCode) {
		pending = keyCode;
		gate.setValue(true);	// wake the timer
	}

	public final void disarmIf(int keyCode) {
		if (pending == keyCode) {
			gate.setValue(false); // stop the timer
			pending = 0;
		}
	}

	public final void disarm() {
		 gate.setValue(false);
		 pending = 0;
	}

static void pump(FeedbackTimer feedbackTimer) {
        while (true) {
            try {
                // Idle until a key is armed
                feedbackTimer.gate.waitUntilTrue(0);

                // Give a quick release the chance to cancel before the first repeat (550ms)
                for (int waited = 0; waited < 550 && feedbackTimer.pending != 0; waited += 15)
                {
                	Thread.sleep(15);
                }

                // Repeat the key while it stays armed
                while (feedbackTimer.pending != 0) {
                    
                	feedbackTimer.host.sendKey(feedbackTimer.pending);
                    
                	
                    long startedAt = System.currentTimeMillis();
                    // sleep in 15ms quanta so we stop promptly if released
                    while (System.currentTimeMillis() - startedAt < 340) {
                        Thread.sleep(15);
                        if (feedbackTimer.pending == 0) break;
                    }
                }
            } catch (InterruptedException ignored) {
            }
        }
    }

}
