package phone;

/**
 * Runs the static worker of a weather map screen.
 */
final class ShowTask implements Runnable {
    /** Weather map view */
    private final WeatherMapScreen screen;

    /**
     * @param screen Weather map view
     */
    ShowTask(WeatherMapScreen screen) {
      this.screen = screen;
    }

    public final void run() {
      WeatherMapScreen.runAnimation(screen);
    }
}
