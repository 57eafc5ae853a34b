/*
 * Draws the owning layout's text in one fixed color, using the given font painter, inside a box
 * whose size grows with the draw position. The constructor sets originX to the height minus the
 * font baseline and originY to that plus the font height.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

class ColorItem extends PaintableBase {

    public int offsetX;
    public int offsetY;
    public TextFont painter;

    private int color;

    private final RichTextLayout owner;

    public ColorItem(RichTextLayout parent, TextFont painter, int color,
        int width, int height, int offsetX, int offsetY)
    {
        super();
        this.owner = parent;
        this.painter = painter;
        this.color = color;
        this.sizeW = width;
        this.sizeH = height;
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        this.originX = sizeH - painter.getBaseline();
        this.originY = originX + painter.getHeight();
    }

    public void draw(Graphics g, int x, int y)
    {
        g.setColor(color);
        this.painter.drawTextInBox(g,
            RichTextLayout.getText(owner), offsetX, offsetY, sizeW + x, sizeH + y,
            Graphics.BASELINE | Graphics.LEFT);

    }

}
