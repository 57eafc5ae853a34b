/*
 * Draws a single image as a widget, inset by one pixel on each side when bordered.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageItem2 extends Widget {
   private Image image;

   public ImageItem2(Image image, int posX, int posY, boolean bordered) {
      this.bordered = bordered;
      this.image = image;
      this.posX = posX;
      this.posY = posY;
      if(this.image != null) {
         // When bordered, the widget is 2 larger than the image in each dimension, so a 10 by 10
         // image gives 12 by 12. With a null image, no size is set here.
         this.height = bordered?this.image.getHeight() + 2:this.image.getHeight();
         this.width = bordered?this.image.getWidth() + 2:this.image.getWidth();
      }

   }

   public ImageItem2(String path, int posX, int posY, boolean bordered) {
      this(path, posX, posY, bordered, false);
   }

   private ImageItem2(String path, int posX, int posY, boolean bordered, boolean unused) {
      this(AppUtil.loadImageOrNull(path, false), posX, posY, bordered);
   }

   public final void paintContent(Graphics graphics, boolean focused) {
      if(this.image != null) {
         int x = this.getAbsoluteX();
         int y = this.getAbsoluteY();
         // The one-pixel shift places the image inside the extra size added in the constructor.
         if(this.bordered) {
            ++x;
            ++y;
         }

         graphics.drawImage(this.image, x, y, 20);
      }
   }
}
