/*
 * Timer task that, when it runs, tells its RetryScheduler to stop retrying.
 */
package unnamed;

import java.util.TimerTask;

final class RefreshTimerTask extends TimerTask {
  private final RetryScheduler owner;

  RefreshTimerTask(RetryScheduler owner) {
    this.owner = owner;
  }

  public void run() {
    RetryScheduler.stopRetrying(owner);
    return;
  }
}
