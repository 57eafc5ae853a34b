/*
 * Scrollable strip of images laid side by side (orientation 0) or stacked (VERTICAL), with
 * optional head and tail images at the edges and optional arrow thumbs at each end. Keys, thumb
 * taps and drags change the target position scrollPosX/Y, which a release clamps between minScroll
 * and 0. startScrollX/Y then schedule a task chosen by direction, and the static offset accessors
 * at the bottom let such tasks read and change the painted offsetX/Y. paintForeground records the
 * thumb rectangles that onPointerPressed tests, so hit testing uses the layout from the last
 * paint.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ScrollPanel
        extends Widget {
    /**
     * Content images drawn in order along the scroll axis; their summed width or height sets the
     * scroll range.
     */
    private Image[] images;
    private Image headImage;
    private Image tailImage;
    /**
     * Offset actually added to the content origin when painting; it differs from scrollPosX while
     * a scroll task is pending.
     */
    private int offsetX;
    private int offsetY;
    /**
     * Target scroll position along x: 0 at the start, negative as content moves left.
     */
    private int scrollPosX;
    private int scrollPosY;
    /**
     * Most negative allowed position, inner width minus total image width; positive when the
     * images are narrower than the view, in which case a release clamps the target to this value.
     */
    private int minScrollX;
    private int minScrollY;
    /**
     * Distance moved per key press or thumb tap, and the grid size for snapping on release; it
     * must be nonzero when snapping is enabled because it is a divisor there.
     */
    private int snapStep;
    /**
     * Recomputed from the distance to travel when a scroll starts; tasks read it through
     * getAnimSteps.
     */
    private int animSteps;
    /**
     * Scroll animation task; a new one is made each time because a cancelled TimerTask cannot be
     * scheduled again.
     */
    private TimerTask scrollTask;
    /**
     * One-shot repaint task scheduled from paintForeground while a pressed flag is set.
     */
    private TimerTask handleTask;
    /**
     * Set once setThumbLayout has run; until then no thumbs are painted or hit-tested.
     */
    private boolean layoutSet;
    /**
     * Thumb extent across the scroll axis; along the axis the thumb is half this long.
     */
    private int thumbSize;
    /**
     * Distance of the start thumb from the panel's start edge along the axis.
     */
    private int thumbOffset;
    /**
     * Distance of the end thumb's anchor from the panel's far edge along the axis.
     */
    private int thumbInset;
    /**
     * Offset of both thumbs across the scroll axis.
     */
    private int thumbMargin;
    /**
     * Frame indices for normal, pressed and disabled thumbs; -1 means a widget color is used
     * instead.
     */
    private int normalFrameIndex = -1;
    private int pressedFrameIndex = -1;
    private int disabledFrameIndex = -1;
    private int orientation;
    public static int scrollCount = 0;
    private static int VERTICAL = 1;
    /**
     * Set by a press inside the panel that missed both thumbs; only then do drags move the content
     * and releases snap.
     */
    private boolean dragging;
    private int dragStartX;
    private int dragStartY;
    private boolean snapEnabled = false;
    /**
     * Per-direction pressed flags set by input and read in paintForeground; the static setters
     * below let other classes change them.
     */
    private boolean leftPressed = false;
    private boolean rightPressed = false;
    private boolean downPressed = false;
    private boolean upPressed = false;
    /**
     * Start thumb rectangle from the last paint, measured from its top-left corner.
     */
    private int handleX;
    private int handleY;
    private int handleW;
    private int handleH;
    /**
     * End thumb anchor from the last paint: its right edge when horizontal, its bottom edge when
     * vertical, with the size extending back from there.
     */
    private int endHandleX;
    private int endHandleY;
    private int endHandleW;
    private int endHandleH;

    /**
     * Builds a panel without head or tail images.
     */
    public ScrollPanel(int x, int y, int width, int height, Image[] images, int snapStep, int orientation) {
        this(x, y, width, height, images, null, null, snapStep, orientation);
    }

    public ScrollPanel(int x, int y, int width, int height, Image[] images, Image headImage, Image image, int snapStep, int orientation) {
        super(x, y, width, height);
        this.images = images;
        this.headImage = headImage;
        this.tailImage = image;
        this.snapStep = snapStep;
        this.orientation = orientation;
        this.clickable = true;
        this.focused = true;
        this.passKeys = true;
        // Sets a border from the head image before computeScrollLimits runs, so the limits are
        // computed with it in place: the width as left border when horizontal, the height passed
        // to setBorderRight when vertical.
        if (orientation == 0) {
            if (headImage != null) {
                setBorderLeft(headImage.getWidth());
            }
        } else if (orientation == VERTICAL) {
            if (headImage != null) {
                setBorderRight(headImage.getHeight());
            }
        }
        computeScrollLimits();
    }

    /**
     * Sums image sizes along the axis and subtracts the sum from the inner size: a 100-pixel inner
     * width with three 60-pixel images gives 100 - 180 = -80. The limit changes only when this is
     * called.
     */
    public final void computeScrollLimits() {
        if (orientation == 0) {
            int i = 0;
            for (int index = 0; index < this.images.length; index++) {
                i += this.images[index].getWidth();
            }
            this.minScrollX = (this.getInnerWidth() - i);
        } else if (orientation == VERTICAL) {
            int i = 0;
            for (int index = 0; index < this.images.length; index++) {
                i += this.images[index].getHeight();
            }
            this.minScrollY = (this.getInnerHeight() - i);
        }
    }


    /**
     * Cancels and drops both tasks without touching offset or target, so the panel halts wherever
     * the animation had reached.
     */
    public final void stopScrolling() {
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
        }
        if (handleTask != null) {
            handleTask.cancel();
            handleTask = null;
        }
    }

    /**
     * Enables thumbs; all four values are pixels added to the panel's absolute position when
     * painting.
     */
    public final void setThumbLayout(int size, int offset, int inset, int margin) {
        this.layoutSet = true;
        this.thumbSize = size;
        this.thumbOffset = offset;
        this.thumbInset = inset;
        this.thumbMargin = margin;
    }

    public final void resetFrames(int normalIndex, int pressedIndex, int disabledIndex) {
        this.normalFrameIndex = 0;
        this.pressedFrameIndex = -1;
        this.disabledFrameIndex = -1;
    }

    /**
     * Moves the target one snapStep toward 0, or less when closer: from -25 with a step of 20 it
     * goes to -5, then 0. At 0 it only repaints. Synchronized on the panel because both key and
     * pointer handlers call it.
     */
    private synchronized void animateToStartX() {
        if (this.scrollPosX < 0) {
            int min = Math.min(this.snapStep, -this.scrollPosX);
            this.scrollPosX += min;
            this.startScrollX();
        }
        this.refresh();
        this.display.repaint();
    }

    /**
     * Moves the target one snapStep toward minScrollX without passing it: from -70 with a minimum
     * of -80 and a step of 20 it stops at -80.
     */
    private synchronized void animateToEndX() {
        if (this.scrollPosX > this.minScrollX) {
            int min = Math.min(this.snapStep, this.scrollPosX - this.minScrollX);
            this.scrollPosX -= min;
            this.startScrollX();
        }
        this.refresh();
        this.display.repaint();
    }

    /**
     * Vertical counterpart of animateToStartX: steps scrollPosY toward 0.
     */
    private synchronized void animateToStartY() {
        if (this.scrollPosY < 0) {
            this.scrollPosY += Math.min(this.snapStep, -this.scrollPosY);
            this.startScrollY();
        }
        this.refresh();
        this.display.repaint();
    }

    /**
     * Vertical counterpart of animateToEndX, stepping scrollPosY toward minScrollY.
     */
    private synchronized void animateToEndY() {
        if (this.scrollPosY > this.minScrollY) {
            this.scrollPosY -= Math.min(this.snapStep, this.scrollPosY - this.minScrollY);
            this.startScrollY();
        }
        this.refresh();
        this.display.repaint();
    }

    /**
     * UP and LEFT step toward the start, DOWN and RIGHT toward the end; the pressed flag is set
     * and a repaint requested first so the thumb shows pressed. Other game actions are ignored.
     */
    public final void handleKey(int keyCode) {
        int gameAction;
        switch (gameAction = this.display.getGameAction(keyCode)) {
            case Canvas.UP: {
                this.upPressed = true;
                this.requestRepaint();
                this.display.repaint();
                this.animateToStartY();
                return;
            }
            case Canvas.LEFT: {
                this.leftPressed = true;
                this.requestRepaint();
                this.display.repaint();
                this.animateToStartX();
                return;
            }
            case Canvas.RIGHT: {
                this.rightPressed = true;
                this.requestRepaint();
                this.display.repaint();
                this.animateToEndX();
                return;
            }
            case Canvas.DOWN: {
                this.downPressed = true;
                this.requestRepaint();
                this.display.repaint();
                this.animateToEndY();
                break;
            }
        }
    }

    /**
     * A press inside a thumb steps the scroll at once and starts no drag; any other press inside
     * the panel records the drag origin. Before the first paint all thumb rectangles are zero.
     */
    public final void onPointerPressed(int x, int y) {
        if (this.containsPoint(x, y)) {
            if (this.layoutSet) {
                if (orientation == 0) {
                    if (x >= this.handleX && y >= this.handleY && x <= this.handleX + this.handleW && y <= this.handleY + this.handleH) {
                        this.animateToStartX();
                        return;
                    }
                    // The end thumb is anchored at its right edge, so x is tested leftward from
                    // endHandleX.
                    if (x <= this.endHandleX && y >= this.endHandleY && x >= this.endHandleX - this.endHandleW && y <= this.endHandleY + this.endHandleH) {
                        this.animateToEndX();
                        return;
                    }
                } else {
                    if (x >= this.handleX && y >= this.handleY && x <= this.handleX + this.handleW && y <= this.handleY + this.handleH) {
                        this.animateToStartY();
                        return;
                    }
                    // The vertical end thumb is anchored at its bottom edge, so y is tested upward
                    // from endHandleY.
                    if (x >= this.endHandleX && y <= this.endHandleY && x <= this.endHandleX + this.endHandleW && y >= this.endHandleY - this.endHandleH) {
                        this.animateToEndY();
                        return;
                    }
                }
            }
            this.dragging = true;
            this.dragStartX = x;
            this.dragStartY = y;
        }
    }

    /**
     * Adds the movement since the previous event and moves the origin, so each delta counts once;
     * nothing clamps until release, so content can be dragged past either end.
     */
    public final void onPointerDragged(int x, int y) {
        if (this.containsPoint(x, y) && dragging) {
            if (orientation == 0) {
                this.scrollPosX += x - this.dragStartX;
                this.dragStartX = x;
                this.startScrollX();
            } else {
                this.scrollPosY += y - this.dragStartY;
                this.dragStartY = y;
                this.startScrollY();
            }
            this.refresh();
            this.display.repaint();
        }
    }

    /**
     * Ends a drag by optionally snapping to a multiple of snapStep, clamping into the range from
     * minScroll to 0, and animating there.
     */
    public final void onPointerReleased(int x, int y) {
        if (dragging) {
            int steps;
            int remainder;
            if (orientation == 0) {
                // Snap to the nearest multiple of the snap step.
                if (this.snapEnabled && this.scrollPosX < 0 && this.scrollPosX > this.minScrollX) {
                    // Rounds to the nearest step with ties toward 0: with a step of 20, -47 gives
                    // 2 steps and remainder 7, so -40; -55 gives remainder 15, above 10, so 3
                    // steps and -60.
                    steps = Math.abs(this.scrollPosX / this.snapStep);
                    remainder = Math.abs(this.scrollPosX % this.snapStep);
                    if (remainder > this.snapStep / 2) {
                        ++steps;
                    }

                    this.scrollPosX = -this.snapStep * steps;
                }

                // Clamping after snapping pulls a snapped value that overshot minScrollX back into
                // range.
                this.scrollPosX = Math.min(this.scrollPosX, 0);
                this.scrollPosX = Math.max(this.scrollPosX, this.minScrollX);
                // startScrollX replaces this with its own count whenever the target differs from
                // the painted offset.
                this.animSteps = 4;
                this.startScrollX();
            } else {
                if (this.snapEnabled && this.scrollPosY < 0 && this.scrollPosY > this.minScrollY) {
                    steps = Math.abs(this.scrollPosY / this.snapStep);
                    remainder = Math.abs(this.scrollPosY % this.snapStep);
                    if (remainder > this.snapStep / 2) {
                        ++steps;
                    }

                    this.scrollPosY = -this.snapStep * steps;
                }

                this.scrollPosY = Math.min(this.scrollPosY, 0);
                this.scrollPosY = Math.max(this.scrollPosY, this.minScrollY);
                this.animSteps = 4;
                this.startScrollY();
            }

            this.dragging = false;
        }
    }

    /**
     * When target and offset differ, animSteps becomes a tenth of the distance plus one (45 pixels
     * gives 5), the old task is cancelled, and a task picked by direction runs with no delay and a
     * 50 ms period.
     */
    private void startScrollX() {
        if (this.scrollPosX != this.offsetX) {
            this.animSteps = Math.abs(this.scrollPosX - this.offsetX) / 10 + 1;
            if (this.scrollTask != null) {
                this.scrollTask.cancel();
                this.scrollTask = null;
            }
            if (this.scrollPosX < this.offsetX) {
                this.scrollTask = new ScrollUpTask(this);
            } else {
                this.scrollTask = new ScrollDownTask(this);
            }
            GameScreen.instance.timer.schedule(scrollTask, 0L, 50L);
        }
    }

    /**
     * Vertical counterpart of startScrollX, choosing ScrollStepTask or ScrollTimerTask by
     * direction.
     */
    private void startScrollY() {
        if (this.scrollPosY != this.offsetY) {
            this.animSteps = Math.abs(this.scrollPosY - this.offsetY) / 10 + 1;
            if (this.scrollTask != null) {
                this.scrollTask.cancel();
                this.scrollTask = null;
            }
            if (this.scrollPosY < this.offsetY) {
                this.scrollTask = new ScrollStepTask(this);
            } else {
                this.scrollTask = new ScrollTimerTask(this);
            }
            GameScreen.instance.timer.schedule(this.scrollTask, 0L, 50L);
        }
    }

    public final void refresh() {
        super.refresh();
        this.requestRepaint();
    }

    /**
     * Draws the images from the content origin shifted by the painted offset, clipped to the inner
     * area, then resets the clip with setClipToBounds before drawing head and tail images at the
     * two ends.
     */
    protected final void paintContent(Graphics graphics, boolean active) {
        int x = this.getContentX() + this.offsetX;
        int y = this.getContentY() + this.offsetY;
        graphics.setClip(this.getContentX(), this.getContentY(), this.getInnerWidth(), this.getInnerHeight());
        if (orientation == 0) {
            for (int idx = 0; idx < this.images.length; ++idx) {
                Image image;
                graphics.drawImage(image = this.images[idx], x, y, Graphics.TOP | Graphics.LEFT);
                x += image.getWidth();
            }
            this.setClipToBounds(graphics);
            if (this.headImage != null) {
                graphics.drawImage(this.headImage, this.getAbsoluteX(), this.getAbsoluteY(), Graphics.TOP | Graphics.LEFT);
            }
            if (this.tailImage != null) {
                // The RIGHT anchor puts the tail image's right edge on the panel's right edge.
                graphics.drawImage(this.tailImage, this.getAbsoluteX() + this.getWidth2(), this.getAbsoluteY(), Graphics.TOP | Graphics.RIGHT);
            }
        } else if (this.orientation == VERTICAL) {
            for (int idx = 0; idx < this.images.length; ++idx) {
                Image image;
                graphics.drawImage(image = this.images[idx], x, y, Graphics.TOP | Graphics.LEFT);
                y += image.getHeight();
            }
            this.setClipToBounds(graphics);
            if (this.headImage != null) {
                graphics.drawImage(this.headImage, this.getAbsoluteX(), this.getAbsoluteY(), Graphics.TOP | Graphics.LEFT);
            }
            if (this.tailImage != null) {
                graphics.drawImage(this.tailImage, this.getAbsoluteX(), this.getAbsoluteY() + this.getHeight2(), Graphics.BOTTOM | Graphics.LEFT);
            }
        }
    }

    /**
     * Recomputes, draws and stores both thumb rectangles. A thumb uses the start frame when the
     * target already sits at its end, otherwise the pressed or normal frame; drawDirectionalWipe
     * gets 2 and 3 for the horizontal thumbs, 0 and 1 for the vertical ones.
     */
    protected final void paintForeground(Graphics graphics, boolean active) {
        if (this.layoutSet) {
            int frame;
            if (orientation == 0) {
                this.handleX = this.getAbsoluteX() + this.thumbOffset;
                this.handleY = this.getAbsoluteY() + this.thumbMargin;
                if (this.scrollPosX < 0) {
                    if (this.leftPressed) {
                        frame = this.pressedFrame();
                    } else {
                        frame = this.normalFrame();
                    }
                } else {
                    frame = this.startThumbFrame();
                }
                UiHelper.drawDirectionalWipe(graphics, this.handleX, this.handleY, this.thumbSize / 2, this.thumbSize, Graphics.TOP | Graphics.LEFT, 2, frame);
                this.handleW = this.thumbSize / 2;
                this.handleH = this.thumbSize;
                this.endHandleX = this.getAbsoluteX() + this.getWidth2() - this.thumbInset;
                this.endHandleY = this.getAbsoluteY() + this.thumbMargin;
                if (this.scrollPosX > this.minScrollX) {
                    if (this.rightPressed) {
                        frame = this.pressedFrame();
                    } else {
                        frame = this.normalFrame();
                    }
                } else {
                    frame = this.startThumbFrame();
                }
                UiHelper.drawDirectionalWipe(graphics, this.endHandleX, this.endHandleY, this.thumbSize / 2, this.thumbSize, Graphics.TOP | Graphics.RIGHT, 3, frame);
                this.endHandleW = this.thumbSize / 2;
                this.endHandleH = this.thumbSize;
            } else if (orientation == VERTICAL) {
                this.handleX = this.getAbsoluteX() + this.thumbMargin;
                this.handleY = this.getAbsoluteY() + this.thumbOffset;
                if (this.scrollPosY < 0) {
                    if (this.upPressed) {
                        frame = this.pressedFrame();
                    } else {
                        frame = this.normalFrame();
                    }
                } else {
                    frame = this.startThumbFrame();
                }
                UiHelper.drawDirectionalWipe(graphics, this.getAbsoluteX() + this.thumbMargin, this.getAbsoluteY() + this.thumbOffset, this.thumbSize, this.thumbSize / 2, Graphics.TOP | Graphics.LEFT, 0, frame);
                this.handleW = this.thumbSize;
                this.handleH = this.thumbSize / 2;
                this.endHandleX = this.getAbsoluteX() + this.thumbMargin;
                this.endHandleY = this.getAbsoluteY() + this.getHeight2() - this.thumbInset;
                if (this.scrollPosY > this.minScrollY) {
                    if (this.downPressed) {
                        frame = this.pressedFrame();
                    } else {
                        frame = this.normalFrame();
                    }
                } else {
                    frame = this.startThumbFrame();
                }
                UiHelper.drawDirectionalWipe(graphics, this.endHandleX, this.endHandleY, this.thumbSize, this.thumbSize / 2, Graphics.BOTTOM | Graphics.LEFT, 1, frame);
                this.endHandleW = this.thumbSize;
                this.endHandleH = this.thumbSize / 2;
            }
            // While any pressed flag stays set, each paint schedules another refresh 20 ms later.
            if (this.leftPressed || this.rightPressed || this.upPressed || this.downPressed) {
                this.handleTask = new RefreshTask(this);
                GameScreen.instance.timer.schedule(this.handleTask, 20L);
            }
        }
    }

    /**
     * Frame for a thumb that cannot scroll further: disabledFrameIndex when set, else the
     * highlight color.
     */
    private int startThumbFrame() {
        return this.disabledFrameIndex != -1 ? this.disabledFrameIndex : this.getHighlightColor();
    }

    private int normalFrame() {
        return this.normalFrameIndex != -1 ? this.normalFrameIndex : this.getForeground();
    }

    private int pressedFrame() {
        return this.pressedFrameIndex != -1 ? this.pressedFrameIndex : this.getBorderColor();
    }

    /**
     * Snapping affects only releases after a drag; key and thumb steps are never snapped.
     */
    public final void setSnapEnabled(boolean enabled) {
        this.snapEnabled = enabled;
    }

    // Static accessors for the helper task classes.
    static int getScrollPosX(ScrollPanel panel) {
        return panel.scrollPosX;
    }

    static int getOffsetX(ScrollPanel panel) {
        return panel.offsetX;
    }

    static int getAnimSteps(ScrollPanel panel) {
        return panel.animSteps;
    }

    /**
     * Like the other offset accessors, returns the new value as a compound assignment does.
     */
    static int subtractOffsetX(ScrollPanel panel, int amount) {
        return panel.offsetX -= amount;
    }

    static int setOffsetX(ScrollPanel panel, int value) {
        return panel.offsetX = value;
    }

    static int addOffsetX(ScrollPanel panel, int amount) {
        return panel.offsetX += amount;
    }

    static int getScrollPosY(ScrollPanel panel) {
        return panel.scrollPosY;
    }

    static int getOffsetY(ScrollPanel panel) {
        return panel.offsetY;
    }

    static int subtractOffsetY(ScrollPanel panel, int amount) {
        return panel.offsetY -= amount;
    }

    static int setOffsetY(ScrollPanel panel, int value) {
        return panel.offsetY = value;
    }

    static int addOffsetY(ScrollPanel panel, int amount) {
        return panel.offsetY += amount;
    }

    static boolean setLeftPressed(ScrollPanel panel, boolean pressed) {
        return panel.leftPressed = pressed;
    }

    static boolean setRightPressed(ScrollPanel panel, boolean pressed) {
        return panel.rightPressed = pressed;
    }

    static boolean setUpPressed(ScrollPanel panel, boolean pressed) {
        return panel.upPressed = pressed;
    }

    static boolean clearDownPressed(ScrollPanel panel, boolean pressed) {
        return panel.downPressed = false;
    }
}
