package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A tile of the observation bubble map. frames are the tile's images, which HotspotCarousel shows
 * in turn. The per-frame arrays describe one bubble per frame: frameSpeeds holds the bubble id
 * that the reply's hotspot list refers to, frameOrigins and frameDurations its x and y inside the
 * tile; HotspotCarousel.addHotspot fills in its status id (frameHeights), status colour
 * (frameWidths), name and label.
 */
public final class FrameSprite extends TileEntity {
    public static CellFactory defaultFactory = new TileFactory();

    public int frameCount;
    public int[] frameSpeeds;
    public int[] frameOrigins;
    public int[] frameDurations;
    public String[] frameNames;
    public String[] frameLabels;
    public int[] frameHeights;
    public int[] frameWidths;
    public Image[] frames;

    public FrameSprite() {
    }

    public FrameSprite(int x, int y) {
        super(x, y);
    }

    /** The tile's grid x, as read from the reply */
    public final void setPivotX(int x) {
        setTileX(x);
    }

    /** The tile's grid y, as read from the reply */
    public final void setPivotY(int y) {
        setTileY(y);
    }
}
