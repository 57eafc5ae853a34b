/*
 * Holds one image index, a position and three colors, and draws the image with
 * UiHelper.drawDirectionalWipe at a given progress.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class SpriteFrame {
   private int x;
   private int y;
   private int normalColor;
   private int imageIndex;
   private int selectedColor;
   private int focusedColor;

   public SpriteFrame(int imageIndex, int x, int y, int normalColor, int selectedColor, int focusedColor) {
      this.imageIndex = imageIndex;
      this.x = x;
      this.y = y;
      this.normalColor = normalColor;
      this.selectedColor = selectedColor;
      this.focusedColor = focusedColor;
   }

   public final int getX() {
      return this.x;
   }

   public final int getY() {
      return this.y;
   }

   /**
    * originX and originY are passed along with the frame's own x and y, and drawDirectionalWipe
    * combines them.
    */
   public final void draw(Graphics graphics, int originX, int originY, int progress, boolean selected, boolean focused) {
      // Focus outranks selection: when both flags are true, focusedColor is used.
      int color = this.normalColor;
      if(selected) {
         color = this.selectedColor;
      }

      if(focused) {
         color = this.focusedColor;
      }

      UiHelper.drawDirectionalWipe(graphics, originX, originY, this.x, this.y, progress, this.imageIndex, color);
   }
}
