/*
 * A list text item drawn as a row holding a checkbox-style box, an optional icon, and the text
 * trimmed to the width that remains. The bold flag is passed to Checkbox.drawBox. The screen
 * argument is not kept.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class IconTextItem extends TextItem {

    private Image icon2;
    private boolean bold;
    
    IconTextItem(TrackListScreen screen, String text, Image icon, boolean bold) {
        super(text);
        this.icon2 = icon;
        this.bold = bold;
    }

    public final int paintWrapped(Graphics g, int x, int y, int w, int itemWidth, boolean outlinedSelection, boolean hasFocus, boolean textHasFocus) {
        if (color != -1) {
            g.setColor(color);
        }
        // Centres the box vertically on y minus half the font height.
        Checkbox.drawBox(g, x, y - font.getHeight() / 2 - Checkbox.size / 2, bold);
        // Each element uses its own width plus a 4 px gap, which moves x right and shrinks the
        // remaining width w by the same amount.
        x += Checkbox.size + 2 * 2;
        w -= Checkbox.size + 2 * 2;
        if (icon2 != null) {
            g.drawImage(icon2, x, y - font.getHeight() / 2 - icon2.getHeight() / 2, Graphics.TOP | Graphics.LEFT);
            x += icon2.getWidth() + 2 * 2;
            w -= icon2.getWidth() + 2 * 2;
        }
        drawText(g, getDisplayText(w), x, y, w);

        // Always reports one line of font height, whatever the wrapping.
        return font.getHeight();
    }

}
