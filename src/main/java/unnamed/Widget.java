package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;

/**
 * Base of the widget tree. A widget's position is relative to the content area of its parent, so
 * getAbsoluteX/Y add up the content origins of every ancestor.
 * <p>
 * refresh() marks the whole widget for painting: background, border, paintContent and, for a
 * container, every child. requestRepaint() asks only for paintForeground, which subclasses use for
 * parts drawn on top (scroll bars, arrows, progress). Neither paints at once; the canvas paints
 * the screen stack on its next paint pass.
 * <p>
 * The insets, from the outside in: the margin strips (marginLeft, marginTop and, on the right and
 * bottom, paddingLeft and paddingTop), the borders and the padding on every side. setBorders takes
 * (left, right, top, bottom) and keeps them in borderLeft, borderTop, borderRight and borderBottom
 * in that order, so borderTop holds the right border and borderRight the top one.
 */
public abstract class Widget {
    /** The canvas that shows the widgets; GameScreen sets it when it is built. */
    public static GameScreen display;

    protected int posX;
    protected int posY;
    protected int width;
    protected int height;
    protected WidgetContainer parent;

    /** Focus can be set to this widget (see WidgetContainer.setFocus). */
    protected boolean clickable;
    /** The widget takes pointer events. Some widgets set it under the name focusable. */
    protected boolean focused;
    protected boolean focusable;
    /** Set by widgets that use the arrow keys themselves. */
    protected boolean passKeys;
    protected boolean visible = true;
    /** No background is filled. */
    protected boolean transparent;
    /** A screen painted over the ones below without hiding them. */
    protected boolean translucent;
    protected boolean bordered;
    protected boolean rounded;
    /** The border gets a shadow. */
    protected boolean inset;

    protected volatile boolean dirty = true;
    private volatile boolean repaintRequested;
    /** Set by refresh(), so a refresh made while painting survives the end of the pass. */
    private volatile boolean refreshPending;

    protected int marginLeft;
    protected int marginTop;
    protected int paddingLeft;
    protected int paddingTop;
    protected int borderLeft;
    protected int borderTop;
    protected int borderRight;
    protected int borderBottom;
    protected int padding;

    /** -1 takes the parent's colour, or the theme's for a widget without parent. */
    protected int foregroundOverride = -1;
    protected int backgroundOverride = -1;
    private int borderOverride = -1;

    private boolean enabled = true;
    private boolean selectable;
    private TimedTask animation;
    /** Corners painted over in the parent's background (1 top left, 2 top right, 4 bottom left, 8 bottom right). */
    private int corners;

    public Widget() {
    }

    public Widget(int x, int y, int width, int height) {
        this.posX = x;
        this.posY = y;
        this.width = width;
        this.height = height;
    }

    // ---- position and size ---------------------------------------------------------------

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    public final void setPosX(int x) {
        posX = x;
    }

    public final void setPosY(int y) {
        posY = y;
    }

    public final int getWidth2() {
        return width;
    }

    public final int getHeight2() {
        return height;
    }

    public void setWidth(int w) {
        width = w;
    }

    public void setHeight(int h) {
        height = h;
    }

    public final int getRight() {
        return posX + width;
    }

    public final int getBottom() {
        return posY + height;
    }

    /** Puts this widget's vertical middle on the other widget's. */
    public final void alignMiddleWith(Widget other) {
        posY = other.posY + (other.height - height) / 2;
    }

    /**
     * Places this widget in its parent's content area by the same bits as
     * WidgetContainer.addAligned: 1 centres horizontally, 2 vertically, 8 right, 32 bottom.
     */
    public final void centerHorizontally(int align) {
        if (parent == null) {
            return;
        }
        if ((align & 1) > 0) {
            posX = (parent.getInnerWidth() - width) / 2;
        }
        if ((align & 2) > 0) {
            posY = (parent.getInnerHeight() - height) / 2;
        }
        if ((align & 8) > 0) {
            posX = parent.getInnerWidth() - width;
        }
        if ((align & 32) > 0) {
            posY = parent.getInnerHeight() - height;
        }
    }

    public int getAbsoluteX() {
        return parent != null ? parent.getContentX() + posX : posX;
    }

    public int getAbsoluteY() {
        return parent != null ? parent.getContentY() + posY : posY;
    }

    public boolean containsPoint(int x, int y) {
        int left = getAbsoluteX();
        int top = getAbsoluteY();
        return x >= left && x < left + width && y >= top && y < top + height;
    }

    // ---- insets --------------------------------------------------------------------------

    public final void setBorders(int left, int right, int top, int bottom) {
        borderLeft = left;
        borderTop = right;
        borderRight = top;
        borderBottom = bottom;
    }

    public final void setAllBorders(int border) {
        setBorders(border, border, border, border);
    }

    public final void setBorderLeft(int border) {
        borderLeft = border;
    }

    public final void setBorderTop(int border) {
        borderTop = border;
    }

    public final void setBorderRight(int border) {
        borderRight = border;
    }

    public final void setBorderBottom(int border) {
        borderBottom = border;
    }

    public final void resetPadding(int padding) {
        this.padding = padding;
    }

    public final int getHorizontalExtent() {
        return marginLeft + borderLeft + borderTop + paddingLeft + 2 * padding;
    }

    public final int getVerticalExtent() {
        return marginTop + borderRight + borderBottom + paddingTop + 2 * padding;
    }

    /** The vertical extent, plus any header a subclass keeps above its content. */
    public int getVerticalMargin() {
        return getVerticalExtent();
    }

    public int getInnerWidth() {
        return width - getHorizontalExtent();
    }

    public int getInnerHeight() {
        return height - getVerticalExtent();
    }

    public int getContentX() {
        return getAbsoluteX() + marginLeft + borderLeft + padding;
    }

    /** Below the vertical margin less the bottom insets, so a header a subclass adds to it is skipped. */
    public int getContentY() {
        return getAbsoluteY() + getVerticalMargin() - (paddingTop + borderBottom + padding);
    }

    protected int getLeftEdge() {
        return getAbsoluteX();
    }

    protected int getTopEdge() {
        return getAbsoluteY();
    }

    protected int getRightEdge() {
        return getAbsoluteX() + width;
    }

    protected int getBottomEdge() {
        return getAbsoluteY() + height;
    }

    /** Clips to the edges less the margin strips. */
    protected final void setClipToBounds(Graphics g) {
        int left = getLeftEdge() + marginLeft;
        int top = getTopEdge() + marginTop;
        g.setClip(left, top, getRightEdge() - paddingLeft - left, getBottomEdge() - paddingTop - top);
    }

    // ---- state ---------------------------------------------------------------------------

    public final boolean isVisible() {
        return visible;
    }

    /** The parent repaints, so a hidden widget leaves no trace. */
    public final void setVisible(boolean visible) {
        if (this.visible != visible) {
            this.visible = visible;
            if (parent != null) {
                parent.refresh();
            } else {
                refresh();
            }
        }
    }

    public final void setTransparent(boolean transparent) {
        this.transparent = transparent;
    }

    public final void setBordered(boolean bordered) {
        this.bordered = bordered;
        refresh();
    }

    public final void setRounded(boolean rounded) {
        this.rounded = rounded;
    }

    public final boolean isClickable() {
        return clickable;
    }

    public final boolean isFocused() {
        return focused || focusable;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        refresh();
    }

    public final boolean isDisabled() {
        return !enabled;
    }

    /**
     * Set while the screen holding this widget is not the active one, e.g. under a popup. The
     * focused widget then shows its focus in the highlight colour. A widget takes it from its
     * ancestors.
     */
    public final void setSelectable(boolean selectable) {
        this.selectable = selectable;
        refresh();
    }

    /** setSelectable under the name LocationsScreen uses: paused while its screen is stopped. */
    public final void setPaused(boolean paused) {
        setSelectable(paused);
    }

    /** Rounds the given corners (see corners) of content shown in a rounded, bordered body. */
    public final void showCorners(int corners) {
        this.corners = corners;
    }

    public final boolean isSelectable() {
        return selectable || (parent != null && parent.isSelectable());
    }

    public boolean isModal() {
        return false;
    }

    /**
     * Whether the widget holds others that repaint on their own, so an offscreen copy of it (see
     * ScrollView and ScrollPane) would go stale.
     */
    public final boolean isSuspended() {
        return hasCustomPaint();
    }

    /** isSuspended under the name ScrollPane uses. */
    public final boolean isFocusLocked() {
        return isSuspended();
    }

    /** True for containers, whose children are painted and given pointer events too. */
    public boolean hasCustomPaint() {
        return false;
    }

    public final boolean isDirty() {
        return dirty;
    }

    // ---- colours -------------------------------------------------------------------------

    public int getForeground() {
        if (foregroundOverride != -1) {
            return foregroundOverride;
        }
        return parent != null ? parent.getForeground() : display.theme.foreground;
    }

    public int getBackground() {
        if (backgroundOverride != -1) {
            return backgroundOverride;
        }
        return parent != null ? parent.getBackground() : display.theme.background;
    }

    public int getBorderColor() {
        if (borderOverride != -1) {
            return borderOverride;
        }
        return parent != null ? parent.getBorderColor() : display.theme.borderColor;
    }

    public int getHighlightColor() {
        return parent != null ? parent.getHighlightColor() : display.theme.highlightColor;
    }

    public final void setForegroundOverride(int color) {
        foregroundOverride = color;
    }

    public final void setBackgroundOverride(int color) {
        backgroundOverride = color;
    }

    public final void setBorderOverride(int color) {
        borderOverride = color;
    }

    // ---- painting ------------------------------------------------------------------------

    public void refresh() {
        refreshPending = true;
        dirty = true;
    }

    public final void requestRepaint() {
        repaintRequested = true;
    }

    public void invalidate() {
        refresh();
        requestRepaint();
    }

    /**
     * Paints what is marked, and everything while the canvas asks for a full repaint. Returns
     * whether anything was painted, so that what lies above can paint again.
     */
    public boolean paint(Graphics g) {
        if (!visible) {
            dirty = false;
            repaintRequested = false;
            return false;
        }
        refreshPending = false;
        boolean full = dirty || display.isRepaintNeeded();
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        int x = getAbsoluteX();
        int y = getAbsoluteY();
        g.clipRect(x, y, width, height);
        if (full) {
            if (!transparent) {
                g.setColor(getBackground());
                if (rounded) {
                    g.fillRoundRect(x, y, width, height, 8, 8);
                } else {
                    g.fillRect(x, y, width, height);
                }
            }
            if (bordered) {
                if (rounded) {
                    UiHelper.drawRoundedFrame(g, x, y, width - 1, height - 1, getBorderColor(), inset);
                } else {
                    g.setColor(getBorderColor());
                    g.drawRect(x, y, width - 1, height - 1);
                    if (inset) {
                        g.setColor(display.theme.shadowColor);
                        g.drawLine(x + 1, y + 1, x + width - 2, y + 1);
                        g.drawLine(x + 1, y + 1, x + 1, y + height - 2);
                    }
                }
            }
            g.setColor(getForeground());
            paintContent(g, parent != null && parent.getFocused() == this);
            if (corners != 0 && parent != null) {
                // 2x2 steps like UiHelper.drawRoundedFrame's, so content fits a rounded border.
                g.setColor(parent.getBackground());
                if ((corners & 1) != 0) { g.fillRect(x, y, 2, 1); g.fillRect(x, y, 1, 2); }
                if ((corners & 2) != 0) { g.fillRect(x + width - 2, y, 2, 1); g.fillRect(x + width - 1, y, 1, 2); }
                if ((corners & 4) != 0) { g.fillRect(x, y + height - 1, 2, 1); g.fillRect(x, y + height - 2, 1, 2); }
                if ((corners & 8) != 0) { g.fillRect(x + width - 2, y + height - 1, 2, 1); g.fillRect(x + width - 1, y + height - 2, 1, 2); }
            }
        }
        // The children see the dirty flag, so a dirty container repaints them all.
        boolean painted = paintOverlay(g, full) | full;
        dirty = false;
        if (refreshPending) {
            dirty = true;
        }
        if (painted || repaintRequested) {
            // Cleared first: a request made while painting the foreground is for the next pass.
            repaintRequested = false;
            g.setClip(clipX, clipY, clipWidth, clipHeight);
            g.clipRect(x, y, width, height);
            paintForeground(g, full);
            painted = true;
        }
        g.setClip(clipX, clipY, clipWidth, clipHeight);
        return painted;
    }

    protected void paintContent(Graphics g, boolean focused) {
    }

    /** Paints the children; a plain widget has none. */
    protected boolean paintOverlay(Graphics g, boolean full) {
        return false;
    }

    protected void paintForeground(Graphics g, boolean full) {
    }

    /** Moves the widget with the animation until the animation stops. */
    public final void startAnimation(TimedTask animation) {
        if (this.animation != null) {
            this.animation.stop();
        }
        this.animation = animation;
        animation.setListener(this);
        animation.start();
    }

    public final void removeListener(TimedTask animation) {
        if (this.animation == animation) {
            this.animation = null;
        }
    }

    // ---- tree ----------------------------------------------------------------------------

    public final WidgetContainer getParent() {
        return parent;
    }

    public final void setParent(WidgetContainer parent) {
        this.parent = parent;
    }

    public final boolean hasParent() {
        return parent != null;
    }

    // ---- events --------------------------------------------------------------------------

    /** A screen's key: it goes to the focused widget and its active containers. */
    public void onKey(int keyCode) {
        if (this instanceof WidgetContainer) {
            ((WidgetContainer) this).dispatchKey(keyCode);
        } else {
            handleKey(keyCode);
        }
    }

    public void handleKey(int keyCode) {
    }

    /** Returns whether the widget used the command. */
    public boolean handleCommand(Command command) {
        return false;
    }

    /** handleCommand under the name InputDialog uses. */
    public final boolean handleItemCommand(Command command) {
        return handleCommand(command);
    }

    protected static void sendCommand(Command command) {
        display.commandAction(command, display);
    }

    public void onPointerPressed(int x, int y) {
    }

    public void onPointerReleased(int x, int y) {
    }

    public void onPointerDragged(int x, int y) {
    }

    /** Press in the alternative pointer mode. */
    public void onPointerInput(int x, int y) {
    }

    /** Release and drag in the alternative pointer mode (UiSettings.altPointer). */
    public void forwardReleased(int x, int y) {
    }

    public void forwardDragged(int x, int y) {
    }

    /** Focus arrives. */
    public void onAttach() {
    }

    /** Focus leaves. */
    public void onDetach() {
    }

    /** The canvas is shown again. */
    public void onShow() {
    }

    public void onHide() {
    }
}
