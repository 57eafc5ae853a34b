/*
 * Checks, under the owner's lock, whether the owner has been idle past its maxRetries window. If
 * so, it cancels the owner's timeout task and, unless the owner is finished, either restarts it
 * with one fewer code and a retryDelay window, or clears its worker and reports failure 7.
 */
package unnamed;

import java.util.TimerTask;

final class RetryTimerTask extends TimerTask {

    private final NetRequest owner;

    RetryTimerTask(NetRequest owner) {
        this.owner = owner;
    }

    public final void run() {
        synchronized (owner) {
            // status message is built but not shown
            (new StringBuffer()).append((owner.maxRetries - (System.currentTimeMillis() -
                    owner.lastActivity)) / 1000L
            ).append(" seconds until timeout.").toString();
            // Nothing happens while the window is open: 4000 ms since lastActivity against a
            // maxRetries of 5000 returns here.
            if (System.currentTimeMillis() - owner.lastActivity <= owner.maxRetries) return;
            if (owner.timeoutTask != null) {
                owner.timeoutTask.cancel();
                owner.timeoutTask = null;
            }
            if (owner.isFinished()) return;
            if (owner.code > 0) {
                owner.code--;
                owner.maxRetries = owner.retryDelay;
                (new StringBuffer()).append("Auto-retry: ").append(owner.code).append(" retries left").toString();
                owner.start();
                return;
            }
            NetRequest.clearWorker(owner, null);
            owner.notifyFailure(7, null);
            return;
        }
    }
}
