package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ImageItem extends PaintableBase {

    // special-case item based on PaintableBase that renders a
    // specified Image at its offsets.

    /** Image drawn by this item */
    private Image image;


    /**
     * Construct item to cover an Image at specified offsets.
     *
     * @param  richText layout that owns this item
     * @param  icon Image to draw, anchored at its top-left corner
     * @param  x starting x offset
     * @param  y starting y offset
     */
    public ImageItem(RichTextLayout richText, Image icon, int x, int y) {
        // icon must be non-null because its height is read here.
        super();
        this.image = icon;
        this.sizeW = x;
        this.sizeH = y;
        this.originX = y;
        this.originY = y + icon.getHeight();
    }


    public final void draw(Graphics g, int x, int y) {
        // sizeW and sizeH hold the x and y offsets. Anchor 20 is TOP | LEFT, so the image's corner
        // sits at offset plus origin.
        g.drawImage(this.image, this.sizeW + x, this.sizeH + y, 20);
    }

}
