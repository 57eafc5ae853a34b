/*
 * Stores the line's colour, start offsets and width; draw adds the offsets to the paint origin and
 * draws one horizontal line.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Horizontal rule of a RichTextLayout: a one-pixel line across the text width.
 */
final class SeparatorItem extends PaintableBase {

    private int color;
    private int width;

    public SeparatorItem(RichTextLayout parent, int color, int x, int y, int width) {
        this.color = color;
        this.sizeW = x;
        this.sizeH = y;
        this.originX = y;
        this.originY = y + 1;
        this.width = width;
    }

    public final void draw(Graphics g, int x, int y) {
        g.setColor(color);
        // Ends at width - 1 so the line covers exactly width pixels, e.g. offset 0 and width 10
        // spans pixels 0 to 9.
        g.drawLine(sizeW + x, sizeH + y, sizeW + x + width - 1, sizeH + y);
    }

}
