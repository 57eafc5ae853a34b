/*
 * A timer task that moves a MapScroller's snap position toward posX2 and posY2 by five times a
 * step on each tick, under the scroller's lock. It then refreshes the scroller and repaints.
 */
package unnamed;

import java.util.TimerTask;


final class ScrollTask2 extends TimerTask {
   private final MapScroller target;
   private final int stepX;
   private final int stepY;

   ScrollTask2(MapScroller target, int stepY, int stepX) {
      this.target = target;
      this.stepX = stepX;
      this.stepY = stepY;
   }

   public final void run() {
      MapScroller scroller;
      synchronized(scroller = this.target) {
         boolean moved = false;
         // For example, with snapY 0, posY2 12 and stepY 1, snapY becomes 5, then 10, and then
         // snaps to 12.
         if(5 < Math.abs(scroller.snapY - scroller.posY2)) {
            scroller.snapY += 5 * this.stepY;
            moved = true;
         }

         if(5 < Math.abs(scroller.snapX - scroller.posX2)) {
            scroller.snapX += 5 * this.stepX;
            moved = true;
         }

         // close enough on both axes: snap to the target and stop
         if(!moved) {
            this.cancel();
            scroller.snapX = scroller.posX2;
            scroller.snapY = scroller.posY2;
         }
      }

      this.target.refresh();
      Widget.display.repaint();
   }
}
