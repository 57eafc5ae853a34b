/*
 * Repeats a held key by feeding it back to the game screen on a background thread. start2 records
 * the key and raises a latch. stop clears the latch only when the released key is the one being
 * repeated. runLoop waits on the latch, waits about 550 ms, then sends the key roughly every 240
 * ms until the key is cleared.
 */
package unnamed;

public final class KeyRepeater {
    private BooleanLatch pressedState;

    /**
     * A volatile field is used because the UI thread writes this value while the repeat thread
     * reads it; 0 means no key is held.
     */
    private volatile int repeatKey = 0;

    private volatile boolean active;

    public final boolean isActive() {
        return pressedState.getFlag();
    }

    public final void start2(int keyCode) {
        repeatKey = keyCode;
        pressedState.setFlag(true);
    }

    public final void stop(int keyCode) {
        // Releasing some other key leaves the current repeat running.
        if (repeatKey == keyCode) {
            pressedState.setFlag(false);
            repeatKey = 0;
        }
    }

    KeyRepeater() {
        repeatKey = 0;
        pressedState = new BooleanLatch(false);
        active = false;
        Thread t = AppUtil.newThread(new ReleaseTask(this), "KeyRepeat"); //$NON-NLS-1$
        t.start();
    }

    static void runLoop(KeyRepeater r) {
        while (true) {
            try {
                r.pressedState.awaitFlag(0);
                int elapsed = 0;
                // Initial delay before repeating starts, checked in 15 ms steps so a quick release
                // ends it early.
                while (elapsed < 550 && r.repeatKey != 0) {
                    Thread.sleep(15);
                    elapsed += 15;
                }

                while (r.repeatKey != 0) {
                    GameScreen.instance.keyPressed(r.repeatKey);
                    long t = System.currentTimeMillis();
                    // The wait between repeats is measured by wall-clock time but polls every 15
                    // ms, so a release stops the repeat within about one step.
                    while (System.currentTimeMillis() - t < 240) {
                        Thread.sleep(15);
                        if (r.repeatKey == 0) {
                            break;
                        }
                    }
                }
            } catch (InterruptedException e) {
            }
        }
    }
}
