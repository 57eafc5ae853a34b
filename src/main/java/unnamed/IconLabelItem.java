package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A location line: a marker (leftIcon), the weather icon and the name, and at the right end a
 * second icon (rightIcon) and a short text such as the temperature, right-aligned in a column
 * rightPadding wide so that the lines of a list match.
 */
final class IconLabelItem extends TextItem {

    public Image leftIcon;
    public Image rightIcon;
    public String text;
    public int rightPadding;

    IconLabelItem(LocationsScreen screen, String label, Image icon) {
        super(label, icon);
    }

    public final int paintWrapped(Graphics g, int x, int y, int w, int lines, boolean clip, boolean alignCenter, boolean wrap) {
        if (color != -1) {
            g.setColor(color);
        }
        // Icons are centred half a font height above y, where the text stands, and each is
        // followed by a 4 px gap.
        int middle = y - font.getHeight() / 2;
        if (leftIcon != null) {
            g.drawImage(leftIcon, x, middle - leftIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            x += leftIcon.getWidth() + 4;
            w -= leftIcon.getWidth() + 4;
        }
        int right = x + w;
        if (text != null) {
            font.drawText(g, text, right, y, Graphics.RIGHT | Graphics.BOTTOM);
            right -= Math.max(rightPadding, font.stringWidth(text)) + 4;
        }
        if (rightIcon != null) {
            right -= rightIcon.getWidth();
            g.drawImage(rightIcon, right, middle - rightIcon.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            right -= 4;
        }
        return super.paintWrapped(g, x, y, right - x, lines, clip, alignCenter, wrap);
    }

    public final int measureWidth(ChoiceOptions layout) {
        int w = super.measureWidth(layout);
        if (leftIcon != null) {
            w += leftIcon.getWidth() + 4;
        }
        if (text != null) {
            w += Math.max(rightPadding, layout.bounds.stringWidth(text)) + 4;
        }
        if (rightIcon != null) {
            w += rightIcon.getWidth() + 4;
        }
        return w;
    }

}
