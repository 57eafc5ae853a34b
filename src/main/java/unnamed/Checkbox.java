package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

//This class represents the checkbox widget
public final class Checkbox extends Widget {

    // The label identifies the checkbox in the view
    private String label;
    /**
     * Shared by all checkboxes and fixed once by the static block: 7 below 150 pixels of width, 12
     * above 200, and 10 in between.
     */
    public static int size = 10;
    private boolean pressed;
    static {
        if (display.getWidth() < 150) {
            size = 7;
        } else if (display.getWidth() > 200) {
            size = 12;
        }
    }

    private boolean checked = false;

    // Color of the X mark
    private int color = 0xFF0000;
    private TextFont font = UiSettings.smallFont;

    public Checkbox(int leftX, int topY, String label) {
        super();

        // leftX is ignored, so a checkbox always starts at x 0 within its parent.
        posX = 0;
        posY = topY;
        this.label = label;

        //the textline height is the maximum of the text height and the
        //size of the check box
        int labelWidth = 0;
        if (label != null)
            labelWidth = font.stringWidth(label);
        // The extra pixel leaves room for the shadow drawn at offset size when the box has focus.
        height = label == null? size + 1 : Math.max(size + 1, font.getHeight());

        // For example, size 10 and a label 40 pixels wide give 10 + 1 + 4 + 40 = 55.
        width = size + 1/*border*/ + 4/*space*/ + labelWidth;

        //Accept focus
        clickable = true;
        focused = true;
    }

    // Modify the checked state
    public final void setChecked(boolean isChecked) {
        checked = isChecked;
    }

    // Query the checkbox
    public final boolean isChecked() {
        return checked;
    }

    public static void drawBox(Graphics g, int x, int y, boolean isChecked) {
        GameScreen.drawRect(g, x, y, size, size);

        if (isChecked) {
            // draw an X in the box
            g.drawLine(x + 1, y + 1, x + size - 2, y + size - 2);
            g.drawLine(x + size - 2, y + 1, x + 1, y + size - 2);
        }
    }

    protected final void paintContent(Graphics g, boolean isFocused) {
        //positions are relative, find absolute bounds for drawing
        int absX = getAbsoluteX();
        int absY = getAbsoluteY();

        //Justify baseline for checkbox at the top of the text line if the text
        //line is higher, and at the bottom of the text line if the text line
        //is shorter
        int baseline = 0;

        //set list background and font specifics
        g.setColor(getForeground());

        if (label != null) {
            int labelX = absX + size + 4 /*border and space*/;
            // The label is anchored at its bottom, so labelY is the bottom of the text line.
            int labelY = absY + font.getHeight();
            // A font shorter than the box moves the label down to centre it on the box. A taller
            // font moves the box down instead, adjusted by checkBoxVertMod: font height 16 and
            // size 10 give 3 plus that adjustment.
            if (font.getHeight() < size) {
                //move vertical offset down
                labelY += (size - font.getHeight()) / 2;
            } else {
                baseline = (font.getHeight() - size) / 2 +
                        UiSettings.checkBoxVertMod;
            }

            font.drawText(g, label, labelX, labelY,
                    Graphics.LEFT | Graphics.BOTTOM);
        }

        int boxY = absY + baseline;

        //outer edge
        GameScreen.drawRect(g, absX, boxY, size, size);
        if (isFocused) {
            //background
            g.setColor(0xECECEC);
            g.fillRect(absX + 1, boxY + 1, size - 2, size - 2);
            //shadow
            g.setColor(getForeground());
            // These shadow lines fall one pixel outside the size-by-size box, inside the extra
            // pixel reserved in width and height.
            g.drawLine(absX + 1, boxY + size, absX + size, boxY + size);
            g.drawLine(absX + size, boxY + 1, absX + size, boxY + size);
            //inner X
            if (checked) {
                g.setColor(color);
                //thicker X on wider screens
                if (display.getWidth() > 150) {
                    // Three parallel lines per diagonal make each stroke about three pixels thick.
                    g.drawLine(absX + 2, boxY + 1, absX + size - 2, boxY +
                            size - 3);
                    g.drawLine(absX + 1, boxY + 1, absX + size - 2, boxY +
                            size - 2);
                    g.drawLine(absX + 1, boxY + 2, absX + size - 3, boxY +
                            size - 2);
                    g.drawLine(absX + size - 3, boxY + 1, absX + 1, boxY +
                            size - 3);
                    g.drawLine(absX + size - 2, boxY + 1, absX + 1, boxY +
                            size - 2);
                    g.drawLine(absX + size - 2, boxY + 2, absX + 2, boxY +
                            size - 2);
                } else {
                    g.drawLine(absX + 1, boxY + 1, absX + size - 2, boxY +
                            size - 2);
                    g.drawLine(absX + size - 2, boxY + 1, absX + 1, boxY +
                            size - 2);
                }
            }
        } else {
            if (checked) {
                g.setColor(getForeground());
                g.drawLine(absX + 1, boxY + 1, absX + size - 2, boxY +
                        size - 2);
                g.drawLine(absX + size - 2, boxY + 1, absX + 1, boxY +
                        size - 2);
            }
        }
    }

    public final void handleKey(int keyCode) {
        int action = display.getGameAction(keyCode);
        switch (action) {
        case Canvas.UP:
            parent.moveFocus(false);
            refresh();
            break;
        case Canvas.DOWN:
            parent.moveFocus(true);
            refresh();
            break;
        // RIGHT falls through to FIRE, so both toggle the box.
        case Canvas.RIGHT:

        case Canvas.FIRE:
            setChecked(!isChecked());
            refresh();
            break;
        default:
            break;

        }
        // A repaint is requested for every key, including keys that are ignored.
        display.requestRepaint();
    }

    // Touch event handlers
    public final void onPointerPressed(int x, int y) {
        if (containsPoint(x, y)) {
            parent.setFocus(this);
            // A press only marks the box. It toggles on release, and only if the release is still
            // inside its bounds.
            pressed = true;
            refresh();
            display.requestRepaint();
        }
    }

    public final void onPointerReleased(int x, int y) {
        if (pressed) {
            pressed = false;
            if (containsPoint(x, y)) {
                setChecked(!isChecked());
            }
            refresh();
            display.requestRepaint();
        }
    }
}
