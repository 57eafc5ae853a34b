/*
 * Abstract widget that shows a status text and a percentage, with a repeating 60 ms timer used
 * while waiting for the first progress. onValuesChanged turns done and total into a clamped
 * percentage and swaps the waiting text for the request status once real progress arrives.
 * Subclasses draw the content and the foreground.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;

public abstract class ProgressScreen extends CollapsibleItem implements TripleCallback {

  protected ProgressScreen(final String text) {
    super(null);
    this.padding = 0;
    this.text = text;
    this.progress = 0;
    this.requestRepaint();
    this.refresh();
  }

  public final void startTimer() {
    // Any earlier task is cancelled first, so only one timer task stays scheduled.
    if (this.timerTask != null) {
      this.timerTask.cancel();
    }
    this.timerTask = new OwnerTask(this);
    GameScreen.instance.timer.schedule(this.timerTask, this.delay, this.period);
  }

  public void onSizeChanged(final int width, final int height) {
  }

  protected void onTick() {
    this.requestRepaint();
    Widget.display.repaintNow();
  }

  public final void onShow() {
    super.onShow();
    this.stopTimer();
  }

  public final void onDetach() {
    this.stopTimer();
  }

  public final void invalidate() {
    this.stopTimer();
    this.startTimer();
  }

  public void stopTimer() {
    if (this.timerTask != null) {
      this.timerTask.cancel();
      this.timerTask = null;
    }
  }

  public void onValuesChanged(final int status, final int done, final int total) {
    if (total > 0) {
      // Example: done 30 of total 120 gives 25; integer division rounds down.
      int percent = done * 100 / total;
      final String message = Labels.requestStatus[status];
      // the first real progress replaces the waiting text and its animation
      if (percent > 0 && this.progress == 0) {
        this.text = message;
        this.stopTimer();
        this.refresh();
      }
      // Values over 100, from done exceeding total, are clamped to 100.
      if (percent > 100) {
        percent = 100;
      }
      this.progress = percent;
      this.requestRepaint();
      Widget.display.repaintNow();
      return;
    }
    // Without a positive total only the status text is updated.
    this.text = Labels.requestStatus[status];
    this.refresh();
    Widget.display.repaintNow();
  }

  protected abstract void paintContent(final Graphics graphics, final boolean focused);

  protected abstract void paintForeground(final Graphics graphics, final boolean focused);

  protected TextFont textFont = UiSettings.medFont;
  private long delay = 60L;
  private long period = 60L;
  protected String text = null;
  protected TimerTask timerTask;
  /**
   * Volatile so a value written by one thread is seen by threads that later read it.
   */
  private volatile int progress;
}
