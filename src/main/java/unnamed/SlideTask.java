/*
 * Timer task that auto-scrolls a ScrollPane vertically, forward or back, by the step that
 * advanceAutoScroll returns on each run. It also advances the stored auto-scroll position by the
 * current speed. Reaching either end sets the speed to 0, which the next run treats as the signal
 * to stop.
 */
package unnamed;

import java.util.TimerTask;


final class SlideTask extends TimerTask {


    // final variables:

    private final boolean forward;

    private final ScrollPane carousel;


    // constructor:

    SlideTask(ScrollPane carousel, boolean forward) {
        this.carousel = carousel;
        this.forward = forward;
    }

    public final void run() {
        // A speed of zero or less stops the task and resets the speed to 1 for the next slide. It
        // then repaints twice, once immediately and once queued.
        if (ScrollPane.getAutoScrollSpeed(this.carousel) <= 0) {
            ScrollPane.stopScrollTask(this.carousel);
            ScrollPane.setAutoScrollSpeed(this.carousel, 1);
            Widget.display.repaintNow();
            Widget.display.repaint();
        } else {
            if (this.forward) {
                this.carousel.scrollBy(0, ScrollPane.advanceAutoScroll(this.carousel));
                if (this.carousel.isAtEnd()) {
                    ScrollPane.setAutoScrollSpeed(this.carousel, 0);
                }
            } else {
                this.carousel.scrollBy(0, -ScrollPane.advanceAutoScroll(this.carousel));
                if (this.carousel.isAtStart()) {
                    ScrollPane.setAutoScrollSpeed(this.carousel, 0);
                }
            }

            ScrollPane.setAutoScrollPos(this.carousel, ScrollPane.getAutoScrollPos(this.carousel) + ScrollPane.getAutoScrollSpeed(this.carousel));
            ScrollPane.getHost(this.carousel).refresh();
            GameScreen.instance.repaintNow();
        }
    }

}
