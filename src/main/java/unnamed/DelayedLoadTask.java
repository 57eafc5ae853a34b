/*
 * Timer task that shows the owner's status for its key, and repaints the owner's display only
 * while the game screen is showing.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;

final class DelayedLoadTask extends TimerTask {
  
  private final String key;
  private final TileMapScreen owner;
  
  DelayedLoadTask(TileMapScreen owner, String key) {
    this.owner = owner;
    this.key = key;
  }
  
  public final void run() {
    owner.showStatus(key);
    if (((Displayable) GameScreen.instance).isShown()) {
      Canvas canvas = (Canvas) owner.display;
      canvas.repaint();
    }
  }
}
