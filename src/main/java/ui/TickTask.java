/*
 * Timer task that forwards every run to Scheduler.tick with its owner.
 */
package ui;

import java.util.TimerTask;

final class TickTask extends TimerTask {
    private final Scheduler owner;

    TickTask(Scheduler owner) {
        this.owner = owner;
    }

    public final void run() {
        Scheduler.tick(owner);
    }
}
