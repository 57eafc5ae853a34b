/*
 * Holds the display options for a choice list: the font, extra line spacing, marker size, wrap
 * flag, key and pointer flags, and an optional marker image. Most fields are seeded from
 * UiSettings and GameScreen when the object is built.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ChoiceOptions {
    protected TextFont bounds = UiSettings.menuFont;
    protected int offset = UiSettings.menuLineMod;
    /**
     * Field initializers run in order, so bounds is set before this line. A 20-pixel font gives a
     * 10×10 marker.
     */
    protected int markerWidth = this.bounds.getHeight() / 2;
    protected int markerHeight = this.bounds.getHeight() / 2;
    public boolean enabled = UiSettings.menuWrap;
    public boolean selected;
    public boolean visible = true;
    public boolean active = true;
    public boolean dirty;
    public boolean keyEnabled = UiSettings.hasRightLeftShortcuts;
    public boolean pointerEnabled = GameScreen.instance.hasPointerEvents();
    protected Image image;
    protected int columns;
    protected int markerSpacing;

    public ChoiceOptions() {
        GameScreen.instance.hasPointerEvents();
        this.columns = 1;
        this.markerSpacing = 4;
    }

    public final void setImage(Image image) {
        this.image = image;
        if (this.image != null) {
            this.markerWidth = this.image.getWidth();
            this.markerHeight = this.image.getHeight();
        } else {
            this.markerHeight = this.bounds.getHeight() / 2;
            // Without an image, the marker falls back to half the current font height.
            this.markerWidth = this.bounds.getHeight() / 2;
        }
    }

    public final int getExtent() {
        // Row height is the font height plus the offset, e.g. 20 + 4 = 24.
        return this.bounds.getHeight() + this.offset;
    }

    /**
     * The marker size is not recomputed here. It keeps the old font's half height until setImage
     * is called again.
     */
    public final void setBounds(TextFont font) {
        this.bounds = font;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final TextFont getBounds() {
        return this.bounds;
    }
}
