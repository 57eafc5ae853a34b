/*
 * Map tile that draws the first of its images, or a placeholder background while no image is set,
 * depending on the tile's status.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * image displayed in tile for map icons
 */
public final class StaticIcon extends TileEntity {
    public Image[] images;

    //default CellFactory for icon tiles
    public static CellFactory renderer = new MemoryCacheLoader();

    public StaticIcon(int xIndex, int yIndex) {
        super(xIndex, yIndex);
    }

    public StaticIcon() {
    }

    /**
     * clipRect narrows the existing clip and is not reset here. Status 1 and 2 fall back to the
     * background (2 with the true flag), status 8 draws nothing without images, and other statuses
     * draw nothing at all.
     */
    public final void paintImage(Graphics g, int offsetX, int offsetY) {
        int x = offsetX + pixelX;
        int y = offsetY + pixelY;
        g.clipRect(x, y, tileWidth, tileHeight);
        if (status == 1) {
            if (images != null) {
                g.drawImage(images[0], x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                TileEntity.drawBackground(g, x, y, false);
            }
        } else if (status == 2) {
            if (images != null) {
                g.drawImage(images[0], x, y, Graphics.LEFT | Graphics.TOP);
            } else {
                TileEntity.drawBackground(g, x, y, true);
            }
        } else if (status == 8) {
            if (images != null) {
                g.drawImage(images[0], x, y, Graphics.LEFT | Graphics.TOP);
            }
        }
    }
}
