/*
 * Timer task that advances a timed task, refreshes its listener, and repaints the game screen only
 * while it is shown.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Displayable;

final class RepaintTask extends TimerTask {

  RepaintTask(final TimedTask task) {
    this.task = task;
  }

  public final void run() {
    this.task.tick();
    this.task.listener.refresh();
    if (((Displayable) GameScreen.instance).isShown()) {
      GameScreen.instance.repaint();
    }
  }

  private final TimedTask task;
}
