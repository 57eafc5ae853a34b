/*
 * Timer task that raises a ScrollPanel's horizontal offset toward its scroll target by animSteps
 * per run, then snaps to the target and cancels. For example, offset 0, target 25 and step 10 give
 * 10, 20, then 25.
 */
package unnamed;

import java.util.TimerTask;


final class ScrollDownTask extends TimerTask {

    // final variables:

    private final ScrollPanel scroller;


    // constructor:

    ScrollDownTask(ScrollPanel scroller) {
        this.scroller = scroller;
    }


    // methods:

    public final void run() {
        if (ScrollPanel.getScrollPosX(this.scroller) > ScrollPanel.getOffsetX(this.scroller) + ScrollPanel.getAnimSteps(this.scroller)) {
            ScrollPanel.addOffsetX(this.scroller, ScrollPanel.getAnimSteps(this.scroller));
        } else {
            ScrollPanel.setOffsetX(this.scroller, ScrollPanel.getScrollPosX(this.scroller));
            this.cancel();
        }

        this.scroller.refresh();
        Widget.display.repaint();
    }

}
