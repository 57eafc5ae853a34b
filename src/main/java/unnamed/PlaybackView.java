/*
 * Plays back an animated lightning map. load parses a LightningData stream into a centred base
 * image plus one VertexData array of strike points per frame. paintContent draws that image with
 * the strikes of frameIndex and of up to trailLength earlier frames, each older frame shown
 * through a later cell of a sprite strip. The inherited zoom field holds the frame count, and
 * while playing a RepaintTask2 is scheduled every frameDelayMs on the shared game timer. Keys and
 * touch controls drive the same play, pause and step methods. A scroll first bakes the strikes
 * into the map tiles and drops the base image, after which paintContent draws the tile cells
 * instead.
 */
package unnamed;

import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class PlaybackView extends MapScroller {
    private MapImageScreen listener;
    /**
     * Frame currently shown, kept in 0 to zoom - 1 by the step methods; paint draws the strikes of
     * this frame and of the trailLength frames before it.
     */
    protected int frameIndex;
    /**
     * Period of the playback timer in milliseconds; 175 gives about 5.7 frames per second.
     */
    private int frameDelayMs;
    private boolean playing;
    /**
     * Base image for the strike frames, placed at snapshotX/snapshotY in map coordinates. It
     * becomes null once bakeSnapshot has merged it into the tiles, which switches paintContent to
     * the tile path.
     */
    private Image snapshot;
    private int snapshotX;
    private int snapshotY;
    /**
     * One entry per frame, and an entry may be null when that frame has no strikes; setFrames
     * copies its length into zoom.
     */
    private VertexData[] frames;
    private Image playButton;
    private Image pauseButton;
    /**
     * These button positions are screen coordinates written by paintContent and read by the
     * pointer handlers, so hit tests use the layout of the last paint. Widths come from the loaded
     * images and stay 0 when an image did not load.
     */
    private int pauseX;
    private int pauseWidth;
    private int playHeight;
    private Image backButton;
    private int backX;
    private int backWidth;
    private int backHeight;
    private Image forwardButton;
    private int forwardX;
    private int forwardWidth;
    private int forwardHeight;
    /**
     * Top of the control strip along the bottom edge, recomputed on every paint as the widget
     * bottom minus controlsHeight.
     */
    private int controlsY;
    private int controlsHeight;
    /**
     * Left edge of the frame slider, set in paintContent; sliderWidth is fixed at a third of the
     * constructor width.
     */
    private int sliderX;
    private int sliderWidth;
    private TimerTask playTask;
    /**
     * dragging is set by a press above the control strip, dragMoved once that press has moved, and
     * sliderHeld by a press on the slider; onPointerReleased clears all three.
     */
    private boolean dragging;
    private boolean dragMoved;
    /**
     * Last pointer position of a map drag, updated after each scroll step so that each drag event
     * scrolls only by its own movement.
     */
    private int pressX;
    private int pressY;
    private boolean sliderHeld;
    /**
     * Sprite strip shared by all instances; each 5-pixel-wide cell shows a strike at one age, and
     * strikeWidth by strikeHeight is the window drawn per strike.
     */
    private static Image strikeImage;
    private static int strikeWidth;
    private static int strikeHeight;
    /**
     * Earlier frames whose strikes stay visible; with 15, up to 16 frames are drawn at once, and
     * the oldest uses cell 15 of the strip at offset 75 pixels.
     */
    private int trailLength;

    static {
        strikeImage = AppUtil.loadImageOrNull("/res/strikes.png", true);
        strikeWidth = 5;
        strikeHeight = 6;
    }

    /**
     * The control strip starts as tall as a progress box plus spacing. On pointer devices it grows
     * to fit the tallest touch button plus spacing; for example, a 24-pixel button with spacing 4
     * makes it at least 28 tall.
     */
    public PlaybackView(int width, int height, int cellCount,
                        CellFactory factory, MapImageScreen listener) {
        super(width, height, new ItemCache(cellCount, factory));
        this.trailLength = 15;
        this.listener = listener;
        this.frameIndex = 0;
        this.frameDelayMs = 175;
        this.clickable = this.focused = this.passKeys = true;
        this.controlsHeight = UiSettings.progressBoxSize + UiSettings.rowSpacingMod;
        this.sliderWidth = width / 3;
        if (Widget.display.hasPointerEvents()) {
            // Touch buttons are loaded only when the display reports pointer events; without them
            // every width stays 0 and paintContent draws no buttons.
            this.playButton = AppUtil.loadImage("/res/touchplay.png");
            this.pauseButton = AppUtil.loadImage("/res/touchpause.png");
            if (this.playButton != null && this.pauseButton != null) {
                this.playHeight = this.playButton.getHeight();
                // Only the pause image's width is kept, and it also serves as the hit width and
                // slot width for the play image drawn in the same place.
                this.pauseWidth = this.pauseButton.getWidth();
                this.controlsHeight = Math.max(this.playHeight + UiSettings.rowSpacingMod, this.controlsHeight);
            }

            this.backButton = AppUtil.loadImage("/res/touchback.png");
            if (this.backButton != null) {
                this.backWidth = this.backButton.getWidth();
                this.backHeight = this.backButton.getHeight();
                this.controlsHeight = Math.max(this.backHeight + UiSettings.rowSpacingMod, this.controlsHeight);
            }

            this.forwardButton = AppUtil.loadImage("/res/touchfwd.png");
            if (this.forwardButton != null) {
                this.forwardHeight = this.forwardButton.getHeight();
                this.forwardWidth = this.forwardButton.getWidth();
                this.controlsHeight = Math.max(this.forwardHeight + UiSettings.rowSpacingMod, this.controlsHeight);
            }
        }

    }

    public final synchronized boolean isPlaying() {
        return this.playing;
    }

    private synchronized void togglePlay() {
        if (this.playing) {
            this.pause();
        } else {
            this.play();
        }

    }

    /**
     * Starts only when there are at least two frames. If the last frame is showing, playback
     * starts over; for example, with zoom 10 and frameIndex 9 it rewinds to 0.
     */
    public final synchronized void play() {
        if (this.zoom > 1) {
            if (this.frameIndex >= this.zoom - 1) {
                this.frameIndex = 0;
            }

            this.playing = true;
            this.scheduleTimer();
        }
    }

    /**
     * Unlike play, this always restarts from frame 0 and does not check the frame count.
     */
    public final synchronized void restart() {
        this.frameIndex = 0;
        this.playing = true;
        this.scheduleTimer();
    }

    /**
     * Cancels the timer task and repaints, which also swaps the pause image back to play in the
     * control strip.
     */
    public final synchronized void pause() {
        this.playing = false;
        if (this.playTask != null) {
            this.playTask.cancel();
            this.playTask = null;
        }

        this.refresh();
        Widget.display.repaint();
    }

    /**
     * Pauses, then, while the base image is still held, merges it with the strikes of the final
     * frame and its trail into one image. Whatever frameIndex was, the final frame is used. It
     * copies the matching part of that image into each flagged tile cell and discards the base
     * image, so later calls only pause.
     */
    private synchronized void bakeSnapshot() {
        this.pause();
        int lastFrame = this.zoom - 1;
        if (this.snapshot != null) {
            // getGraphics needs a mutable image, so the base image is copied into a blank one of
            // the same size before strikes are drawn on it.
            Image baked = Image.createImage(this.snapshot.getWidth(), this.snapshot.getHeight());
            Graphics bakedGraphics = baked.getGraphics();
            bakedGraphics.drawImage(this.snapshot, 0, 0, 20);
            this.snapshot = null;
            if (this.frames != null) {
                // The full clip is saved so it can be restored after each strike's narrow clip.
                int clipX = bakedGraphics.getClipX();
                int clipY = bakedGraphics.getClipY();
                int clipWidth = bakedGraphics.getClipWidth();
                int clipHeight = bakedGraphics.getClipHeight();

                for (int frame = Math.max(lastFrame - this.trailLength, 0); frame <= lastFrame; ++frame) {
                    if (this.frames[frame] != null) {
                        VertexData strikes = this.frames[frame];
                        // older strikes use a later cell of the sprite strip
                        int offset = (lastFrame - frame) * strikeWidth;

                        for (int n = 0; n < strikes.vertexCount; ++n) {
                            short x = strikes.xCoords[n];
                            short y = strikes.yCoords[n];
                            // Clips to the strikeWidth by strikeHeight box whose bottom-left
                            // corner is the strike point, then draws the strip anchored
                            // bottom-left (36) and shifted left so only this age's cell shows. For
                            // example, a strike two frames old has offset 10 and shows strip
                            // pixels 10 to 14.
                            bakedGraphics.clipRect(x, y - strikeHeight, strikeWidth, strikeHeight);
                            bakedGraphics.drawImage(strikeImage, x - offset, y, 36);
                            bakedGraphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                    }
                }
            }

            // Each flagged cell gets a new tile-sized image holding the background and the baked
            // image. The baked image is shifted by the snapshot position minus the cell's pixel
            // position, so the part lying over that cell lands at the cell's origin.
            TileEntity[] cells = this.getCellsWithFlag(true, 11);

            for (int n = 0; n < cells.length; ++n) {
                ImageCell cell;
                if ((cell = (ImageCell) cells[n]) != null) {
                    cell.image = Image.createImage(TileEntity.tileWidth, TileEntity.tileHeight);
                    Graphics cellGraphics = cell.image.getGraphics();
                    TileEntity.drawBackground(cellGraphics, 0, 0, true);
                    cellGraphics.drawImage(baked, this.snapshotX - cell.getPixelX(), this.snapshotY - cell.getPixelY(), 20);
                }
            }

            this.markRegion(8, this.getRect(), false);
        }
    }

    /**
     * Clears any previous playback before parsing. The header's four reserved values become the
     * bounds and loopCount the zoom, but setFrames then replaces zoom with the frame array length
     * when entries[0] has frames. Only entries[0] is used.
     */
    public final synchronized FrameHeader load(StreamProvider source) throws IOException {
        this.reset();
        LightningData sheet;
        (sheet = new LightningData()).load(source);
        this.setBounds(sheet.header.reserved1, sheet.header.reserved2, sheet.header.reserved3, sheet.header.reserved4);
        this.setZoom(sheet.header.loopCount);
        this.setLabels(sheet.formatTimes());
        this.setFrames(sheet.entries[0].image, sheet.entries[0].cells);
        return sheet.header;
    }

    private synchronized void setFrames(Image image, VertexData[] strikeFrames) {
        this.frameIndex = 0;
        this.snapshot = image;
        if (image != null) {
            // Centres the image on (posX2, posY2); for example, a 240-pixel-wide image with posX2
            // 100 gets snapshotX -20.
            this.snapshotX = this.posX2 - image.getWidth() / 2;
            this.snapshotY = this.posY2 - image.getHeight() / 2;
        }

        this.frames = strikeFrames;
        if (this.frames != null) {
            this.zoom = this.frames.length;
        }

    }

    /**
     * Sums the strike points over all non-null frames, giving 0 before anything is loaded.
     */
    public final synchronized int countStrikes() {
        int total = 0;
        if (this.frames != null) {
            for (int n = 0; n < this.frames.length; ++n) {
                if (this.frames[n] != null) {
                    total += this.frames[n].vertexCount;
                }
            }
        }

        return total;
    }

    /**
     * Called only from play and restart, which hold the lock. Cancelling the previous task leaves
     * one repeating task, and the new one fires at once and then every frameDelayMs.
     */
    private void scheduleTimer() {
        if (this.playTask != null) {
            this.playTask.cancel();
        }

        this.playTask = new RepaintTask2(this);
        GameScreen.instance.timer.schedule(this.playTask, 0L, this.frameDelayMs);
    }

    /**
     * Advances one frame, wrapping from zoom - 1 back to 0.
     */
    public final synchronized void stepForward() {
        ++this.frameIndex;
        if (this.frameIndex > this.zoom - 1) {
            this.frameIndex = 0;
        }

    }

    /**
     * Moves back one frame, wrapping from 0 to zoom - 1.
     */
    private synchronized void stepBack() {
        --this.frameIndex;
        if (this.frameIndex < 0) {
            this.frameIndex = this.zoom - 1;
        }

    }

    /**
     * The digit key codes are checked first. Any other key is mapped to a game action: UP (1),
     * LEFT (2), RIGHT (5) and DOWN (6) scroll the map, and FIRE (8) toggles playback. Stepping
     * pauses first so the timer cannot move the frame again.
     */
    public final void handleKey(int keyCode) {
        // keys 1, 3 and 5 step back, step forward and toggle playback
        switch (keyCode) {
            case 49:
                this.pause();
                this.stepBack();
                return;
            case 51:
                this.pause();
                this.stepForward();
                return;
            case 53:
                // After toggling, the listener's status area slides in.
                this.togglePlay();
                if (this.listener != null) {
                    MapImageScreen screen = this.listener;
                    this.isPlaying();
                    screen.slideStatusIn();
                    return;
                }
                break;
            default:
                switch (keyCode = Widget.display.getGameAction(keyCode)) {
                    case 1:
                        if (this.canScrollUp()) {
                            // Scrolling is refused at the map edge. Before moving, bakeSnapshot
                            // pauses and merges the overlay into the tiles, so the tiles are
                            // painted from then on; afterwards the status area slides out.
                            this.bakeSnapshot();
                            this.scrollUp();
                            if (this.listener != null) {
                                this.listener.slideStatusOut();
                            }
                            break;
                        }
                        break;
                    case 2:
                        if (this.canScrollLeft()) {
                            this.bakeSnapshot();
                            this.scrollLeft();
                            if (this.listener != null) {
                                this.listener.slideStatusOut();
                            }
                            break;
                        }
                        break;
                    case 3:
                    case 4:
                    case 7:
                    default:
                        break;
                    case 5:
                        if (this.canScrollRight()) {
                            this.bakeSnapshot();
                            this.scrollRight();
                            if (this.listener != null) {
                                this.listener.slideStatusOut();
                            }
                            break;
                        }
                        break;
                    case 6:
                        if (this.canScrollDown()) {
                            this.bakeSnapshot();
                            this.scrollDown();
                            if (this.listener != null) {
                                this.listener.slideStatusOut();
                            }
                            break;
                        }
                        break;
                    case 8:
                        this.togglePlay();
                        if (this.listener != null) {
                            MapImageScreen screen = this.listener;
                            this.isPlaying();
                            screen.slideStatusIn();
                            return;
                        }
                }
        }

    }

    /**
     * Presses inside the view are split at controlsY. Below it, x picks back, play/pause, forward
     * or the slider using the positions from the last paint; above it, a map drag begins.
     */
    public final void onPointerPressed(int x, int y) {
        if (this.containsPoint(x, y)) {
            if (y >= this.controlsY) {
                if (x >= this.pauseX && x <= this.pauseX + this.pauseWidth) {
                    this.togglePlay();
                    if (this.listener != null) {
                        MapImageScreen screen = this.listener;
                        this.isPlaying();
                        screen.slideStatusIn();
                    }
                } else if (x >= this.backX && x <= this.backX + this.backWidth) {
                    this.pause();
                    this.stepBack();
                    this.refresh();
                    Widget.display.repaint();
                } else if (x >= this.forwardX && x <= this.forwardX + this.forwardWidth) {
                    this.pause();
                    this.stepForward();
                    this.refresh();
                    Widget.display.repaint();
                } else if (this.zoom > 1 && x >= this.sliderX) {
                    int offsetX;
                    int frame;
                    if ((offsetX = x - this.sliderX) * this.zoom / this.sliderWidth >= 0
                            && (frame = offsetX * this.zoom / this.sliderWidth) < this.zoom) {
                        this.pause();
                        this.frameIndex = frame;
                        this.sliderHeld = true;
                        this.refresh();
                        Widget.display.repaint();
                    }
                }
            } else {
                this.dragging = true;
                this.pressX = x;
                this.pressY = y;
            }
        }

    }

    /**
     * A drag that began on the map bakes the snapshot, scrolls by pressX - x and pressY - y, and
     * paints at once with repaintNow. Otherwise, while the slider is held, x picks the frame with
     * the same formula as a press.
     */
    public final void onPointerDragged(int x, int y) {
        if (this.dragging && (this.pressX != x || this.pressY != y)) {
            this.dragMoved = true;
            this.bakeSnapshot();
            this.scrollBy(this.pressX - x, this.pressY - y, false);
            this.refresh();
            Widget.display.repaintNow();
            this.pressX = x;
            this.pressY = y;
        } else {
            int frame;
            if (this.sliderHeld && x >= this.sliderX
                    && (frame = (x - this.sliderX) * this.zoom / this.sliderWidth) >= 0
                    && frame < this.zoom) {
                this.frameIndex = frame;
                this.refresh();
                Widget.display.repaint();
            }
        }

    }

    /**
     * Slides the status area out only when the press actually scrolled the map, then ends every
     * gesture.
     */
    public final void onPointerReleased(int x, int y) {
        if (this.dragMoved && this.listener != null) {
            this.listener.slideStatusOut();
        }

        this.dragMoved = false;
        this.dragging = false;
        this.sliderHeld = false;
    }

    /**
     * Being synchronized, this does not run in the middle of load, reset or bakeSnapshot. The
     * origin puts map point (snapX, snapY) at the widget centre, and each paint also records the
     * control and slider positions that the pointer handlers test against.
     */
    protected final synchronized void paintContent(Graphics graphics, boolean redrawAll) {
        int left = this.getAbsoluteX();
        int top = this.getAbsoluteY();
        int originX = -this.snapX + left + this.width / 2;
        int originY = -this.snapY + top + this.height / 2;
        this.controlsY = top + this.height - this.controlsHeight;
        if (this.snapshot != null) {
            originX += this.snapshotX;
            originY += this.snapshotY;
            graphics.drawImage(this.snapshot, originX, originY, 20);
            if (this.frames != null) {
                int clipX = graphics.getClipX();
                int clipY = graphics.getClipY();
                int clipWidth = graphics.getClipWidth();
                int clipHeight = graphics.getClipHeight();

                // The trail start is clamped at 0; for example, at frame 3 only frames 0 to 3 are
                // drawn.
                for (int frame = Math.max(this.frameIndex - this.trailLength, 0); frame <= this.frameIndex; ++frame) {
                    if (this.frames[frame] != null) {
                        VertexData strikes = this.frames[frame];
                        // older strikes use a later cell of the sprite strip
                        int offset = (this.frameIndex - frame) * strikeWidth;

                        for (int n = 0; n < strikes.vertexCount; ++n) {
                            int x = originX + strikes.xCoords[n];
                            int y = originY + strikes.yCoords[n];
                            graphics.clipRect(x, y - strikeHeight, strikeWidth, strikeHeight);
                            graphics.drawImage(strikeImage, x - offset, y, 36);
                            graphics.setClip(clipX, clipY, clipWidth, clipHeight);
                        }
                    }
                }
            }
        } else {
            TileEntity[] cells = this.getSnapCells();

            for (int n = 0; n < cells.length; ++n) {
                ImageCell cell;
                (cell = (ImageCell) cells[n]).draw(graphics, originX, originY);
                this.setClipToBounds(graphics);
            }
        }

        if (this.zoom > 1) {
            this.drawLabel(graphics, this.frameIndex);
            // Placing the slider a third of the width in from the right leaves its right end
            // rowSpacingMod short of the widget's right edge.
            this.sliderX = left + this.width - this.width / 3 - UiSettings.rowSpacingMod;
            int barX = this.sliderX;
            int barY = this.controlsY + this.controlsHeight / 2;
            int barHeight = 5;
            int barWidth = this.sliderWidth;
            if (this.zoom > 1) {
                graphics.setClip(barX, barY, barWidth, 5);
                graphics.setColor(this.textColor);
                int lineY = barY + 2;
                graphics.drawLine(barX, lineY, barX + barWidth - 1, lineY);
                // The knob is two pixels wide, so it travels barWidth - 2 pixels. With barWidth
                // 80, zoom 11 and frameIndex 5 it lands 78 * 5 / 10 = 39 pixels in, and the last
                // frame puts it at 78.
                int knobX = barX + (barWidth - 2) * this.frameIndex / (this.zoom - 1);
                graphics.drawLine(knobX, barY, knobX, barY + barHeight - 1);
                graphics.drawLine(knobX + 1, barY, knobX + 1, barY + barHeight - 1);
            }

            this.setClipToBounds(graphics);
        } else {
            // With one frame or none, label 0 is drawn and no slider.
            this.drawLabel(graphics, 0);
        }

        this.drawCrosshair(graphics, this.getAbsoluteX() + this.width / 2, this.getAbsoluteY() + this.height / 2);
        this.setClipToBounds(graphics);
        if (Widget.display.hasPointerEvents()) {
            graphics.setColor(this.textColor);
            // The buttons are laid out left to right from the widget's left edge, spaced by
            // rowSpacingMod and top-aligned on controlsY. The middle slot shows pause while
            // playing and play otherwise.
            this.backX = left + UiSettings.rowSpacingMod;
            if (this.backButton != null) {
                graphics.drawImage(this.backButton, this.backX, this.controlsY, 20);
            }

            this.pauseX = this.backX + this.backWidth + UiSettings.rowSpacingMod;
            if (this.playing) {
                if (this.pauseButton != null) {
                    graphics.drawImage(this.pauseButton, this.pauseX, this.controlsY, 20);
                }
            } else if (this.playButton != null) {
                graphics.drawImage(this.playButton, this.pauseX, this.controlsY, 20);
            }

            this.forwardX = this.pauseX + this.pauseWidth + UiSettings.rowSpacingMod;
            if (this.forwardButton != null) {
                graphics.drawImage(this.forwardButton, this.forwardX, this.controlsY, 20);
            }
        }

    }

    /**
     * Besides the inherited reset, this cancels playback and drops the base image and frames; load
     * calls it before parsing.
     */
    public final synchronized void reset() {
        super.reset();
        this.pause();
        this.snapshot = null;
        this.frames = null;
    }
}
