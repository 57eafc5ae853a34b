package unnamed;

/**
 * One observation bubble of the bubble map, at map coordinates x and y.
 */
public final class TileMapBubble {
    public final int id;
    public final int x;
    public final int y;
    public final int color;
    public final String name;
    public final String label;

    TileMapBubble(int id, int x, int y, int color, String name, String label) {
        this.id = id;
        this.x = x;
        this.y = y;
        this.color = color;
        this.name = name;
        this.label = label;
    }

    /**
     * The rectangle uses the MapScroller.getRect layout: left, right, top, bottom. Points on its
     * edge count as inside.
     */
    public final boolean hitsRect(int left, int right, int top, int bottom) {
        return x >= left && x <= right && y >= top && y <= bottom;
    }
}
