/*
 * An abstract drawable that holds a public origin and a protected size; subclasses implement draw
 * at given coordinates.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

abstract class PaintableBase {
    public int originX;
    public int originY;
    protected int sizeW;
    protected int sizeH;
    
    public abstract void draw(Graphics g, int x, int y);
    
}
