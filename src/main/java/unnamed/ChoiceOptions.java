package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Layout and behaviour options for a choice list, seeded from the global Settings.
 */
public final class ChoiceOptions {
    protected Font2 bounds = Settings.menuFont;
    protected int offset = Settings.menuLineMod;
    /**
     * Field initialisers run in declaration order, so bounds is already set when this half font
     * height is taken.
     */
    protected int width = this.bounds.getHeight() / 2;
    protected int height = this.bounds.getHeight() / 2;
    public boolean enabled = Settings.menuWrap;
    public boolean selected;
    public boolean visible = true;
    public boolean active = true;
    public boolean dirty;
    public boolean keyEnabled = Settings.hasRightLeftShortcuts;
    public boolean pointerEnabled = AppCanvas.instance.hasPointerEvents();
    protected Image image;
    protected int columns;
    protected int rows;

    public ChoiceOptions() {
        AppCanvas.instance.hasPointerEvents();
        this.columns = 1;
        this.rows = 4;
    }

    public final void setImage(Image image) {
        this.image = image;
        if (this.image != null) {
            this.width = this.image.getWidth();
            this.height = this.image.getHeight();
        } else {
            // Clearing the image restores the half-font-height default size.
            this.height = this.bounds.getHeight() / 2;
            this.width = this.bounds.getHeight() / 2;
        }
    }

    public final int getExtent() {
        // Line pitch: a 16 px font with an offset of 4 gives 20.
        return this.bounds.getHeight() + this.offset;
    }

    public final void setBounds(Font2 font) {
        this.bounds = font;
    }

    public final int getOffset() {
        return this.offset;
    }

    public final Font2 getBounds() {
        return this.bounds;
    }
}
