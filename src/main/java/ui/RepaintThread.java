package ui;

import app.ui.BooleanLatch;

public final class RepaintThread extends Thread {

    private BooleanLatch gate;
    private Screen display;
    private FeedbackTimer feedback;
    private volatile boolean running;
    private volatile long wakeTime;

    private static RepaintThread instance;

    public static RepaintThread getInstance(Screen display, FeedbackTimer feedback) {
        if (instance == null) {
            instance = new RepaintThread(display, feedback);
        } else {
            instance.display  = display;
            instance.feedback = feedback;
        }
        return instance;
    }

    private RepaintThread(Screen display, FeedbackTimer feedback) {
        super();
        this.gate   = new BooleanLatch(false);            // set the gate to closed
        this.running = true;
        this.display  = display;
        this.feedback = feedback;
        start();                               // run
    }

    public final void run() {
        while (running) {
            try {
                gate.waitUntilTrue(0);         // wait for our turn
                // Wait for the hold-off time and any key repeat in progress
                while (System.currentTimeMillis() < wakeTime
                       || (feedback != null && feedback.isLatched())) {
                    Thread.sleep(20);
                }
                
                gate.setValue(false);
                display.repaint();
            } catch (InterruptedException ignore) {
            }
        }
    }

    /**
     * Opens the gate so the thread repaints the screen, no sooner than
     * 145ms from now and not while a key repeat is latched.
     */
    public final void holdDisplay() {
        wakeTime = System.currentTimeMillis() + 145;
        gate.setValue(true);
    }
}
