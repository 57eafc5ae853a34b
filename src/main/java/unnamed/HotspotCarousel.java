package unnamed;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map layer of the observation bubble map. Its tiles are FrameSprites whose images are shown in
 * turn while it runs, every delay milliseconds. The bubbles of the loaded tiles are hotspots: keys
 * 1 and 3 (or a tap) move the cursor between those in view, and FIRE or the tap opens the
 * cursor's bubble. Directions and drags scroll the map.
 */
public final class HotspotCarousel extends MapScroller {
    private final BubbleListScreen listener;
    private final Vector hotspots = new Vector();
    private TileMapBubble cursor;
    private int frameIndex;
    private TimerTask frameTask;
    private boolean pressed;
    private boolean dragged;
    private int pressX;
    private int pressY;

    public HotspotCarousel(int width, int height, int cacheSize, CellFactory factory,
            BubbleListScreen listener) {
        super(width, height, new ItemCache(cacheSize, factory));
        this.listener = listener;
        clickable = true;
        focused = true;
    }

    /**
     * Starts showing the tile images in turn. A running carousel is left as it is.
     */
    public final synchronized void resume() {
        if (frameTask == null) {
            frameTask = new TimerTask() {
                public final void run() {
                    nextFrame();
                }
            };
            GameScreen.instance.timer.schedule(frameTask, delay, delay);
        }
    }

    public final synchronized void pause() {
        if (frameTask != null) {
            frameTask.cancel();
            frameTask = null;
        }
    }

    /**
     * Nothing moves while the canvas is hidden.
     */
    private void nextFrame() {
        if (((Displayable) GameScreen.instance).isShown()) {
            synchronized (this) {
                frameIndex++;
            }
            refresh();
            GameScreen.instance.repaint();
        }
    }

    /**
     * Finds the bubble with this id among the loaded tiles, stores its status on the tile and adds
     * it as a hotspot, in place of an earlier one with the same id. A bubble whose tile is not
     * loaded is dropped.
     */
    public final synchronized void addHotspot(int id, int statusId, int color, String name,
            String label) {
        for (Enumeration e = cells.getEntries(); e.hasMoreElements();) {
            FrameSprite sprite = (FrameSprite) e.nextElement();
            if (sprite.frameSpeeds == null) {
                continue;
            }
            for (int f = 0; f < sprite.frameSpeeds.length; f++) {
                if (sprite.frameSpeeds[f] == id) {
                    sprite.frameHeights[f] = statusId;
                    sprite.frameWidths[f] = color;
                    sprite.frameNames[f] = name;
                    sprite.frameLabels[f] = label;
                    TileMapBubble bubble = new TileMapBubble(id,
                            sprite.getPixelX() + sprite.frameOrigins[f],
                            sprite.getPixelY() + sprite.frameDurations[f], color, name, label);
                    for (int i = hotspots.size() - 1; i >= 0; i--) {
                        TileMapBubble old = (TileMapBubble) hotspots.elementAt(i);
                        if (old.id == id) {
                            hotspots.removeElementAt(i);
                            if (cursor == old) {
                                cursor = bubble;
                            }
                        }
                    }
                    hotspots.addElement(bubble);
                    return;
                }
            }
        }
    }

    /**
     * The bubble under the cursor, or null.
     */
    public final synchronized TileMapBubble togglePlayback() {
        return cursor;
    }

    public final synchronized void setCursor(TileMapBubble bubble) {
        cursor = bubble;
    }

    /**
     * The id of the bubble under the cursor, as sent in a report.
     */
    public final synchronized String getHotspotId() {
        return cursor == null ? null : String.valueOf(cursor.id);
    }

    /**
     * Starts again from the first image and puts the cursor on the first bubble in view, or none.
     */
    public final synchronized void resetFrames() {
        frameIndex = 0;
        cursor = null;
        int[] rect = getRect();
        for (int i = 0; i < hotspots.size(); i++) {
            TileMapBubble bubble = (TileMapBubble) hotspots.elementAt(i);
            if (bubble.hitsRect(rect[0], rect[1], rect[2], rect[3])) {
                cursor = bubble;
                break;
            }
        }
    }

    /**
     * Clearing the tiles also drops their bubbles.
     */
    public final synchronized void reset() {
        super.reset();
        hotspots.removeAllElements();
        cursor = null;
        frameIndex = 0;
    }

    /**
     * Moves the cursor by step among the bubbles in view, wrapping at either end.
     */
    private synchronized void moveCursor(int step) {
        int[] rect = getRect();
        Vector inView = new Vector();
        for (int i = 0; i < hotspots.size(); i++) {
            TileMapBubble bubble = (TileMapBubble) hotspots.elementAt(i);
            if (bubble.hitsRect(rect[0], rect[1], rect[2], rect[3])) {
                inView.addElement(bubble);
            }
        }
        if (inView.isEmpty()) {
            cursor = null;
            return;
        }
        int index = inView.indexOf(cursor);
        if (index < 0) {
            index = step > 0 ? 0 : inView.size() - 1;
        } else {
            index = (index + step + inView.size()) % inView.size();
        }
        cursor = (TileMapBubble) inView.elementAt(index);
    }

    private void openCursor() {
        TileMapBubble bubble = togglePlayback();
        if (bubble != null) {
            listener.showPopup(bubble.name, bubble.label, bubble.color);
        }
    }

    protected final synchronized void paintContent(Graphics g, boolean focus) {
        TileEntity[] tiles = getSnapCells();
        int left = getAbsoluteX();
        int top = getAbsoluteY();
        int originX = -snapX + left + width / 2;
        int originY = -snapY + top + height / 2;

        for (int i = 0; i < tiles.length; i++) {
            FrameSprite sprite = (FrameSprite) tiles[i];
            int x = originX + sprite.getPixelX();
            int y = originY + sprite.getPixelY();
            g.clipRect(x, y, TileEntity.tileWidth, TileEntity.tileHeight);
            if (sprite.frames != null && sprite.frames.length > 0) {
                Image image = sprite.frames[frameIndex % sprite.frames.length];
                if (image != null) {
                    g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
                }
            } else {
                // Status 2 is a tile being loaded.
                TileEntity.drawBackground(g, x, y, sprite.status == 2);
            }
            setClipToBounds(g);
        }

        // A box in the status colour marks each bubble when a box size is set; the cursor's bubble
        // is framed in the text colour.
        int box = UiSettings.bubbleColorBoxSize;
        int frame = box / 2 + 3;
        for (int i = 0; i < hotspots.size(); i++) {
            TileMapBubble bubble = (TileMapBubble) hotspots.elementAt(i);
            int x = originX + bubble.x;
            int y = originY + bubble.y;
            if (box > 0 && bubble.color > -1) {
                g.setColor(bubble.color);
                g.fillRect(x - box / 2, y - box / 2, box, box);
            }
            if (bubble == cursor) {
                g.setColor(textColor);
                g.drawRect(x - frame, y - frame, 2 * frame, 2 * frame);
            }
        }

        drawCrosshair(g, left + width / 2, top + height / 2);
    }

    public final void handleKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) {
            moveCursor(keyCode == Canvas.KEY_NUM1 ? -1 : 1);
            refresh();
            display.repaintNow();
            return;
        }
        switch (display.getGameAction(keyCode)) {
            case Canvas.LEFT:
                scrollLeft();
                listener.slideStatusIn();
                break;
            case Canvas.RIGHT:
                scrollRight();
                listener.slideStatusIn();
                break;
            case Canvas.UP:
                scrollUp();
                listener.slideStatusIn();
                break;
            case Canvas.DOWN:
                scrollDown();
                listener.slideStatusIn();
                break;
            case Canvas.FIRE:
                openCursor();
                break;
        }
    }

    public final void onPointerPressed(int x, int y) {
        if (containsPoint(x, y)) {
            pressed = true;
            pressX = x;
            pressY = y;
        }
    }

    public final void onPointerDragged(int x, int y) {
        if (pressed && (pressX != x || pressY != y)) {
            dragged = true;
            // Scrolls by the movement since the last point, so the map follows the pointer.
            scrollBy(pressX - x, pressY - y, false);
            refresh();
            display.repaintNow();
            pressX = x;
            pressY = y;
        }
    }

    /**
     * A drag asks for the tiles now in view; a tap opens the nearest bubble within a quarter tile.
     */
    public final void onPointerReleased(int x, int y) {
        if (dragged) {
            listener.slideStatusIn();
        } else if (pressed) {
            TileMapBubble nearest = null;
            synchronized (this) {
                int mapX = x - getAbsoluteX() - width / 2 + snapX;
                int mapY = y - getAbsoluteY() - height / 2 + snapY;
                int best = TileEntity.tileWidth / 4;
                for (int i = 0; i < hotspots.size(); i++) {
                    TileMapBubble bubble = (TileMapBubble) hotspots.elementAt(i);
                    int distance = Math.max(Math.abs(bubble.x - mapX), Math.abs(bubble.y - mapY));
                    if (distance <= best) {
                        best = distance;
                        nearest = bubble;
                    }
                }
                if (nearest != null) {
                    cursor = nearest;
                }
            }
            if (nearest != null) {
                refresh();
                display.repaintNow();
                openCursor();
            }
        }
        dragged = false;
        pressed = false;
    }
}
