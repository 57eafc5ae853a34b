package unnamed;

/**
 * Runnable that calls onFinished on a splash screen
 */
final class RepaintRunner implements Runnable {
    private final SplashScreen target;

    RepaintRunner(SplashScreen splashScreen) {
        this.target = splashScreen;
    }

    /**
     * Each run calls onFinished again; the runner keeps no state.
     */
    public final void run() {
        this.target.onFinished();
    }
}
