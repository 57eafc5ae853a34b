package unnamed;

/**
 * Repaints the canvas shortly after runTick pokes it, so that something highlighted for one frame
 * (a pressed scroll arrow) is drawn plain again. While a key is being repeated it waits, because
 * every repeat repaints anyway.
 */
final class HighlightTimer implements Runnable {
    /** How long a highlight shows, in milliseconds. */
    private static final long HOLD_TIME = 150;

    private final BooleanLatch pending = new BooleanLatch(false);
    private final KeyRepeater keyRepeater;
    private volatile long wakeTime;

    /** keyRepeater is null on phones that repeat keys themselves. */
    HighlightTimer(KeyRepeater keyRepeater) {
        this.keyRepeater = keyRepeater;
        AppUtil.newThread(this, "Highlight").start();
    }

    public final void trigger() {
        wakeTime = System.currentTimeMillis() + HOLD_TIME;
        pending.setFlag(true);
    }

    public final void run() {
        while (true) {
            try {
                pending.awaitFlag(0);
                pending.setFlag(false);
                while (System.currentTimeMillis() < wakeTime
                        || (keyRepeater != null && keyRepeater.isActive())) {
                    Thread.sleep(20);
                }
                GameScreen.instance.repaintNow();
            } catch (InterruptedException e) {
            }
        }
    }
}
