/*
 * Timer task that passes false into clearDownPressed, feeds each setter's result into the next for
 * up, right and left, then repaints the panel and the display canvas.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;

final class RefreshTask extends TimerTask {
  private final ScrollPanel target;

  RefreshTask(ScrollPanel owner) {
    target = owner;
  }
  
  public final void run() {
    ScrollPanel.setLeftPressed(target,
        ScrollPanel.setRightPressed(target,
        ScrollPanel.setUpPressed(target,
        ScrollPanel.clearDownPressed(target, false))));
    target.requestRepaint();
    Canvas canvas = (Canvas) Widget.display;
    canvas.repaint();
  }
}
