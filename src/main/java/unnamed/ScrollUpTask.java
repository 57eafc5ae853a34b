/*
 * Timer task that lowers a ScrollPanel's horizontal offset toward its scroll target by animSteps
 * per run, then snaps to the target and cancels. For example, offset 25, target 0 and step 10 give
 * 15, 5, then 0.
 */
package unnamed;

import java.util.TimerTask;


final class ScrollUpTask extends TimerTask {

    // final variables:

    private final ScrollPanel scroller;


    // constructor:

    ScrollUpTask(ScrollPanel scroller) {
        this.scroller = scroller;
    }


    // methods:

    public final void run() {
        if (ScrollPanel.getScrollPosX(this.scroller) < ScrollPanel.getOffsetX(this.scroller) - ScrollPanel.getAnimSteps(this.scroller)) {
            ScrollPanel.subtractOffsetX(this.scroller, ScrollPanel.getAnimSteps(this.scroller));
        } else {
            ScrollPanel.setOffsetX(this.scroller, ScrollPanel.getScrollPosX(this.scroller));
            this.cancel();
        }

        this.scroller.refresh();
        Widget.display.repaint();
    }

}
