/*
 * Timer task that on each tick lowers the panel's offsetY by animSteps toward scrollPosY. Once
 * within one step, it snaps to scrollPosY and cancels itself; it redraws on every tick.
 */
package unnamed;

import java.util.TimerTask;


final class ScrollStepTask extends TimerTask {
    private final ScrollPanel target;

    ScrollStepTask(ScrollPanel owner) {
        target = owner;
    }
    
    public final void run() {
        if (ScrollPanel.getScrollPosY(target)
                < ScrollPanel.getOffsetY(target) - ScrollPanel.getAnimSteps(target)) {
            ScrollPanel.subtractOffsetY(target, ScrollPanel.getAnimSteps(target));
        } else {
            ScrollPanel.setOffsetY(target, ScrollPanel.getScrollPosY(target));
            cancel();
        }
        target.refresh();
        Widget.display.repaint();
    }
}
