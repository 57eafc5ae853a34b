/*
 * Wraps one inner widget in a viewport that is at most maxHeight tall and scrolls it by moving
 * every child's posY. When the content is taller than the viewport, square is set, a bar column is
 * reserved on the right, and offset tracks the scroll position in content pixels, from 0 to length
 * minus height. Keys, presses on the bar and thumb drags all end in scrollUp or scrollDown, which
 * clamp to the ends and set a pulse flag. The next paintExtras uses that flag to draw the thumb
 * once in the accent color. At either end, devices without pointer events forward UP or DOWN to
 * the parent.
 */
package ui;

import java.util.Enumeration;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

import app.ui.Commands;
import app.ui.UiHelper;
import app.weather.AppConfig;

public final class ScrollBar extends Container {

    /**
     * Content extent in pixels, fixed at construction as the inner widget's y plus its height2.
     */
    private int length;
    /**
     * Pixels moved per scroll step; autoScroll replaces it for a single call.
     */
    private int step;
    private int offset;
    /**
     * Inner widget's starting y, restored by scrollToTop.
     */
    private int origin;

    private Widget item;

    /**
     * While true, LEFT does not send the back command.
     */
    public boolean busy = false;

    private volatile boolean grabbed;
    /**
     * Distance from the thumb top to the press point, kept so the thumb does not jump under the
     * pointer while dragging.
     */
    private int grabDelta;
    /**
     * Set whenever content moves; paintExtras then draws the thumb in the accent color for one
     * paint and clears the flag.
     */
    private volatile boolean pulse;

    /**
     * -1 means no override, so the thumb uses the text color.
     */
    private int overrideColor = -1;
    /**
     * Set only when scrolling is needed and the highlight timer is on; paintExtras uses it only
     * under those same conditions.
     */
    private RepaintThread animator;

    /**
     * Example: inner y 0, height2 500 and maxHeight 300 give length 500 and height 300 with square
     * set. Then getWidth3 200 plus scrollBarSize 6 gives a width of 206. If maxWidth is 180, the
     * width becomes 180 and the inner width is capped at 174, which leaves room for the bar.
     */
    public ScrollBar(Widget inner, int step, int maxWidth, int maxHeight) {
        this.step = step;
        this.offset = 0;
        this.item = inner;
        active = true;
        int chrome = 0;
        if (inner.getWidth3() > 0) {
            chrome = inner.getWidth3();
        }
        origin = inner.getY();
        addChild(inner);
        length = inner.getY() + inner.getHeight2();
        if (length > maxHeight) {
            square = true;
            height = maxHeight;
        } else {
            height = length;
        }
        if (square) chrome += AppConfig.scrollBarSize;
        if (chrome > maxWidth) {
            width = maxWidth;
            inner.width = Math.min(inner.width, maxWidth - (square ? AppConfig.scrollBarSize : 0));
        } else {
            width = chrome;
        }
        markDirty();
        if (square) {
            if (!AppConfig.noSwKeyRepeat) {
                // The returned instance is not stored.
                FeedbackTimer.getInstance(null);
            }
            if (!AppConfig.noHighlightTimer) {
                animator = UiHelper.currentScreen.getOverlay();
            }
        }
        setFocused(this);
    }

    public final void setPosition(int x, int y) { posX = x; posY = y; }

    /**
     * The step is swapped for the exact distance that brings start..end into view, then restored.
     * Example: offset 100, height 300, end 450 gives step 50 and scrollDown to offset 150; a range
     * that is already visible changes nothing.
     */
    public final void autoScroll(int start, int end) {
        int stored = step;
        if (start < offset) {
            step = offset - start;
            scrollUp();
        } else if (end > offset + height) {
            step = end - offset - height;
            scrollDown();
        }
        step = stored;
    }

    /**
     * Only the wrapped item is moved back to origin; other children keep their positions.
     */
    public final void scrollToTop() {
        offset = 0;
        item.posY = origin;
        invalidate();
        markDirty();
    }

    /**
     * Example: offset 50, length 500 and height 300 shift children by -150 and set offset to 200.
     */
    public final void scrollToEnd() {
        shiftItems(offset - (length - height));
        offset = length - height;
        invalidate();
        markDirty();
    }

    /**
     * If less than one step would remain above, it snaps to the top. Example: offset 100, step 60
     * leaves 40, so consumed becomes 100 and offset becomes 0. A negative autoScroll start also
     * ends at 0 this way.
     */
    private void scrollUp() {
        if (!square) return;
        if (offset > 0) {
            offset -= step;
            int consumed = step;
            if (offset < step) { consumed += offset; offset = 0; }
            shiftItems(consumed);
            invalidate();
        } else {
            if (!display.hasPointerEvents()) {
                parent.onKey(display.getKeyCode(Canvas.UP));
            }
            invalidate();
            pulse = true;
            markDirty();
        }
    }

    /**
     * If the end would be within one step, it snaps to the end. Example: length 500, height 300,
     * offset 150, step 40 gives 190 + 300 > 460, so applied becomes -50 and offset becomes 200.
     */
    private void scrollDown() {
        if (!square) return;
        if (offset + height < length) {
            offset += step;
            int applied = -step;
            if (offset + height > length - step) {
                applied += offset + height - length;
                offset = length - height;
            }
            shiftItems(applied);
            invalidate();
        } else {
            if (!display.hasPointerEvents()) {
                parent.onKey(display.getKeyCode(Canvas.DOWN));
            }
            invalidate();
            pulse = true;
            markDirty();
        }
    }

    // moves every child vertically by dy
    private void shiftItems(int dy) {
        // Positive dy moves content down, which is what scrolling up needs; the move also sets
        // pulse.
        Enumeration e = getChildren().elements();
        while (e.hasMoreElements()) {
            Widget w = ((Widget)e.nextElement());
            w.posY = w.getY() + dy;
        }
        pulse = true;
        markDirty();
    }

    /**
     * The LEFT case returns early while busy, so only that case skips the repaint request.
     */
    public final void onKey(int keyCode) {
        switch (display.getGameAction(keyCode)) {
            case Canvas.UP: scrollUp(); break;
            case Canvas.DOWN: scrollDown(); break;
            case Canvas.LEFT: if (busy) return; if (getLayer() != null) getLayer().onCommand(UiHelper.backCommand, this, getLayerIndex()); break;
            case Canvas.FIRE: if (getLayer() != null) getLayer().onCommand(Commands.goCommand, this, getLayerIndex()); break;
        }
        display.requestRepaint();
    }

    public final boolean contains(int x, int y) {
        // Edges count as inside, and each side is widened by pointerForgive.
        return !(x < getAbsoluteX() - AppConfig.pointerForgive ||
                 y < getAbsoluteY() - AppConfig.pointerForgive ||
                 x > getAbsoluteX() + width + AppConfig.pointerForgive ||
                 y > getAbsoluteY() + height + AppConfig.pointerForgive);
    }

    /**
     * Thumb geometry matches paintExtras. Example: top 0, height 300, length 500, offset 100 gives
     * barY 60 and barHeight 181. Inside the bar column, a press on the thumb starts a grab, and a
     * press above or below it scrolls one step.
     */
    public final void onPress(int x, int y) {
        if (contains(x, y)) {
            int bottom = getAbsoluteY() + height;
            int right = getAbsoluteX() + width;
            int left = right - AppConfig.scrollBarSize;
            // thumb position and size proportional to the visible part
            int barY = getAbsoluteY() + offset * height / length;
            int barHeight = height * height / length + 1;
            // Keeps the thumb one pixel inside the frame lines at the top and bottom.
            if (barY < getAbsoluteY() + 1) barY = getAbsoluteY() + 1;
            if (barY + barHeight > bottom - 1) barHeight = bottom - 1 - barY;
            if (x >= left - AppConfig.pointerForgive && x <= right + AppConfig.pointerForgive) {
                if (y >= barY && y <= barY + barHeight) {
                    grabbed = true;
                    grabDelta = y - barY;
                } else if (y < barY && y > getAbsoluteY()) {
                    scrollUp();
                    display.requestRepaint();
                } else if (y > barY + barHeight && y < bottom) {
                    scrollDown();
                    display.requestRepaint();
                }
            }
        }
    }

    public final void onRelease(int x, int y) { grabbed = false; }

    public final void onDrag(int x, int y) {
        if (grabbed) {
            // Maps the thumb top back to a content offset. Example: the thumb top 90 pixels below
            // the top with length 500 and height 300 gives target 150, and autoScroll then shows
            // 150..450.
            int target = (y - grabDelta - getAbsoluteY()) * length / height;
            autoScroll(target, target + height);
            markDirty();
            display.repaint();
        }
    }

    public final void setOverrideColor(int color) { overrideColor = color; }

    /**
     * Draws the bar column's frame only when scrolling is needed; the thumb itself is drawn in
     * paintExtras.
     */
    public final void paintContent(Graphics g, boolean focused) {
        if (!square) return;
        int right = getAbsoluteX() + width - 1;
        int left = getAbsoluteX() + width - AppConfig.scrollBarSize;
        int top = getAbsoluteY();
        int bottom = top + height;
        g.setColor(getTextColor());
        g.drawLine(left, top, left, bottom);
        g.drawLine(right, top, right, bottom);
        g.drawLine(left, top, right, top);
        g.drawLine(left, bottom - 1, right, bottom - 1);
    }

    public final void paintExtras(Graphics g, boolean focused) {
        if (!square) return;
        // The accent color lasts for this paint only because pulse is cleared here; holdDisplay is
        // asked of the screen's overlay.
        if (pulse && !AppConfig.noHighlightTimer) {
            g.setColor(getAccentColor());
            markDirty();
            animator.holdDisplay();
            pulse = false;
        } else if (overrideColor != -1) {
            g.setColor(overrideColor);
        } else {
            g.setColor(getTextColor());
        }
        int bottom = getAbsoluteY() + height;
        int right = getAbsoluteX() + width;
        int left = right - AppConfig.scrollBarSize;
        int barY = getAbsoluteY() + offset * height / length;
        int barHeight = height * height / length + 1;
        if (barY < getAbsoluteY() + 1) barY = getAbsoluteY() + 1;
        if (barY + barHeight > bottom - 1) barHeight = bottom - 1 - barY;
        // Inset one pixel on each side so the thumb sits between the frame's vertical lines.
        g.fillRect(left + 1, barY, AppConfig.scrollBarSize - 2, barHeight);
        super.paintExtras(g, focused);
    }
}
