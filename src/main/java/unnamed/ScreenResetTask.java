/*
 * One-shot timer task that clears the screen's dragging state through GameScreen.clearDragging and
 * then cancels itself.
 */
package unnamed;

import java.util.TimerTask;

final class ScreenResetTask extends TimerTask {

    // final variables:

    private final GameScreen screen;


    // constructor:

    ScreenResetTask(GameScreen screen) {
        this.screen = screen;
    }


    // methods:

    public final void run() {
        GameScreen.clearDragging(this.screen, false);
        this.cancel();
    }

}
