/*
 * A bordered, focusable drop-down field that shows one value from a fixed list of strings,
 * optionally with an icon per choice. The constructor sizes the widget from the widest string and
 * the icon height, and paintContent draws the fill, icon, text and a triangle indicator inside
 * that box. The text shown is an explicit value first, then the selected choice, then a
 * placeholder. Fire, right and a pointer release all post the same empty command to the display.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Widget that lets the user choose one from a predefined set of values. */
public final class ChoiceItem extends Widget {
    
    private String[] choices = null;
    private int selectedIndex;
    /**
     * Stays false until setSelectedIndex is called, so index 0 counts as unchosen and is painted
     * as the placeholder.
     */
    public boolean selectionMade;

    private String value;
    private String label;
    private Image[] icons;
    private int iconHeight;
    private TextFont font = UiSettings.smallFont;
    
    public ChoiceItem(int x, int y, String[] choices, String label) {
        this(x, y, choices, null, label, null);
    }
    
    public ChoiceItem(int x, int y, String[] choices, Image[] icons, String label, String initialValue) {
        this.choices = choices;
        this.icons = icons;
        this.label = label;
        this.value = null;
        this.selectedIndex = 0;
        this.selectionMade = false;
        bordered = true;
        clickable = true;
        focused = true;
        // Precondition: a non-null icons array needs at least one element, and that first icon's
        // height sizes every icon slot.
        if (icons != null) {
            iconHeight = icons[0].getHeight();
        }
        setAllBorders(2);
        posX = x;
        posY = y;
        // Example: placeholder 40 px wide, widest choice 55, icons 16 tall gives 55 + 9 + 16 + 4 =
        // 84.
        width = measureChoices(font, choices) + iconHeight + 4;
        height = (Math.max(font.getHeight(), iconHeight) + 4);
    }
    
    /** Width of the widest choice (at least the placeholder text) plus
      * room for the drop-down indicator. */
    private static int measureChoices(TextFont font, String[] choices) {
        // With no choices only the 9 px kept for the indicator is counted; otherwise the
        // placeholder width is the minimum and null entries are skipped.
        if (choices == null) {
            return 9;
        }
        int widest = font.stringWidth("Select...");
        for (int i = 0; i < choices.length; i++) {
            if (choices[i] != null) {
                widest = Math.max(widest, font.stringWidth(choices[i]));
            }
        }
        return widest + 9;
    }
    
    public final String[] getChoices() {
        return choices;
    }
    
    public final Image[] getIcons() {
        return icons;
    }
    
    public final String getLabel() {
        return label;
    }
    
    public final void setSelectedIndex(int i) {
        // Any index is accepted; one at or past the end of choices leaves the display text null.
        selectedIndex = i;
        selectionMade = true;
    }
    
    public final int getSelectedIndex() {
        return selectedIndex;
    }
    
    public final void setValue(String value) {
        this.value = value;
    }
    
    public final String getValue() {
        return value;
    }
    
    /**
     * Unlike paintContent, this returns null rather than the placeholder while nothing is chosen.
     */
    public final String getDisplayText() {
        String toDraw = null;
        if (value != null) {
            toDraw = value;
        } else if (choices != null && selectedIndex < choices.length) {
            if (selectionMade) {
                toDraw = choices[selectedIndex];
            } else {
                toDraw = null;
            }
        }
        return toDraw;
    }
    
    protected final void paintContent(Graphics g, boolean showAsInset) {
        // Inset painting uses a fixed light grey fill and foreground override 0; otherwise the
        // normal background is used and -1 is passed.
        if (showAsInset) {
            g.setColor(0xf0f0f0);
            g.fillRect(getAbsoluteX(), getAbsoluteY(), getWidth2(), getHeight2());
            setForegroundOverride(0);
            inset = true;
        } else {
            g.setColor(getBackground());
            g.fillRect(getAbsoluteX(), getAbsoluteY(), getWidth2(), getHeight2());
            setForegroundOverride(-1);
            inset = false;
        }
        int iconX = getContentX();
        int iconY = getContentY();
        g.setColor(getForeground());
        // draw icon if there is one
        if (icons != null) {
            // An icon is drawn only when the selection has a matching icon, but its space is
            // reserved whenever icons exist.
            if (selectedIndex < icons.length) {
                g.drawImage(icons[selectedIndex], iconX, iconY +
                        getInnerHeight() / 2, Graphics.VCENTER | Graphics.LEFT);
            }
            iconX += iconHeight + 2; // text always draws 2 pixels to right of icon
        }
        // draw value text
        String toDraw = null;
        if (value != null) {
            toDraw = value;
        } else if (choices != null && selectedIndex < choices.length) {
            if (selectionMade) {
                toDraw = choices[selectedIndex];
            } else {
                toDraw = "Select...";
            }
        }
        if (toDraw != null) {
            // The 9 px subtracted matches the indicator space reserved in measureChoices.
            font.drawText(g, UiHelper.truncateToWidth(toDraw, UiSettings.smallFont,
                    getWidth2() - iconHeight - 9), iconX, iconY + getInnerHeight() / 2,
                Graphics.VCENTER | Graphics.LEFT);
        }
        // draw triangular drop-down indicator
        int startX = getAbsoluteX() + getWidth2() - 6;
        int startY = getAbsoluteY() + getHeight2() / 2 - 4;
        // Draws four one-pixel columns of height 7, 5, 3 and 1, each one pixel right of and below
        // the last, forming a right-pointing triangle.
        int count = 9;
        while (count > 0) {
            count -= 2;
            g.fillRect(startX++, startY++, 1, count);
        }
    }
    
    public final void handleKey(int key) {
        // Up and down move focus within the parent container; the display repaints afterwards
        // whatever key was pressed.
        switch (Widget.display.getGameAction(key)) {
            case Canvas.UP:
                parent.moveFocus(false);
                refresh();
                break;
            case Canvas.DOWN:
                parent.moveFocus(true);
                refresh();
                break;
            case Canvas.RIGHT:
            case Canvas.FIRE:
                Widget.display.commandAction(AppUtil.emptyCommand, Widget.display);
                break;
            default:
                break;
        }
        Widget.display.repaintNow();
    }
    
    public final void onPointerPressed(int x, int y) {
        if (containsPoint(x, y)) {
            parent.setFocus(this);
            parent.refresh();
            Widget.display.repaintNow();
        }
    }
    
    /**
     * Any release inside the bounds posts the command, just as fire does in handleKey.
     */
    public final void onPointerReleased(int x, int y) {
        if (containsPoint(x, y)) {
            Widget.display.commandAction(AppUtil.emptyCommand, Widget.display);
            Widget.display.repaintNow();
        }
    }
    
}
