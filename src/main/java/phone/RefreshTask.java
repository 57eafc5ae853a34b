/*
 * On each timer run, passes its progress bar to ProgressBar.refreshBar.
 */
package phone;

import java.util.TimerTask;

final class RefreshTask extends TimerTask {
  private final ProgressBar owner;


  RefreshTask(ProgressBar owner) {
    this.owner = owner;
  }


  public final void run() {
    ProgressBar.refreshBar(this.owner);
  }
}
