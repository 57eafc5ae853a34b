/*
 * Hosts one child widget inside a fixed-size viewport and scrolls it by placing the child at its
 * original offset minus the current scroll offset. Keys, pointer presses on the bars, thumb drags,
 * content drags and a timer-driven text-paging animation all lead into setScroll, which clamps the
 * offsets under a lock and triggers a repaint. paintForeground draws the skinned bars and caches
 * their screen geometry, which the pointer handlers then hit-test, so a paint has to come before
 * pointer input. When buffered scrolling is allowed, paintOverlay keeps an offscreen image of the
 * content, shifts it by the scroll change and repaints only the uncovered strips.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Scrollable panel for widgets
 */
public final class ScrollPane extends WidgetContainer {
    /**
     * Horizontal track geometry in screen coordinates, recomputed by each paintForeground and read
     * by onPointerPressed and onPointerDragged; it stays zero until the first paint with a
     * horizontal bar.
     */
    private int trackStartX;
    private int trackEndX;
    private int trackY;
    private int trackWidth;
    private int scrollRangeX;
    private int thumbStartX;
    private int thumbEndX;
    /**
     * Vertical track geometry, cached by paintForeground in the same way as the horizontal fields
     * above.
     */
    private int vTrackTop;
    private int vTrackBottom;
    private int vTrackX;
    private int vTrackHeight;
    private int scrollRangeY;
    private int vThumbStart;
    private int vThumbEnd;
    /**
     * Inner edges of the bars (horizontal bar top, vertical bar left), used only for pointer
     * hit-testing.
     */
    private int hTrackTop;
    private int vTrackLeft;
    /**
     * Per-axis step in pixels; key scrolling moves step times scrollSpeed, and drags use half a
     * step as the smallest change they apply.
     */
    private int stepY;
    private int stepX;
    private int scrollSpeed;
    /**
     * Current scroll offsets, guarded by lock; contentOffsetX/Y hold the host's starting position,
     * which the scroll is subtracted from.
     */
    private int scrollX;
    private int scrollY;
    private int contentOffsetX;
    private int contentOffsetY;
    private Widget host;
    /**
     * Bar modes per axis as described above the main constructor; hasXBar means space is reserved
     * for a bar, while needsXBar means the bar is actually drawn.
     */
    private int modeX;
    private int modeY;
    private boolean hasHBar;
    private boolean hasVBar;
    private boolean needsHBar;
    private boolean needsVBar;
    private boolean initialized;
    /**
     * Scroll offsets at the moment the offscreen buffer was last brought up to date, so
     * paintOverlay can work out how far to shift it.
     */
    private int lastPaintX;
    private int lastPaintY;
    /**
     * While buffering is true, the position and edge getters below report buffer-relative values
     * and the clip rectangle, so children paint into the offscreen image.
     */
    private boolean buffering;
    private int clipLeft;
    private int clipTop;
    private int clipRight;
    private int clipBottom;
    private Image buffer;
    /**
     * Guards scrollX/scrollY, the host position and the buffer painting, because the paging timer
     * can scroll from another thread.
     */
    private final Object lock = new Object();
    private boolean spareFlag = false;
    private boolean bufferEnabled = true;
    /**
     * Per-axis "just moved" flags; vAnimating is set from a change in scrollX and picks the
     * horizontal thumb images, hAnimating does the same for scrollY and the vertical thumb.
     * paintForeground clears them once no drag or auto-scroll is running.
     */
    private volatile boolean hAnimating;
    private volatile boolean vAnimating;
    /**
     * Drag state set on pointer press; the thumb offsets keep the grab point fixed inside the
     * thumb so it does not jump to the pointer.
     */
    private boolean hDragging = false;
    private boolean vDragging = false;
    private boolean contentDragging = false;
    private int dragStartX;
    private int dragStartY;
    private int hThumbOffset;
    private int vThumbOffset;
    /**
     * Auto-scroll state for animated paging: autoScrollPos is the distance covered so far and
     * autoScrollSpeed the pixels per tick, both adjusted through the static helpers at the end of
     * the class.
     */
    private TimerTask scrollTask;
    private int autoScrollPos;
    private int autoScrollSpeed;
    private volatile boolean autoScrolling;
    /**
     * Shared skins built by the static init methods; the instance fields copy them when a pane is
     * constructed, so skins initialised later do not reach panes that already exist.
     */
    private static BorderImages vSkin;
    private static BorderImages vSkinAlt;
    private static BorderImages hSkin;
    private static BorderImages hSkinAlt;
    private BorderImages vSkinCurrent = vSkin;
    private BorderImages hSkinCurrent = vSkinAlt;

    /**
     * Builds the plain and alternate vertical skins from the same dimensions and
     * UiSettings.scrollBarSize; call it before creating panes, because the instance skin fields
     * take their values at construction.
     */
    public static void initVerticalSkins(int w1, int h1, int w, int h) {
        vSkin = new BorderImages(w1, h1, w, h, false, UiSettings.scrollBarSize);
        vSkinAlt = new BorderImages(w1, h1, w, h, true, UiSettings.scrollBarSize);
    }

    /**
     * Horizontal counterpart of initVerticalSkins, producing hSkin and hSkinAlt.
     */
    public static void initHorizontalSkins(int w1, int h1, int w, int h) {
        hSkin = new BorderImages(w1, h1, w, h, false, UiSettings.scrollBarSize);
        hSkinAlt = new BorderImages(w1, h1, w, h, true, UiSettings.scrollBarSize);
    }

    /**
     * Creates a matching ScrollPane
     *
     * @param target   The widget to host
     * @param step     Scrolling step
     * @param width    Width
     * @param height   Height
     */
    public ScrollPane(Widget target, int step, int width, int height) {
        // Uses the same step for both axes and passes modes 0 and 1, which the next constructor
        // hands on.
        this(target, step, width, height, 0, 1);
    }

    /**
     * Creates a matching ScrollPane
     *
     * @param target   The widget to host
     * @param step     Scrolling step
     * @param width    Width
     * @param height   Height
     * @param modeX    X mode
     * @param modeY    Y mode
     */
    private ScrollPane(Widget target, int step, int width, int height, int modeX, int modeY) {
        // Passes fixed modes 0 (fit horizontally) and 1 (vertical bar on overflow) and uses step
        // for both axes.
        this(target, step, step, width, height, 0, 1);
    }

    /*
     * Modes: 0 fits the content to the pane, 1 shows a bar when the content
     * overflows, 2 always reserves the bar, 3 always shows it
     */
    private ScrollPane(Widget target, int stepX, int stepY, int width, int height, int modeX, int modeY) {
        // The skin fields are assigned from their initializers right after super(0), so
        // getHBarSize and getVBarSize can read them below.
        super(0);
        this.stepY = stepY;
        this.stepX = stepX;
        this.scrollSpeed = AppConfig.scrollLines;
        this.modeX = modeX;
        this.modeY = modeY;
        this.scrollY = 0;
        this.scrollX = 0;
        this.host = target;
        this.initialized = true;
        this.autoScrollPos = 0;
        this.autoScrollSpeed = 1;
        this.focused = true;
        this.passKeys = true;
        this.active = true;
        // Remembers where the host began; scrolling moves it relative to this origin.
        this.contentOffsetX = this.host.getPosX();
        this.contentOffsetY = this.host.getPosY();
        this.setWidth(width);
        this.setHeight(height);
        this.addChild(this.host);
        // This test runs while hasVBar is still false, so getVBarSize() returns 0 and the vertical
        // bar's width is not counted yet.
        this.needsHBar = this.modeX == 3
                || this.modeX >= 1 && this.getContentWidth() + this.getVBarSize() > this.width;
        this.hasHBar = this.modeX == 2 || this.needsHBar;
        // For example, with modeY 1, host height 300, offset 0 and pane height 200, the content
        // overflows and a vertical bar is needed.
        this.needsVBar = this.modeY == 3
                || this.modeY >= 1
                && this.contentOffsetY + this.host.height + this.getHBarSize() > this.height;
        this.hasVBar = this.modeY == 2 || this.needsVBar;

        // Once a vertical bar takes space, the horizontal decision is made again, because content
        // that just fitted may now overflow.
        if (this.hasVBar) {
            this.needsHBar |= this.modeX >= 1
                    && this.getContentWidth() + this.getVBarSize() > this.getWidth2();
            this.hasHBar |= this.needsHBar;
        }

        // In fit mode the host is stretched to the viewport minus the other axis's bar, so that
        // axis never scrolls.
        if (this.modeX == 0) {
            this.host.setWidth(this.width - this.getVBarSize());
        }

        if (this.modeY == 0) {
            this.host.setHeight(this.height - this.getHBarSize());
        }

        // Padding is set to the bar sizes so inherited layout and edge calculations leave room for
        // the bars.
        this.paddingLeft = this.getVBarSize();
        this.paddingTop = this.getHBarSize();
    }

    public final void setSkins(BorderImages hSkin, BorderImages vSkin) {
        this.hSkinCurrent = hSkin;
        this.vSkinCurrent = vSkin;
    }

    /**
     * Swaps in the alternate skin pair, and only when both horizontal skins have been initialised.
     */
    public final void useAltSkins() {
        if (hSkinAlt != null && hSkin != null) {
            this.vSkinCurrent = hSkin;
            this.hSkinCurrent = hSkinAlt;
        }
    }

    /**
     * A bar's thickness is the skin's tileSize when space is reserved for it, otherwise 0.
     */
    private int getHBarSize() {
        return this.hasHBar ? this.hSkinCurrent.tileSize : 0;
    }

    private int getVBarSize() {
        return this.hasVBar ? this.vSkinCurrent.tileSize : 0;
    }

    private int getContentWidth() {
        return this.contentOffsetX + this.host.width;
    }

    public final boolean hasHorizontalBar() {
        return this.hasHBar;
    }

    public final boolean hasVerticalBar() {
        return this.hasVBar;
    }

    private int getScrollX() {
        synchronized (this.lock) {
            return this.scrollX;
        }
    }

    private int getScrollY() {
        synchronized (this.lock) {
            return this.scrollY;
        }
    }

    /**
     * Largest horizontal offset, never negative and 0 without a bar; for example a host 250 wide,
     * offset 0, pane 200 wide and a vertical bar of 8 gives 58.
     */
    private int getMaxScrollX() {
        return this.hasHBar
                ? Math.max(0,
                this.host.width + this.contentOffsetX - this.width + this.getVBarSize())
                : 0;
    }

    /**
     * For example, host height 300, offset 0, pane height 200 and horizontal bar 8 give 300 - 200
     * + 8 = 108; content that fits gives 0.
     */
    private int getMaxScrollY() {
        return this.hasVBar
                ? Math.max(0,
                this.host.height + this.contentOffsetY - this.height + this.getHBarSize())
                : 0;
    }

    /**
     * Clamps both offsets into 0..max and moves the host under the lock, then repaints at once.
     * The moved flags are set again after repaintNow because the paintForeground run during that
     * paint may have cleared them, and the following refresh should still show the moved look.
     */
    private void setScroll(int xValue, int yValue) {
        boolean xChanged;
        boolean yChanged;
        synchronized (this.lock) {
            // The flags compare against the unclamped request, so pushing past an end still counts
            // as a move.
            xChanged = this.vAnimating = xValue != this.scrollX;
            yChanged = this.hAnimating = yValue != this.scrollY;
            // With maxScrollY 108, a request of 150 is stored as 108 and a request of -5 as 0; x
            // works the same way.
            if (xValue < 0) {
                this.scrollX = 0;
            } else if (xValue > this.getMaxScrollX()) {
                this.scrollX = this.getMaxScrollX();
            } else {
                this.scrollX = xValue;
            }

            if (yValue < 0) {
                this.scrollY = 0;
            } else if (yValue > this.getMaxScrollY()) {
                this.scrollY = this.getMaxScrollY();
            } else {
                this.scrollY = yValue;
            }

            this.host.setPosX(this.contentOffsetX - this.scrollX);
            this.host.setPosY(this.contentOffsetY - this.scrollY);
        }

        this.requestRepaint();
        // Clearing dirty after requestRepaint keeps the buffered paintOverlay from treating this
        // immediate paint as a scroll shift; refresh at the end marks it dirty again.
        this.dirty = false;
        display.repaintNow();
        this.vAnimating = xChanged;
        this.hAnimating = yChanged;
        this.refresh();
    }

    /**
     * Relative scroll that reads the current offsets under the lock; the result is clamped by
     * setScroll.
     */
    public final void scrollBy(int x, int y) {
        this.setScroll(this.getScrollX() + x, this.getScrollY() + y);
    }

    /**
     * Pages down by the inner height minus one step, so one step of content stays visible; for
     * example inner height 100 and stepY 10 give a 90-pixel jump, either at once or animated by a
     * timer task.
     */
    private void startAutoScroll() {
        if (UiSettings.textPaging) {
            if (!UiSettings.animateTextPaging) {
                this.scrollBy(0, this.getInnerHeight() - this.stepY);
            } else {
                // Any running paging task is cancelled first so two tasks never drive the same
                // pane.
                this.stopAutoScroll();
                this.autoScrollPos = 0;
                this.scrollTask = this.createScrollTask(true);
                int sleep = UiSettings.textPagingSleep;
                // Timer.schedule rejects a period that is not positive, so the sleep is raised to
                // at least 1 ms.
                if (sleep < 1) {
                    sleep = 1;
                }

                GameScreen.instance.timer.schedule(this.scrollTask, 0L, sleep);
            }
        }
    }

    /**
     * Raises autoScrolling before the task exists; paintForeground checks that flag and keeps the
     * moved look while paging runs.
     */
    private TimerTask createScrollTask(boolean down) {
        this.autoScrolling = true;
        TimerTask newTask = new SlideTask(this, down);
        return newTask;
    }

    /**
     * Has an effect only when animated paging is enabled; otherwise no task was scheduled.
     */
    private void stopAutoScroll() {
        if (UiSettings.animateTextPaging) {
            if (this.scrollTask != null) {
                this.scrollTask.cancel();
                this.scrollTask = null;
            }

            this.autoScrolling = false;
        }
    }

    /**
     * Each line scroll moves stepY times scrollSpeed pixels, for example 10 * 3 = 30.
     */
    private void scrollUp() {
        this.scrollBy(0, -this.stepY * this.scrollSpeed);
    }

    private void scrollDown() {
        this.scrollBy(0, this.stepY * this.scrollSpeed);
    }

    private void scrollLeft() {
        this.scrollBy(-this.stepX * this.scrollSpeed, 0);
    }

    private void scrollRight() {
        this.scrollBy(this.stepX * this.scrollSpeed, 0);
    }

    /**
     * Any key stops animated paging first, so user input always interrupts it.
     */
    public final void handleKey(int keyCode) {
        this.stopAutoScroll();
        if (AppConfig.useBbKeyCodes) {
            if (keyCode == UiSettings.spaceKeyCode) {
                // At the bottom, paging hands focus onward through the parent instead of
                // scrolling.
                if (this.isAtEnd()) {
                    this.parent.moveFocus(true);
                } else {
                    this.startAutoScroll();
                }

                display.repaintNow();
                return;
            }

            if (keyCode == 116 // t
                    || keyCode == 84 // T
                    || keyCode == 40 // (
                    || keyCode == 50) { // 2
                this.setScroll(this.getScrollX(), 0);
                return;
            }
        }

        // Non-special keys go through the display's game-action mapping, and a repaint follows the
        // switch.
        int gameAction = display.getGameAction(keyCode);
        switch (gameAction) {
            case Canvas.DOWN:
                // isAtEnd is also true when there is no vertical bar (max scroll 0), so DOWN then
                // moves focus at once.
                if (this.isAtEnd()) {
                    this.parent.moveFocus(true);
                } else {
                    this.scrollDown();
                }
                break;
            case Canvas.FIRE:
                Widget.sendCommand(AppUtil.infoCommand);
                break;
            case Canvas.LEFT:
                // With paging on, LEFT pages up, the mirror of startAutoScroll with the direction
                // flag false.
                if (!AppConfig.useBbKeyCodes && this.hasVBar && UiSettings.textPaging) {
                    // page up
                    if (!UiSettings.animateTextPaging) {
                        this.scrollBy(0, -(this.getInnerHeight() - this.stepY));
                    } else {
                        this.stopAutoScroll();
                        this.autoScrollPos = 0;
                        this.scrollTask = this.createScrollTask(false);
                        int sleep = UiSettings.textPagingSleep;
                        if (sleep < 1) {
                            sleep = 1;
                        }

                        GameScreen.instance.timer.schedule(this.scrollTask, 0L, sleep);
                    }
                } else if (this.modeX == 0 && this.initialized && !AppConfig.useBbKeyCodes) {
                    Widget.sendCommand(AppUtil.backCommand);
                } else {
                    this.scrollLeft();
                }
                break;
            case Canvas.RIGHT:
                // RIGHT at the end also passes focus on; otherwise it pages down, or scrolls right
                // when paging is off.
                if (this.isAtEnd()) {
                    this.parent.moveFocus(true);
                } else if (!AppConfig.useBbKeyCodes && this.hasVBar && UiSettings.textPaging) {
                    this.startAutoScroll();
                } else {
                    this.scrollRight();
                }
                break;
            case Canvas.UP:
                this.scrollUp();
                break;
        }

        display.repaintNow();
    }

    /**
     * Pointer input is handled only when some bar space is reserved. Hit tests use the track
     * geometry cached by the last paintForeground.
     */
    public final void onPointerPressed(int xValue, int yValue) {
        if (this.hasHBar || this.hasVBar) {
            int offsetX = this.getAbsoluteX();
            int offsetY = this.getAbsoluteY();
            if (this.containsPoint(xValue, yValue)) {
                // Pressing inside the pane moves focus to the hosted widget.
                if (this.focused2 != this.host) {
                    this.setFocus(this.host);
                }

                if (this.hasHBar && xValue >= this.trackStartX && xValue <= this.trackEndX && yValue >= this.hTrackTop && yValue <= this.trackY) {
                    // A press on the track before the thumb scrolls one step left, a press after
                    // it one step right, and a press on the thumb starts a drag.
                    if (xValue < this.thumbStartX) {
                        this.scrollLeft();
                        display.repaintNow();
                    } else if (xValue >= this.thumbStartX && xValue <= this.thumbEndX) {
                        this.hDragging = true;
                        this.hThumbOffset = xValue - this.thumbStartX;
                    } else if (xValue > this.thumbEndX) {
                        this.scrollRight();
                        display.repaintNow();
                    }
                }

                if (this.hasVBar && xValue >= this.vTrackLeft && xValue <= this.vTrackX && yValue >= this.vTrackTop && yValue <= this.vTrackBottom) {
                    if (yValue < this.vThumbStart) {
                        this.scrollUp();
                        display.repaintNow();
                    } else if (yValue >= this.vThumbStart && yValue <= this.vThumbEnd) {
                        this.vDragging = true;
                        this.vThumbOffset = yValue - this.vThumbStart;
                    } else if (yValue > this.vThumbEnd) {
                        this.scrollDown();
                        display.repaintNow();
                    }
                }

                // The content area stops short of the bars, so a press on a bar does not also
                // start a content drag.
                int hMin = offsetY;
                int hMax = offsetY + this.height - this.getHBarSize() - this.vSkinCurrent.edgeHeight;
                int vMin = offsetX;
                int vMax = offsetX + this.width - this.getVBarSize() - this.hSkinCurrent.edgeHeight;
                if (xValue >= vMin && xValue <= vMax && yValue >= hMin && yValue <= hMax) {
                    this.contentDragging = true;
                    this.dragStartX = xValue;
                    this.dragStartY = yValue;
                }
            }
        }
    }

    /**
     * Ends every kind of drag, then refreshes so the thumbs can return to their idle images.
     */
    public final void onPointerReleased(int xValue, int yValue) {
        this.contentDragging = this.vDragging = this.hDragging = false;
        this.refresh();
        display.repaintNow();
    }

    /*
     * hDragging ? trackStartX and trackWidth must represent the horizontal
     * scrollbar values
     */
    public final void onPointerDragged(int xValue, int yValue) {
        if (this.hDragging || this.vDragging || this.contentDragging) {
            if (this.hDragging) {
                // Inverts the thumb mapping from paintForeground: for example, with track width 80
                // and range 184, a thumb start 20 pixels into the track gives 20 * 184 / 80 = 46.
                int newX = (xValue - this.hThumbOffset - this.trackStartX) * this.scrollRangeX / this.trackWidth;
                int scrollYCopy = this.getScrollY();
                // Changes of half a step or less are ignored to limit repaints; with stepX 10 the
                // threshold is 5 pixels.
                if (Math.abs(this.getScrollX() - newX) > this.stepX / 2) {
                    this.setScroll(newX, scrollYCopy);
                    display.repaintNow();
                }
            } else if (this.vDragging) {
                int scrollXCopy = this.getScrollX();
                int newY = (yValue - this.vThumbOffset - this.vTrackTop) * this.scrollRangeY / this.vTrackHeight;
                if (Math.abs(this.getScrollY() - newY) > this.stepY / 2) {
                    this.setScroll(scrollXCopy, newY);
                    display.repaintNow();
                }
            } else if (this.contentDragging) {
                // The difference is anchor minus pointer, so moving the pointer up scrolls the
                // content down like a touch drag.
                int diffX = this.dragStartX - xValue;
                int diffY = this.dragStartY - yValue;
                if (Math.abs(diffX) > this.stepX / 2 || Math.abs(diffY) > this.stepY / 2) {
                    this.scrollBy(diffX, diffY);
                    // The anchor moves only after a scroll is applied, so small movements add up
                    // until they pass the threshold.
                    this.dragStartX = xValue;
                    this.dragStartY = yValue;
                }
            }
        }
    }

    /**
     * Draws nothing itself; the host is drawn through paintOverlay and the bars in
     * paintForeground.
     */
    public final void paintContent(Graphics g, boolean focus) {
        this.requestRepaint();
    }

    /**
     * Draws each needed bar as fill tiles before the thumb, thumb tiles, and fill tiles after it,
     * clipped to the track, then the end images outside that clip. The computed geometry is stored
     * in fields for the pointer handlers.
     */
    public final void paintForeground(Graphics graphics, boolean dirty2) {
        super.paintForeground(graphics, dirty2);
        if (this.needsHBar || this.needsVBar) {
            int scrollXCopy;
            int scrollYCopy;
            // The offsets are copied under the lock so both bars use one consistent snapshot while
            // a timer thread scrolls.
            synchronized (this.lock) {
                scrollXCopy = this.scrollX;
                scrollYCopy = this.scrollY;
            }

            int offsetX = this.getAbsoluteX();
            int offsetY = this.getAbsoluteY();
            int thumbEnd;
            int thumbStart;
            if (this.needsHBar) {
                this.trackStartX = offsetX + this.hSkinCurrent.edgeWidth;
                this.trackEndX = offsetX + this.width - this.getVBarSize() - this.hSkinCurrent.edgeHeight;
                this.trackY = offsetY + this.getHeight2();
                this.hTrackTop = this.trackY - this.hSkinCurrent.tileSize
                ;
                this.trackWidth = this.trackEndX - this.trackStartX - this.hSkinCurrent.tileSizeCopy;
                // The range covers the max scroll plus the visible width, so the thumb length
                // reflects the visible share. For example, width 100, tileSize 8, max 92 and track
                // width 80 give range 184; at scrollX 46 the thumb starts 46 * 80 / 184 = 20 and
                // ends 138 * 80 / 184 = 60 into the track, plus tileSizeCopy.
                this.scrollRangeX = this.getMaxScrollX() + this.width - this.vSkinCurrent.tileSize;
                this.thumbStartX = this.trackStartX + scrollXCopy * this.trackWidth / this.scrollRangeX;
                this.thumbEndX = this.trackStartX + (scrollXCopy + this.width - this.hSkinCurrent.tileSize) * this.trackWidth / this.scrollRangeX + this.hSkinCurrent.tileSizeCopy;
                boolean hasScroll = this.getMaxScrollX() != 0;
                // When nothing can scroll, the thumb collapses to the track end, so the whole
                // track is drawn as fill and no caps are drawn.
                if (!hasScroll) {
                    this.thumbEndX = this.thumbStartX = this.trackEndX;
                }

                this.setClipToBounds(graphics);
                graphics.clipRect(this.trackStartX, this.trackY - this.hSkinCurrent.tileSize
                        , this.trackEndX - this.trackStartX, this.hSkinCurrent.tileSize);

                for (thumbStart = this.trackStartX; thumbStart < this.thumbStartX; thumbStart += this.hSkinCurrent.fillImage.getWidth()) {
                    graphics.drawImage(this.hSkinCurrent.fillImage, thumbStart, this.trackY, Graphics.LEFT
                            | Graphics.BOTTOM);
                }

                // A horizontal move in progress (vAnimating) switches the thumb to the skin's
                // alternate images.
                Image thumbImage = this.vAnimating ? this.hSkinCurrent.cornerImage
                        : this.hSkinCurrent.topEdgeImage;
                thumbEnd = this.thumbEndX;

                for (int i = this.thumbStartX; i < thumbEnd; i += thumbImage.getWidth()) {
                    graphics.drawImage(thumbImage, i, this.trackY, Graphics.LEFT
                            | Graphics.BOTTOM);
                }

                thumbStart = thumbEnd;

                for (thumbEnd = this.trackEndX; thumbStart < thumbEnd; thumbStart += this.hSkinCurrent.fillImage
                        .getWidth()) {
                    graphics.drawImage(this.hSkinCurrent.fillImage, thumbStart, this.trackY, Graphics.LEFT
                            | Graphics.BOTTOM);
                }

                if (hasScroll) {
                    graphics.drawImage(this.vAnimating ? this.hSkinCurrent.bottomEdgeImage
                                    : this.hSkinCurrent.leftEdgeImage,
                            this.thumbStartX + this.hSkinCurrent.cornerWidth, this.trackY, Graphics.RIGHT
                                    | Graphics.BOTTOM);
                    graphics.drawImage(
                            this.vAnimating ? this.hSkinCurrent.shadowImage
                                    : this.hSkinCurrent.rightEdgeImage,
                            this.thumbEndX - this.hSkinCurrent.cornerHeight, this.trackY, Graphics.LEFT
                                    | Graphics.BOTTOM);
                }

                // The clip goes back to the pane bounds so the end images can be drawn outside the
                // track.
                this.setClipToBounds(graphics);
                if (BorderImages.getShadowA(this.hSkinCurrent) != null) {
                    graphics.drawImage(BorderImages.getShadowA(this.hSkinCurrent), this.trackStartX, this.trackY,
                            Graphics.RIGHT | Graphics.BOTTOM);
                }

                if (BorderImages.getShadowB(this.hSkinCurrent) != null) {
                    graphics.drawImage(BorderImages.getShadowB(this.hSkinCurrent), this.trackEndX, this.trackY,
                            Graphics.LEFT | Graphics.BOTTOM);
                }
            }

            if (this.needsVBar) {
                this.vTrackTop = offsetY + this.vSkinCurrent.edgeWidth;
                this.vTrackBottom = offsetY + this.height - this.getHBarSize() - this.vSkinCurrent.edgeHeight;
                this.vTrackX = offsetX + this.getWidth2();
                this.vTrackLeft = this.vTrackX - this.vSkinCurrent.tileSize
                ;
                this.vTrackHeight = this.vTrackBottom - this.vTrackTop - this.vSkinCurrent.tileSizeCopy;
                // Same scheme as the horizontal bar, with heights in place of widths and the
                // horizontal skin's tileSize taken off the visible height.
                this.scrollRangeY = this.getMaxScrollY() + this.height - this.hSkinCurrent.tileSize;
                this.vThumbStart = this.vTrackTop + scrollYCopy * this.vTrackHeight / this.scrollRangeY;
                this.vThumbEnd = this.vTrackTop + (scrollYCopy + this.height - this.hSkinCurrent.tileSize) * this.vTrackHeight / this.scrollRangeY + this.vSkinCurrent.tileSizeCopy;
                boolean hasScroll2 = this.getMaxScrollY() != 0;
                if (!hasScroll2) {
                    this.vThumbEnd = this.vThumbStart = this.vTrackBottom;
                }

                this.setClipToBounds(graphics);
                graphics.clipRect(this.vTrackX - this.vSkinCurrent.tileSize, this.vTrackTop
                        , this.vSkinCurrent.tileSize, this.vTrackBottom - this.vTrackTop);
                thumbEnd = this.vTrackTop;

                for (thumbStart = this.vThumbStart; thumbEnd < thumbStart; thumbEnd += this.vSkinCurrent.fillImage
                        .getHeight()) {
                    graphics.drawImage(this.vSkinCurrent.fillImage, this.vTrackX, thumbEnd, Graphics.RIGHT
                            | Graphics.TOP);
                }

                Image thumbImage2 = this.hAnimating ? this.vSkinCurrent.cornerImage : this.vSkinCurrent.topEdgeImage;
                thumbEnd = this.vThumbEnd;

                for (int i = thumbStart; i < thumbEnd; i += thumbImage2.getHeight()) {
                    graphics.drawImage(thumbImage2, this.vTrackX, i, Graphics.RIGHT
                            | Graphics.TOP);
                }

                thumbStart = thumbEnd;

                for (thumbEnd = this.vTrackBottom; thumbStart < thumbEnd; thumbStart += this.vSkinCurrent.fillImage
                        .getHeight()) {
                    graphics.drawImage(this.vSkinCurrent.fillImage, this.vTrackX, thumbStart, Graphics.RIGHT
                            | Graphics.TOP);
                }

                if (hasScroll2) {
                    graphics.drawImage(this.hAnimating ? this.vSkinCurrent.bottomEdgeImage
                                    : this.vSkinCurrent.leftEdgeImage,
                            this.vTrackX, this.vThumbStart + this.vSkinCurrent.cornerWidth,
                            Graphics.RIGHT | Graphics.BOTTOM);
                    graphics.drawImage(
                            this.hAnimating ? this.vSkinCurrent.shadowImage
                                    : this.vSkinCurrent.rightEdgeImage,
                            this.vTrackX, this.vThumbEnd - this.vSkinCurrent.cornerHeight
                            , Graphics.RIGHT | Graphics.TOP);
                }

                this.setClipToBounds(graphics);
                if (BorderImages.getShadowA(this.vSkinCurrent) != null) {
                    graphics.drawImage(BorderImages.getShadowA(this.vSkinCurrent), this.vTrackX, this.vTrackTop
                            , Graphics.RIGHT | Graphics.BOTTOM);
                }

                if (BorderImages.getShadowB(this.vSkinCurrent) != null) {
                    graphics.drawImage(BorderImages.getShadowB(this.vSkinCurrent), this.vTrackX, this.vTrackBottom
                            , Graphics.RIGHT | Graphics.TOP);
                }
            }

            // Once no auto-scroll is running and the axis that moved is not being dragged, the
            // moved flags are cleared and one more repaint and tick are requested so the thumbs go
            // back to their idle images.
            if (!this.autoScrolling && (this.vAnimating && !this.hDragging || this.hAnimating && !this.vDragging)) {
                this.vAnimating = this.hAnimating = false;
                this.requestRepaint();
                GameScreen.instance.runTick();
            }
        }
    }

    /**
     * Invalidate: when buffering, marks this container dirty and requests a
     * repaint, otherwise refreshes as usual
     */
    public final void refresh() {
        if (this.canUseBuffer()) {
            this.dirty = true;
            this.requestRepaint();
        } else {
            super.refresh();
        }
    }

    /**
     * Buffering needs the setting enabled, a host whose focus is not locked, and bufferEnabled.
     */
    private boolean canUseBuffer() {
        return UiSettings.doubleBufferedScrolling && !this.host.isFocusLocked() && this.bufferEnabled;
    }

    /**
     * The offscreen path is used only when buffering is allowed and the display does not
     * double-buffer itself; otherwise painting is left to the superclass.
     */
    protected final boolean paintOverlay(Graphics parentG, boolean force) {
        if (this.canUseBuffer() && !display.isDoubleBuffered()) {
            // A missing buffer or a change of inner size creates a new image and refreshes the
            // host, which forces a full repaint below.
            if (this.buffer == null || this.buffer.getWidth() != this.getInnerWidth() || this.buffer.getHeight() != this.getInnerHeight()) {
                // just in case getInnerWidth() = -4, for example
                this.buffer = Image.createImage(
                        Math.max(1, this.getInnerWidth()),
                        Math.max(1, this.getInnerHeight()));
                this.host.refresh();
            }

            synchronized (this.lock) {
                this.buffering = true;
                // A dirty host is repainted in full into the buffer over the background colour,
                // and the scroll at that moment is recorded.
                if (this.host.isDirty()) {
                    this.clipLeft = this.clipTop = 0;
                    this.clipRight = this.getWidth2();
                    this.clipBottom = this.getHeight2();
                    Graphics bufferG = this.buffer.getGraphics();
                    this.setClipToBounds(bufferG);
                    bufferG.setColor(this.getBackground());
                    bufferG.fillRect(0, 0, this.clipRight, this.clipBottom);
                    this.lastPaintX = this.scrollX;
                    this.lastPaintY = this.scrollY;
                    super.paintOverlay(bufferG, force);
                } else if (this.dirty) {
                    int deltaX = this.scrollX - this.lastPaintX;
                    int deltaY = this.scrollY - this.lastPaintY;
                    if (deltaX != 0 || deltaY != 0) {
                        int bufferWidth = this.buffer.getWidth();
                        int bufferHeight = this.buffer.getHeight();
                        Graphics buffG = this.buffer.getGraphics();
                        buffG.setClip(0, 0, bufferWidth, bufferHeight);
                        buffG.copyArea(0, 0, bufferWidth, bufferHeight, -deltaX, -deltaY, Graphics.LEFT
                                | Graphics.TOP);
                        this.lastPaintX = this.scrollX;
                        this.lastPaintY = this.scrollY;
                        this.host.refresh();
                        // repaint the strips uncovered by the shift
                        this.fillRegion(buffG, force, 0, 0, bufferWidth - deltaX, -deltaY);
                        this.fillRegion(buffG, force, bufferWidth - deltaX, 0, bufferWidth, bufferHeight - deltaY);
                        this.fillRegion(buffG, force, -deltaX, bufferHeight - deltaY, bufferWidth, bufferHeight);
                        this.fillRegion(buffG, force, 0, -deltaY, -deltaX, bufferHeight);
                    }
                }

                this.buffering = false;
            }

            // draw the buffer image onto the parent's graphics
            this.setClipToBounds(parentG);
            parentG.drawImage(this.buffer, this.getAbsoluteX() + this.marginLeft, this.getAbsoluteY()
                    + this.marginTop, Graphics.LEFT | Graphics.TOP);
            return true;
        } else {
            return super.paintOverlay(parentG, force);
        }
    }

    /**
     * Empty or inverted rectangles are skipped. Otherwise the region becomes the clip reported by
     * the edge getters, is cleared to the background and has the children painted into it.
     */
    private void fillRegion(Graphics bufferG, boolean force, int left, int top, int right, int bottom) {
        if (right > left && bottom > top) {
            this.clipLeft = left;
            this.clipTop = top;
            this.clipRight = right;
            this.clipBottom = bottom;
            this.setClipToBounds(bufferG);
            bufferG.setColor(this.getBackground());
            bufferG.fillRect(left, top, right - left, bottom - top);
            super.paintOverlay(bufferG, force);
        }
    }

    /**
     * While buffering, the pane reports origin 0 so children draw at buffer coordinates and not at
     * screen coordinates.
     */
    public final int getAbsoluteX() {
        return this.buffering ? 0 : super.getAbsoluteX();
    }

    public final int getAbsoluteY() {
        return this.buffering ? 0 : super.getAbsoluteY();
    }

    /**
     * While buffering, the edges come from the clip rectangle set by paintOverlay or fillRegion,
     * adjusted by margins and padding, which limits the children to that region.
     */
    protected final int getLeftEdge() {
        return this.buffering ? this.clipLeft - this.marginLeft : super.getLeftEdge();
    }

    protected final int getTopEdge() {
        return this.buffering ? this.clipTop - this.marginTop : super.getTopEdge();
    }

    protected final int getRightEdge() {
        return this.buffering ? this.clipRight + this.paddingLeft : super.getRightEdge();
    }

    protected final int getBottomEdge() {
        return this.buffering ? this.clipBottom + this.paddingTop : super.getBottomEdge();
    }

    public final boolean isAtStart() {
        return this.scrollY <= 0;
    }

    /**
     * Compares with the clamped maximum, so a pane without a vertical bar counts as both at start
     * and at end.
     */
    public final boolean isAtEnd() {
        return this.scrollY >= this.getMaxScrollY();
    }

    /**
     * Static helpers that read or change a pane's auto-scroll state from outside the instance.
     */
    static int getAutoScrollSpeed(ScrollPane pane) {
        return pane.autoScrollSpeed;
    }

    static void stopScrollTask(ScrollPane pane) {
        pane.stopAutoScroll();
    }

    static int setAutoScrollSpeed(ScrollPane pane, int value) {
        return pane.autoScrollSpeed = value;
    }

    /**
     * Returns the next per-tick distance for animated paging, easing around the midpoint
     * (innerHeight - stepY) / 2. Below the midpoint the speed grows by step, past it the speed
     * shrinks to no less than 0, and the tick that would cross it jumps autoScrollPos to the
     * mirrored point. For example, inner height 100 and stepY 10 put the midpoint at 45; with pos
     * 40, speed 4 and step 1, remaining is 5, pos becomes 50 and 14 is returned.
     */
    static int advanceAutoScroll(ScrollPane pane) {
        // textPagingMultiplier below 1 is raised to 1 so the speed always changes.
        int step = UiSettings.textPagingMultiplier;
        if (step < 1) {
            step = 1;
        }

        // autoScrollPos itself changes here only in the crossing branch; in the other branches it
        // keeps whatever was last stored through setAutoScrollPos.
        if (pane.autoScrollPos + pane.autoScrollSpeed + step < (pane.getInnerHeight() - pane.stepY) / 2) {
            pane.autoScrollSpeed += step;
        } else if (pane.autoScrollPos > (pane.getInnerHeight() - pane.stepY) / 2) {
            pane.autoScrollSpeed -= step;
            if (pane.autoScrollSpeed < 0) {
                pane.autoScrollSpeed = 0;
            }
        } else {
            int remaining = (pane.getInnerHeight() - pane.stepY) / 2 - pane.autoScrollPos;
            pane.autoScrollPos += remaining * 2;
            return remaining * 2 + pane.autoScrollSpeed;
        }

        return pane.autoScrollSpeed;
    }

    static int setAutoScrollPos(ScrollPane pane, int value) {
        return pane.autoScrollPos = value;
    }

    static int getAutoScrollPos(ScrollPane pane) {
        return pane.autoScrollPos;
    }

    static Widget getHost(ScrollPane pane) {
        return pane.host;
    }
}
