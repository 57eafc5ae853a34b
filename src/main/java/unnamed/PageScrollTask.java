package unnamed;

import java.util.TimerTask;

/**
 * Pages a ScrollView by a screen, fast in the middle and slow at both ends. forward pages down,
 * otherwise up.
 */
final class PageScrollTask extends TimerTask {

    private final boolean forward;

    private final ScrollView view;

    PageScrollTask(ScrollView view, boolean forward) {
        this.view = view;
        this.forward = forward;
    }

    public final void run() {
        // A speed of 0 or below means the page, or an end, was reached on the previous tick.
        if (ScrollView.getAutoScrollSpeed(this.view) <= 0) {
            ScrollView.stopAutoScroll(this.view);
            ScrollView.setAutoScrollSpeed(this.view, 1);
            this.view.refresh();
            GameScreen.instance.repaintNow();
        } else {
            int step = ScrollView.nextAutoScrollStep(this.view);
            int before = ScrollView.getScrollYOf(this.view);
            this.view.scrollBy(0, this.forward ? step : -step);
            // A scroll that could not move further stops at the next tick.
            if (ScrollView.getScrollYOf(this.view) == before) {
                ScrollView.setAutoScrollSpeed(this.view, 0);
            }
            ScrollView.setAutoScrollPos(this.view, ScrollView.getAutoScrollPos(this.view) + ScrollView.getAutoScrollSpeed(this.view));
            ScrollView.getView(this.view).refresh();
            GameScreen.instance.repaintNow();
        }
    }

}
