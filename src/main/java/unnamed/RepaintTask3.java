/*
 * A timer task that clears the status text on the ReloadTask's owner and repaints that owner's
 * TileMapScreen, but only while GameScreen.instance is shown.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

final class RepaintTask3 extends TimerTask {
    private final ReloadTask owner;

    RepaintTask3(ReloadTask owner) {
        this.owner = owner;
    }

    public final void run() {
        ReloadTask.getOwner(owner).showStatus((String)null);
        if (((Displayable)GameScreen.instance).isShown()) {
            ((Canvas)TileMapScreen.fromOwner(ReloadTask.getOwner(owner))).repaint();
        }
    }
    
}
