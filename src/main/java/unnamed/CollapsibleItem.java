package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A popup panel: a framed box with an optional title header above its content, shown on top of
 * the screen below it. Alignment 0 centres it on the screen; 1 and 2 put it at the bottom right or
 * bottom left, where a context menu opens from its soft key.
 * <p>
 * maxWidth() and maxHeight() give the largest content (header included) that fits a popup without
 * borders. The header is not part of the vertical extent but of the vertical margin, as in
 * TextBlock: the inner height is what is left below it.
 */
public class CollapsibleItem extends WidgetContainer {
    /** Space kept free between a popup and the screen edges. */
    private static final int MARGIN = 4;
    /** The frame line, kept as padding on every side. */
    private static final int FRAME = 1;

    protected TextFont font = UiSettings.titleFont;
    /** The title, or null for none. */
    protected String caption;
    /** Height of the title header. */
    protected int paddingRight;

    private int alignment;
    private int footerHeight;
    private int titleColor = -1;
    private int titleTextColor = -1;
    private boolean centerOnResize;
    private int centeredWidth;
    private int centeredHeight;
    private RichTextLayout layout;

    public CollapsibleItem(String title) {
        super(0, 0, 0, 0);
        caption = title;
        if (title != null) {
            paddingRight = font.getHeight() - UiSettings.popupTitleHeightMod;
        }
        padding = FRAME;
        bordered = true;
        inset = true;
        rounded = UiSettings.roundPopups;
        width = getHorizontalExtent();
        height = getVerticalExtent() + paddingRight;
    }

    public CollapsibleItem(Widget content, String title, int alignment) {
        this(content, title, alignment, 0);
    }

    /** border is the space between the frame and the content on every side. */
    public CollapsibleItem(Widget content, String title, int alignment, int border) {
        this(title);
        this.alignment = alignment;
        setAllBorders(border);
        width = Math.min(content.getWidth2() + getHorizontalExtent(), maxWidth() + 2 * FRAME);
        height = Math.min(content.getHeight2() + getVerticalExtent() + paddingRight, maxHeight() + 2 * FRAME);
        // Content too big for the screen is cut to the space there is.
        if (content.getWidth2() > getInnerWidth()) {
            content.setWidth(getInnerWidth());
        }
        if (content.getHeight2() > getInnerHeight()) {
            content.setHeight(getInnerHeight());
        }
        addChild(content);
        recenter();
    }

    public static int maxWidth() {
        return Widget.display.getScreenWidth() - 2 * MARGIN - 2 * FRAME;
    }

    public static int maxHeight() {
        return Widget.display.getScreenHeight() - GameScreen.getSoftKeyHeight() - 2 * MARGIN - 2 * FRAME;
    }

    public final int getHeaderHeight() {
        return paddingRight;
    }

    public int getInnerHeight() {
        return super.getInnerHeight() - paddingRight;
    }

    public int getVerticalMargin() {
        return super.getVerticalMargin() + paddingRight;
    }

    public final Widget getFocusedItem() {
        return getFocused();
    }

    /** Places the popup by its alignment on the screen as it is now. */
    public final void recenter() {
        int screenWidth = Widget.display.getScreenWidth();
        int screenHeight = Widget.display.getScreenHeight() - GameScreen.getSoftKeyHeight();
        switch (alignment) {
            case 1:
                posX = screenWidth - width;
                posY = screenHeight - height - UiSettings.contextMenuY;
                break;
            case 2:
                posX = 0;
                posY = screenHeight - height - UiSettings.contextMenuY;
                break;
            default:
                posX = (screenWidth - width) / 2;
                posY = (screenHeight - height) / 2;
                break;
        }
        centeredWidth = Widget.display.getWidth();
        centeredHeight = Widget.display.getHeight();
        prepare();
        refresh();
    }

    /** When set, the popup is placed again as soon as the screen size has changed. */
    public final void setCenterOnResize(boolean centerOnResize) {
        this.centerOnResize = centerOnResize;
    }

    /** Widens the popup so the whole title shows, as far as the screen allows. */
    public final void resizeToFitText() {
        if (caption != null) {
            width = Math.max(width, Math.min(font.stringWidth(caption) + getHorizontalExtent(), maxWidth() + 2 * FRAME));
        }
    }

    /** Keeps the given height at the bottom of the content for a row of buttons. */
    public final void showFooter(int height) {
        footerHeight = height;
        refresh();
    }

    /** The header colour; -1 takes the theme's. */
    public final void setColor(int color) {
        titleColor = color;
        refresh();
    }

    /** The title colour; -1 takes the theme's. */
    public final void setInactiveColor(int color) {
        titleTextColor = color;
        refresh();
    }

    /**
     * The text the popup shows. Keys the focused widget leaves unused (while a footer button has
     * the focus) then scroll the text.
     */
    public final void setLayout(RichTextLayout layout) {
        this.layout = layout;
        active = true;
    }

    public void handleKey(int keyCode) {
        if (layout != null && layout.hasParent() && getFocused() != layout.getParent()) {
            layout.getParent().handleKey(keyCode);
        }
    }

    /** Called after the popup has been placed; subclasses lay out what depends on the place. */
    protected void prepare() {
    }

    public boolean isModal() {
        return true;
    }

    public int getForeground() {
        return foregroundOverride != -1 ? foregroundOverride : Widget.display.theme.foregroundPopup;
    }

    public int getBackground() {
        return backgroundOverride != -1 ? backgroundOverride : Widget.display.theme.backgroundPopup;
    }

    public int getHighlightColor() {
        return Widget.display.theme.highlightPopup;
    }

    public boolean paint(Graphics g) {
        if (centerOnResize && (centeredWidth != Widget.display.getWidth() || centeredHeight != Widget.display.getHeight())) {
            recenter();
        }
        return super.paint(g);
    }

    protected void paintContent(Graphics g, boolean focused) {
        int x = getContentX();
        if (caption != null) {
            int top = getContentY() - paddingRight;
            int band = titleColor != -1 ? titleColor : Widget.display.theme.backgroundPopupTitle;
            if (band != -1) {
                g.setColor(band);
                g.fillRect(x, top, getInnerWidth(), paddingRight);
            }
            int text = titleTextColor != -1 ? titleTextColor : Widget.display.theme.foregroundPopupTitle;
            g.setColor(text != -1 ? text : getForeground());
            font.drawText(g, UiHelper.truncateToWidth(caption, font, getInnerWidth()), x,
                    top + (paddingRight - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
        }
        if (footerHeight > 0) {
            g.setColor(Widget.display.theme.backgroundFooter);
            g.fillRect(x, getContentY() + getInnerHeight() - footerHeight, getInnerWidth(), footerHeight);
        }
    }
}
