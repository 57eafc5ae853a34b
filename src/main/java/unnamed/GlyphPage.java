/*
 * Draws characters of a CustomFont by building alpha-masked images from the font's pixel data in
 * groups of eight glyphs and caching them in a fixed array of 32 entries. drawGlyph finds a
 * glyph's group and horizontal range from the font's charX table, creates that group's image the
 * first time it is needed, then blits only the glyph's columns and returns its advance.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GlyphPage {
    private final CustomFont font;
    private final int index;
    /**
     * One cached image per group of 8 characters; 32 groups cover character codes 0 to 255.
     */
    private final Image[] pages;

    GlyphPage(CustomFont aFont, int aIndex) {
        font = aFont;
        pages = new Image[32];
        index = aIndex;
    }

    public final int getIndex() {
        return index;
    }

    public final int drawGlyph(Graphics g, int c, int x, int y) {
        //find start and width of the character; glyphs are cached in pages of 8
        final int pageIx = c / 8;
        // Example: c = 19 gives group 2 covering codes 16 to 23, so curIx = 16 and nextIx = 24.
        final int curIx = pageIx << 3;
        final int nextIx = curIx + 8;
        final int pageStart = CustomFont.getCharX(font)[curIx];
        final int pageWidth = CustomFont.getCharX(font)[nextIx] - pageStart;

        final int left = CustomFont.getCharX(font)[c];
        final int cwidth = CustomFont.getCharX(font)[c + 1] - left;

        // Zero-width glyphs draw nothing, though their advance is still returned.
        if (cwidth > 0 && pageWidth > 0) {
            //find the cached image of this page
            Image frame = pages[pageIx];

            //build the page image on first use
            if (frame == null) {
                int[] rgb = new int[pageWidth * CustomFont.getGlyphRows(font)];
                for(int i=0;i<CustomFont.getGlyphRows(font);++i) {
                    for(int j=0;j<pageWidth;++j) {
                        // Each font pixel value becomes the alpha byte, ORed with index in the
                        // lower bits.
                        rgb[j + i*pageWidth] = (CustomFont.getPixels(font)[pageStart + j + i*CustomFont.getStride(font)] << 24) | index;
                    }
                }
                pages[pageIx] = frame = Image.createRGBImage(rgb,
                        pageWidth, CustomFont.getGlyphRows(font), true);
            }
            // Clips to the glyph's columns within the group image, offset by its distance from the
            // group start.
            UiHelper.drawImageClipped(g, frame, left - pageStart, 0, cwidth, CustomFont
                    .getGlyphRows(font), 0, x, y, Graphics.LEFT | Graphics.TOP);
        }
        return CustomFont.getAdvances(font)[c];
    }

    public final String toString() {
        // ORing with 0x1000000 and dropping the first hex digit pads index to six hex digits, so
        // 0xFF becomes "0000ff".
        return CustomFont.getName(font) + CustomFont.getSize(font) + '_' +
                Integer.toHexString(0x1000000 | index).substring(1);
    }
}
