/*
 * Base type for map cells placed on a grid of fixed-size tiles. It keeps each cell's tile position
 * and the matching pixel position, and a status flag. It also draws a checkerboard placeholder
 * background. setTileSize must run before drawBackground has images to draw, because it loads the
 * placeholder images that match the tile width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class TileEntity {
    /**
     * Placeholder shown while a tile is loading; drawing falls back to the plain checkerboard if
     * it is missing.
     */
    private static Image waitImage;

    private static Image checkerImage;

    public static int tileWidth = 16;

    public static int tileHeight = 16;

    private int tileX;

    private int tileY;

    protected int pixelX;

    protected int pixelY;

    public static void setTileSize(int w, int h) {
        tileWidth = w;
        tileHeight = h;
        // The image names depend on the tile width, e.g. width 16 loads "/res/checkerboard16.png".
        waitImage = AppUtil.loadImage("/res/checkerboardwait" + tileWidth + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
        checkerImage = AppUtil.loadImage("/res/checkerboard" + tileWidth + ".png"); //$NON-NLS-1$ //$NON-NLS-2$
    }

    protected TileEntity() {
    }

    protected TileEntity(int x, int y) {
        setTileX(x);
        setTileY(y);
    }

    public final int getTileX() {
        return tileX;
    }

    public final void setTileX(int value) {
        tileX = value;
        // The pixel position is offset back by half a tile, e.g. tile size 16 and x = 3 give pixel
        // x 40.
        pixelX = value * tileWidth - tileWidth / 2;
    }

    public final int getTileY() {
        return tileY;
    }

    public final void setTileY(int value) {
        tileY = value;
        pixelY = value * tileHeight - tileHeight / 2;
    }

    public final int getPixelX() {
        return pixelX;
    }

    public final int getPixelY() {
        return pixelY;
    }

    public static void drawBackground(Graphics g, int x, int y, boolean loading) {
        Image img = loading && waitImage != null ? waitImage : checkerImage;
        if (img != null) {
            // Whole-number repetition of the image fills the tile, e.g. a 16-pixel tile and an
            // 8-pixel image give 2 by 2 copies; leftover pixels are left unfilled.
            int wfactor = tileWidth / img.getWidth();
            int hfactor = tileHeight / img.getHeight();
            for (int xx = 0; xx < wfactor; ++xx) {
                for (int yy = 0; yy < hfactor; ++yy) {
                    g.drawImage(img, x + xx * img.getWidth(), y + yy * img.getHeight(), Graphics.TOP
                            | Graphics.LEFT);
                }
            }
        }
    }

    /**
     * Status values are separate bits: 1, 2 and 8.
     */
    public static final int NASCENT = 1;

    public static final int PENDING_SINGLE = 1 << 1;

    public static final int SINGLE_COMPLETE = 1 << 3;

    public int status = NASCENT;

    public final int getStatus() {
        return status;
    }

    public final void setStatus(int value) {
        if ((value & value) == value) {
            status = value;
        } else {
            throw new IllegalArgumentException(
                    "Status must be one of NASCENT, PENDING_SINGLE, SINGLE_COMPLETE, PENDING_ANIMATION or ANIMATION_COMPLETE"); //$NON-NLS-1$
        }
    }

    public final boolean hasStatus(int value) {
        if ((status & value) == status) {
            return true;
        } else {
            return false;
        }
    }

    public String toString() {
        StringBuffer sb = new StringBuffer("TileEntity:"); //$NON-NLS-1$
        sb.append(tileX).append(",").append(tileY).append(":"); //$NON-NLS-1$ //$NON-NLS-2$
        // Only the three named statuses get labels; any other value is printed as unknown.
        switch (status) {
        case NASCENT:
            sb.append("NASCENT"); //$NON-NLS-1$
            break;
        case PENDING_SINGLE:
            sb.append("PENDING SINGLE"); //$NON-NLS-1$
            break;
        case SINGLE_COMPLETE:
            sb.append("SINGLE COMPLETE"); //$NON-NLS-1$
            break;
        default:
            sb.append("UNKNOWN STATUS"); //$NON-NLS-1$
        }
        return sb.toString();
    }
}
