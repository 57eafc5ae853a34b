/*
 * Adapts a FeedbackTimer to Runnable: each run passes the timer held since construction to
 * FeedbackTimer.pump.
 */
package ui;

/** Runnable that pumps the given timer **/
final class ActionRunner implements Runnable {
        private final FeedbackTimer target;

        ActionRunner (FeedbackTimer target) {
                this.target = target;
        }

        public final void run () {
                FeedbackTimer.pump(target);
        }
}
