/*
 * Bitmap font loaded from a PNG strip under /res/fonts/. Its top three pixel rows are markers: row
 * 0 starts each glyph, row 1 sets its left bearing and row 2 its advance. The rows below hold the
 * glyph pixels. load caches fonts by resource path and falls back to a plain variant when a styled
 * file is absent. Measuring sums per-character advances and can include bearing overhang. Drawing
 * resolves an anchor and then has a colour-keyed GlyphPage draw each glyph.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class CustomFont implements TextFont {
    /**
     * Keyed by resource path. A fallback font is stored under the requested path, so later lookups
     * skip the failed open.
     */
    private static final Hashtable cache = new Hashtable();
    private final String name;
    private final int size;
    private final boolean bold;
    private final boolean italic;
    private final int baseline;
    private final int lineHeight;
    private final byte[] pixels;
    private final int rowWidth;
    /**
     * Start column of each glyph in pixels. It has 257 entries so that charX[i + 1] - charX[i] is
     * a glyph's full cell width even for index 255.
     */
    private final int[] charX;
    private final int[] leftBearing;
    private final int[] advance;
    private final Vector glyphCache;
    /**
     * Last page returned by getGlyphs. Repeated draws in one colour skip the search of glyphCache.
     */
    private GlyphPage lastGlyphs;

    /**
     * The nested load calls re-enter the same cache monitor, which Java allows. A missing bold
     * file wraps the non-bold font in a FontAdapter. A missing italic file uses the upright font.
     * A missing plain file throws.
     */
    public static TextFont load(String fontName, int size, boolean bold, boolean italic) {
        TextFont result;
        synchronized (cache) {
            String path = new StringBuffer().append("/res/fonts/").append(fontName).append('_').append(size).append(bold ? "b" : "").append(italic ? "i" : "").append(".png").toString();
            TextFont font;
            if ((font = (TextFont) cache.get(path)) == null) {
                InputStream stream;
                if ((stream = UiHelper.openResource(path)) == null) {
                    if (bold) {
                        font = new FontAdapter((CustomFont) load(fontName, size, false, italic));
                    } else {
                        if (!italic) {
                            throw new RuntimeException(new StringBuffer().append("Unable to find ")
                                    .append(path).append(" on classpath").toString());
                        }

                        font = load(fontName, size, bold, false);
                    }
                } else {
                    try {
                        font = new CustomFont(stream, path, fontName, size, bold, italic);
                    } catch (IOException e) {
                        e.printStackTrace();
                        throw new RuntimeException(new StringBuffer().append("Unable to load font \"")
                                .append(fontName).append("\": ").append(e).toString());
                    }
                }

                cache.put(path, font);
            }

            result = font;
        }

        return result;
    }

    private CustomFont(InputStream stream, String path, String fontName, int size, boolean bold, boolean italic) throws IOException {
        this.glyphCache = new Vector();
        this.name = fontName;
        this.size = size;
        this.bold = bold;
        this.italic = italic;
        Image image;
        int width = (image = UiHelper.loadImageFromStream(stream)).getWidth();
        int height = image.getHeight();
        int[] data = UiHelper.getThresholdedPixels(image);
        // The three marker rows are not glyph pixels, so they are excluded from the line height.
        this.lineHeight = height - 3;

        int baseline;
        // The baseline is the first pixel row, counted from the top of the glyph area, where
        // column 0 has ink.
        for (baseline = 0; baseline < this.lineHeight && !isInk(data[(baseline + 3) * width]); ++baseline) {
        }

        this.baseline = baseline;
        this.charX = new int[257];
        this.leftBearing = new int[256];
        this.advance = new int[256];
        // -1 means no glyph yet. The first column immediately assigns indices 0-31 to it, so the
        // first row-0 marker becomes index 32, the space.
        int char_index = -1;

        for (int xpos = 1; xpos < width; ++xpos) {
            // The strip only holds codes 32-127 and 160-255. Right after index 127, codes 128-159
            // are all given the current column and skipped, so the next marker becomes 160.
            if (char_index == -1 || char_index == 127) {
                for (int i = char_index + 1; i <= char_index + 32; ++i) {
                    this.charX[i] = xpos;
                }

                char_index += 32;
            }

            if (isInk(data[xpos])) {
                if (++char_index < 256) {
                    this.charX[char_index] = xpos - 1;
                    if (char_index < 256) {
                        this.advance[char_index] = -1;
                    }

                    // When the previous glyph had no row-2 marker, its advance is the distance
                    // between the two starts minus its left bearing. For starts 10 and 17 with
                    // bearing 1, that gives 6.
                    if (char_index > 0 && this.advance[char_index - 1] == -1) {
                        this.advance[char_index - 1] = this.charX[char_index] - this.charX[char_index - 1] - this.leftBearing[char_index - 1];
                    }
                } else {
                    System.out.println(new StringBuffer().append("WARNING: found more than 256 characters in ").append(path).toString());
                    --char_index;
                    break;
                }
            }

            // Ink in row 1 marks where the glyph's advance origin sits relative to its start
            // column. Ink in row 2 marks the end of its advance.
            if (isInk(data[xpos + width])) {
                this.leftBearing[char_index] = xpos - 1 - this.charX[char_index];
            }

            if (isInk(data[xpos + (width << 1)])) {
                this.advance[char_index] = xpos - 1 - this.charX[char_index] - this.leftBearing[char_index];
            }
        }

        if (char_index < 255) {
            System.out.println(new StringBuffer().append("WARNING: found fewer than 256 characters in font ").append(path).toString());
        }

        // Closing sentinel, so the last glyph found has an end column for width and right-bearing
        // maths.
        this.charX[++char_index] = width - 1;
        this.rowWidth = width - 1;
        this.pixels = new byte[this.rowWidth * this.lineHeight];

        for (int row = 0; row < this.lineHeight; ++row) {
            for (int col = 0; col < this.rowWidth; ++col) {
                // Image column 0 is dropped, so charX values, which were stored as xpos - 1, index
                // straight into this array. Each byte is the low byte of the inverted thresholded
                // pixel.
                this.pixels[col + row * this.rowWidth] = (byte) ((byte) (~data[col + 1 + (row + 3) * width]));
            }
        }

    }

    /**
     * A pixel is ink when at least one of its red, green or blue channels has its top bit clear.
     */
    private static boolean isInk(int argb) {
        if ((argb & 8421504) != 8421504) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean isBold() {
        return this.bold;
    }

    public final boolean isItalic() {
        return this.italic;
    }

    public final TextFont deriveStyle(boolean bold, boolean italic) {
        return (TextFont) ((this.bold == bold) && (this.italic == italic) ? this : load(this.name, this.size, bold, italic));
    }

    public final int getBaseline() {
        return this.baseline;
    }

    public final int getHeight() {
        return this.lineHeight;
    }

    public final int stringWidth(String s) {
        return this.stringWidthClipped(s, false);
    }

    public final int stringWidthClipped(String s, boolean useClipping) {
        return this.measureSpanText(s, 0, s.length(), useClipping);
    }

    public final int substringWidth(String s, int start, int len) {
        return this.measureSpanText(s, start, len, false);
    }

    /**
     * Without clipping, the result is the sum of advances. With clipping, the result is the ink
     * extent including overhangs. For one glyph with cell 8, bearing 1 and advance 5, the right
     * bearing is 8-1-5=2. minLeft is -1 and maxRight is 7, giving 8, against a plain width of 5.
     */
    public final int measureSpanText(String s, int start, int len, boolean useClipping) {
        int currentWidth = 0;
        int minLeft = 0;
        int maxRight = 0;

        for (int i = start; i < start + len; ++i) {
            char ch = s.charAt(i);
            minLeft = Math.min(minLeft, currentWidth - this.getLeftBearing(ch));
            currentWidth += this.charWidth(ch);
            maxRight = Math.max(maxRight, currentWidth + this.getRightBearing(ch));
        }

        if (useClipping) {
            return maxRight - minLeft;
        } else {
            return currentWidth;
        }
    }

    public final int charWidth(char ch) {
        return this.advance[this.glyphIndex(ch)];
    }

    public final int charsWidth(char[] chars, int offset, int len) {
        int zero = 0;
        return this.stringWidthClipped(new String(chars, offset, len), false);
    }

    private int getLeftBearing(char ch) {
        return this.leftBearing[this.glyphIndex(ch)];
    }

    private int getRightBearing(char ch) {
        int index = this.glyphIndex(ch);
        // The part of the glyph cell to the right of its advance. It is negative when a glyph's
        // ink ends before its advance does.
        return this.charX[index + 1] - this.charX[index] - this.getLeftBearing(ch) - this.charWidth(ch);
    }

    public final void drawText(Graphics graphics, String s, int x, int y, int anchor) {
        this.drawTextInBox(graphics, s, 0, s.length(), x, y,anchor);
    }

    public final void drawTextInBox(Graphics graphics, String s, int start, int len, int x, int y, int anchor) {
        this.drawStringAligned(graphics, s, start, len, x, y, 0, anchor);
    }

    /**
     * letterSpacing is added after every character and counted in the centred and right-aligned
     * widths. The 65536 anchor bit chooses ink-extent alignment over advance-width alignment.
     */
    final void drawStringAligned(Graphics graphics, String s, int start, int len, int x, int y,int letterSpacing, int anchor) {
        boolean useClipping = (anchor & 65536) != 0;
        int currentWidth = 0;
        int minLeft = 0;
        int maxRight = 0;

        for (int i = start; i < start + len; ++i) {
            char ch = s.charAt(i);
            minLeft = Math.min(minLeft, currentWidth - this.getLeftBearing(ch));
            currentWidth += this.charWidth(ch);
            maxRight = Math.max(maxRight, currentWidth + this.getRightBearing(ch));
        }

        // The horizontal part must be exactly one of HCENTER, LEFT or RIGHT. Combinations fall to
        // the default case and throw.
        switch (anchor & 13) {
            case 1:
                if (useClipping) {
                    x -= (maxRight - minLeft + letterSpacing * len) / 2 + minLeft;
                } else {
                    x -= (currentWidth + letterSpacing * len) / 2;
                }
                break;
            case 4:
                if (useClipping) {
                    x -= minLeft;
                }
                break;
            case 8:
                if (useClipping) {
                    x -= maxRight - currentWidth;
                }

                // Right alignment moves the start left by the full advance width. The clipping
                // adjustment above also pulls back any right overhang.
                x -= currentWidth + letterSpacing * len;
                break;
            default:
                throw new IllegalArgumentException("anchor must have exactly one of LEFT, RIGHT, HCENTER");
        }

        switch (anchor & 114) {
            case 2:
                y -= this.lineHeight / 2;
                break;
            case 16:
                break;
            case 32:
                y -= this.lineHeight;
                break;
            case 64:
                y -= this.baseline;
                break;
            default:
                throw new IllegalArgumentException("anchor must have exactly one of TOP, BOTTOM, BASELINE");
        }

        currentWidth = graphics.getColor();
        // Pages are keyed by a value derived from the current colour, so text in a new colour gets
        // its own GlyphPage.
        GlyphPage glyphPage = this.getGlyphs(currentWidth & 16579836 | currentWidth >> 6 & 197379);

        for (int i = start; i < start + len; ++i) {
            char ch = s.charAt(i);
            int advance;
            // Spaces are never rasterised. The pen just moves by the space advance.
            if (ch == ' ') {
                advance = this.advance[ch];
            } else {
                int index = this.glyphIndex(ch);
                // The glyph is drawn at its start column, left of the pen by its left bearing, and
                // the page returns the distance to advance.
                advance = glyphPage.drawGlyph(graphics, index, x - this.leftBearing[index], y);
            }

            x += advance + letterSpacing;
        }

    }

    /**
     * Any char at or beyond 256 is drawn and measured as a space.
     */
    private int glyphIndex(char ch) {
        if (ch >= this.advance.length) {
            ch = ' ';
        }

        return ch;
    }

    /**
     * Keeps at most ten pages in least-recently-used order. A hit or a new page is moved to the
     * end, and the oldest is dropped once the size passes ten.
     */
    private GlyphPage getGlyphs(int index) {
        if (this.lastGlyphs != null && this.lastGlyphs.getIndex() == index) {
            return this.lastGlyphs;
        } else {
            GlyphPage found = null;
            Enumeration e = this.glyphCache.elements();

            while (e.hasMoreElements()) {
                GlyphPage glyph;
                if ((glyph = (GlyphPage) e.nextElement()).getIndex() == index) {
                    found = glyph;
                    break;
                }
            }

            if (found == null) {
                found = new GlyphPage(this, index);
                this.glyphCache.addElement(found);
            }

            synchronized (this.glyphCache) {
                this.glyphCache.removeElement(found);
                this.glyphCache.addElement(found);
                if (this.glyphCache.size() > 10) {
                    this.glyphCache.removeElementAt(0);
                }
            }

            this.lastGlyphs = found;
            return found;
        }
    }

    public final String toString() {
        return new StringBuffer().append("CustomFont[").append(this.name).append("]").toString();
    }

    /**
     * These static accessors hand out the internal arrays themselves. Writes through them change
     * this font.
     */
    static int[] getCharX(CustomFont font) {
        return font.charX;
    }

    static int getGlyphRows(CustomFont font) {
        return font.lineHeight;
    }

    static byte[] getPixels(CustomFont font) {
        return font.pixels;
    }

    static int getStride(CustomFont font) {
        return font.rowWidth;
    }

    static int[] getAdvances(CustomFont font) {
        return font.advance;
    }

    static String getName(CustomFont font) {
        return font.name;
    }

    static int getSize(CustomFont font) {
        return font.size;
    }
}
