/*
 * Shows the owner's status message, repaints its canvas only while the game screen is displayed,
 * then queues a RepaintTask3 on the shared game timer after the delay. getOwner lets other package
 * code reach the owner of a task.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

/**
 * Shows a status message on a map screen, then clears it after the delay through RepaintTask3.
 */
final class ReloadTask extends TimerTask {
    private final TileMapScreen owner;
    private final String message;
    private final long delay;

    ReloadTask(TileMapScreen owner, String message, long delay) {
        this.owner = owner;
        this.message = message;
        this.delay = delay;
    }

    public final void run() {
        owner.showStatus(message);
        // When the game screen is hidden, the message is still set but no repaint is requested.
        if (((Displayable) GameScreen.instance).isShown()) {
            ((Canvas) owner.display).repaint();
        }
        // Timer delays are in milliseconds; the follow-up task gets this task, not the owner.
        GameScreen.instance.timer.schedule(new RepaintTask3(this), delay);
    }

    static TileMapScreen getOwner(ReloadTask task) {
        return task.owner;
    }
}
