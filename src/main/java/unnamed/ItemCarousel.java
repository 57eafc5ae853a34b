package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Map layer of the loop map. Its tiles are StaticIcons; a loaded loop strip is a set of
 * StaticIcons whose images are the frames, laid over the view it was requested for and shown in
 * turn: each frame for delay milliseconds, the last one endDelay longer, then again from the
 * first. Keys 1 and 3 step, FIRE or 5 (or a tap) plays and pauses, and directions or drags
 * scroll the map, which drops the strip.
 */
public final class ItemCarousel extends MapScroller {
    private final ImageStripScreen listener;
    private StaticIcon[] strip;
    private int stripX;
    private int stripY;
    private int frameIndex;
    private int endDelay;
    private TimerTask frameTask;
    private boolean pressed;
    private boolean dragged;
    private int pressX;
    private int pressY;

    public ItemCarousel(int width, int height, int cacheSize, CellFactory factory,
            ImageStripScreen listener) {
        super(width, height, new ItemCache(cacheSize, factory));
        this.listener = listener;
        clickable = true;
        focused = true;
        passKeys = true;
    }

    /**
     * Reports whether the strip is playing.
     */
    public final synchronized boolean isPlaying() {
        return frameTask != null;
    }

    /**
     * Plays a loaded strip with more than one frame. A running strip is left as it is.
     */
    public final synchronized void play() {
        if (frameTask == null && strip != null && zoom > 1) {
            scheduleFrame(delay);
        }
    }

    public final synchronized void pause() {
        if (frameTask != null) {
            frameTask.cancel();
            frameTask = null;
        }
    }

    /**
     * Callers hold the lock. The task runs once; nextFrame schedules the next one.
     */
    private void scheduleFrame(int wait) {
        frameTask = new TimerTask() {
            public final void run() {
                nextFrame(this);
            }
        };
        GameScreen.instance.timer.schedule(frameTask, wait);
    }

    /**
     * Nothing moves while the canvas is hidden. A task cancelled by pause has been replaced or
     * cleared, so it stops here.
     */
    private void nextFrame(TimerTask task) {
        boolean shown = ((Displayable) GameScreen.instance).isShown();
        synchronized (this) {
            if (frameTask != task) {
                return;
            }
            if (shown) {
                frameIndex = (frameIndex + 1) % zoom;
            }
            scheduleFrame(frameIndex == zoom - 1 ? delay + endDelay : delay);
        }
        if (shown) {
            refresh();
            GameScreen.instance.repaint();
        }
    }

    /**
     * Reads a strip in the TileTable layout, centred on the current position like the view it was
     * requested for. The frame count is the longest tile's image count.
     */
    public final synchronized FrameHeader load(StreamProvider source) throws IOException {
        dropStrip();
        TileTable table = new TileTable();
        table.load(source);
        FrameHeader header = table.header;
        setBounds(header.reserved1, header.reserved2, header.reserved3, header.reserved4);
        setLabels(header.frameTimestamps);
        setTextColor(header.reserved6);
        if (header.frameDelay > 0) {
            delay = header.frameDelay;
        }
        endDelay = Math.max(header.endDelay, 0);
        strip = table.tiles;
        stripX = posX2;
        stripY = posY2;
        zoom = 0;
        for (int i = 0; i < strip.length; i++) {
            zoom = Math.max(zoom, strip[i].images.length);
        }
        return header;
    }

    private synchronized void dropStrip() {
        pause();
        strip = null;
        frameIndex = 0;
    }

    private synchronized void step(int by) {
        pause();
        if (zoom > 0) {
            frameIndex = (frameIndex + by + zoom) % zoom;
        }
    }

    private void togglePlay() {
        if (isPlaying()) {
            pause();
        } else {
            play();
        }
        listener.slideStatusIn();
    }

    /**
     * Clearing the tiles also drops the strip.
     */
    public final synchronized void reset() {
        super.reset();
        dropStrip();
    }

    protected final synchronized void paintContent(Graphics g, boolean focus) {
        TileEntity[] tiles = getSnapCells();
        int left = getAbsoluteX();
        int top = getAbsoluteY();
        int originX = -snapX + left + width / 2;
        int originY = -snapY + top + height / 2;

        for (int i = 0; i < tiles.length; i++) {
            ((StaticIcon) tiles[i]).paintImage(g, originX, originY);
            setClipToBounds(g);
        }

        // Strip tile (0, 0) is centred on the position it was loaded at; others lie one image over.
        for (int i = 0; strip != null && i < strip.length; i++) {
            Image[] images = strip[i].images;
            Image image = images.length > 0 ? images[frameIndex % images.length] : null;
            if (image != null) {
                int w = image.getWidth();
                int h = image.getHeight();
                g.drawImage(image, originX + stripX + strip[i].getTileX() * w - w / 2,
                        originY + stripY + strip[i].getTileY() * h - h / 2, Graphics.TOP | Graphics.LEFT);
            }
        }

        drawLabel(g, frameIndex);
        drawCrosshair(g, left + width / 2, top + height / 2);
    }

    public final void handleKey(int keyCode) {
        if (keyCode == Canvas.KEY_NUM1 || keyCode == Canvas.KEY_NUM3) {
            step(keyCode == Canvas.KEY_NUM1 ? -1 : 1);
            refresh();
            display.repaintNow();
            return;
        }
        if (keyCode == Canvas.KEY_NUM5) {
            togglePlay();
            return;
        }
        switch (display.getGameAction(keyCode)) {
            case Canvas.LEFT:
                if (canScrollLeft()) {
                    dropStrip();
                    scrollLeft();
                    listener.slideStatusOut();
                }
                break;
            case Canvas.RIGHT:
                if (canScrollRight()) {
                    dropStrip();
                    scrollRight();
                    listener.slideStatusOut();
                }
                break;
            case Canvas.UP:
                if (canScrollUp()) {
                    dropStrip();
                    scrollUp();
                    listener.slideStatusOut();
                }
                break;
            case Canvas.DOWN:
                if (canScrollDown()) {
                    dropStrip();
                    scrollDown();
                    listener.slideStatusOut();
                }
                break;
            case Canvas.FIRE:
                togglePlay();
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
            if (!dragged) {
                dropStrip();
            }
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
     * A drag asks for the tiles now in view; a tap plays or pauses.
     */
    public final void onPointerReleased(int x, int y) {
        if (dragged) {
            listener.slideStatusOut();
        } else if (pressed) {
            togglePlay();
        }
        dragged = false;
        pressed = false;
    }
}
