/*
 * Static drawing, layout, color and pixel helpers for an lcdui interface. Fonts are built once
 * when the class loads. The drawing routines paint straight onto the caller's Graphics and leave
 * its color changed, except drawCornerAccents, which restores it. The container builders size a
 * RichTextLayout to a width and relay it out before and after wrapping it in a ScrollPane or
 * ScrollView, then clamp the view height to the content. The string, color and geometry helpers
 * keep no state.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class UiHelper {

    public static final TextFont smallFont;
    public static final TextFont plainFont;
    public static final TextFont boldFont;
    public static final TextFont largeFont;

    static {
        new Random();
        smallFont = NativeFont.create(64, 0, 8);
        plainFont = NativeFont.create(64, 0, 0);
        NativeFont.create(64, 0, 16);
        NativeFont.create(64, 1, 8);
        boldFont = NativeFont.create(64, 1, 0);
        largeFont = NativeFont.create(64, 1, 16);
    }

    public static Image loadImageFromBytes(byte[] data, int offset, int length) {
        return Image.createImage(data, offset, length);
    }

    public static Image loadImageFromPath(String path) throws IOException {
        return Image.createImage(path);
    }

    public static Image loadImageFromStream(InputStream stream) throws IOException {
        return Image.createImage(stream);
    }

    /**
     * Draws a rounded rectangle outline using rect/line calls,
     * optionally with a shadow along the right and bottom edges.
     */
    public static void drawRoundedFrame(Graphics g, int x, int y, int width, int height, int color, boolean drawShadow) {
        // Each straight edge stops 4 pixels short of its corner; the eight small fillRects step
        // the outline diagonally across those gaps.
        g.setColor(color);
        g.drawLine(x + 4, y, (x + width) - 5, y);
        g.drawLine(x + 4, (y + height) - 1, (x + width) - 5, (y + height) - 1);
        g.drawLine(x, y + 4, x, (y + height) - 5);
        g.drawLine((x + width) - 1, y + 4, (x + width) - 1, (y + height) - 5);
        g.fillRect(x + 1, y + 2, 1, 2);
        g.fillRect(x + 2, y + 1, 2, 1);
        g.fillRect((x + width) - 2, y + 2, 1, 2);
        g.fillRect((x + width) - 4, y + 1, 2, 1);
        g.fillRect((x + width) - 2, (y + height) - 4, 1, 2);
        g.fillRect((x + width) - 4, (y + height) - 2, 2, 1);
        g.fillRect(x + 1, (y + height) - 4, 1, 2);
        g.fillRect(x + 2, (y + height) - 2, 2, 1);
        // The shadow lies one pixel outside the box, at x + width and y + height, so the caller
        // needs that extra row and column free.
        if (drawShadow) {
            g.setColor(0);
            g.drawLine(x + 5, y + height, (x + width) - 4, y + height);
            g.drawLine(x + width, y + 5, x + width, (y + height) - 4);
            g.fillRect((x + width) - 1, (y + height) - 4, 1, 3);
            g.fillRect((x + width) - 4, (y + height) - 1, 3, 1);
            g.fillRect((x + width) - 2, (y + height) - 2, 1, 1);
        }
    }

    public static void drawBandedPanel(Graphics g, int x, int y, int width, int height, int borderWidth, int outerColor, int innerColor, int topBandColor, int bandColor) {
        // The square bands are painted first and show only in the corner areas outside the round
        // rects' arcs, so this order gives the top and bottom corners their own colors.
        final int bandHeight = 24;
        g.setColor(topBandColor);
        g.fillRect(x, y, width, bandHeight);
        g.setColor(bandColor);
        g.fillRect(x, (y + height) - bandHeight, width, bandHeight);
        g.setColor(outerColor);
        g.fillRoundRect(x, y, width, height, bandHeight, bandHeight);
        g.setColor(innerColor);
        // Inset by borderWidth on every side with unchanged arcs; width 100 and borderWidth 3
        // gives a 94-pixel-wide fill starting 3 pixels in.
        g.fillRoundRect(x + borderWidth, y + borderWidth, (width - (borderWidth * 2)), (height - (borderWidth * 2)), bandHeight, bandHeight);
    }

    public static void drawCornerAccents(Graphics g, int x, int y, int width, int height, int color) {
        // Unlike the other drawing routines here, this one saves the current color and restores it
        // at the end.
        int saved = g.getColor();
        g.setColor(color);
        // Two overlapping rects form a cross, one inset 4 horizontally and 1 vertically and the
        // other the reverse; the four 2x2 squares at offset 2 fill the notches, giving a rounded
        // fill.
        g.fillRect(x + 4, y + 1, width - 8, height - 2);
        g.fillRect(x + 1, y + 4, width - 2, height - 8);
        g.fillRect(x + 2, y + 2, 2, 2);
        g.fillRect(x + 2, (y + height) - 4, 2, 2);
        g.fillRect((x + width) - 4, y + 2, 2, 2);
        g.fillRect((x + width) - 4, (y + height) - 4, 2, 2);
        g.setColor(saved);
    }

    /**
     * Converts (x, y) and the Graphics anchor bits to the box's top-left corner, then fills a
     * triangle in it; shape values other than 0 to 3 only set the color.
     */
    public static void drawDirectionalWipe(Graphics g, int x, int y, int width, int height, int anchor, int shape, int color) {
        // LEFT, RIGHT, HCENTER are mutually exclusive; same for TOP, BOTTOM, VCENTER.
        int left;
        switch (anchor & 13) {     // 13 = LEFT + RIGHT + HCENTER
            case 1:                // HCENTER
                left = x - (width / 2);
                break;
            case 4:                // LEFT
                left = x;
                break;
            case 8:                // RIGHT
                left = x - width;
                break;
            default:
                throw new IllegalArgumentException("anchor must have exactly one of LEFT, RIGHT, HCENTER");
        }
        int top;
        switch (anchor & 50) {     // 50 = TOP + BOTTOM + VCENTER
            case 2:                // VCENTER
                top = y - (height / 2);
                break;
            case 16:               // TOP
                top = y;
                break;
            case 32:               // BOTTOM
                top = y - height;
                break;
            default:
                throw new IllegalArgumentException("anchor must have exactly one of TOP, BOTTOM, BASELINE");
        }

        g.setColor(color);
        int i, j;
        switch (shape) {
            case 0: // triangle pointing up, standing on the bottom edge
                j = top + height - 1;
                for (i = left; i < left + (width / 2); ++i) {
                    g.drawLine(i, top + height - 1, i, j);
                    j--;
                }
                // Shifts j so the columns mirror: width 5 gives column heights 1, 2, 3, 2, 1 and
                // width 4 gives 1, 2, 2, 1. The slope is one pixel per column, so the triangle's
                // height comes from width, not height.
                j += 1 - width % 2;
                for (; i < left + width; ++i) {
                    g.drawLine(i, top + height - 1, i, j);
                    j++;
                }
                break;
            case 1: // triangle pointing down, hanging from the top edge
                j = top;
                for (i = left; i < left + (width / 2); ++i) {
                    g.drawLine(i, top, i, j);
                    j++;
                }
                j += width % 2 - 1;
                for (; i < left + width; ++i) {
                    g.drawLine(i, top, i, j);
                    j--;
                }
                break;
            case 2: // triangle pointing left, attached to the right edge
                i = left + width - 1;
                for (j = top; j < top + (height / 2); ++j) {
                    g.drawLine(i, j, left + width - 1, j);
                    i--;
                }
                // Same mirroring by rows; here the triangle's depth comes from height, one pixel
                // per row, not from width.
                i += 1 - height % 2;
                for (; j < top + height; ++j) {
                    g.drawLine(i, j, left + width - 1, j);
                    i++;
                }
                break;
            case 3: // triangle pointing right, attached to the left edge
                i = left;
                for (j = top; j < top + (height / 2); ++j) {
                    g.drawLine(left, j, i, j);
                    i++;
                }
                i += height % 2 - 1;
                for (; j < top + height; ++j) {
                    g.drawLine(left, j, i, j);
                    i--;
                }
                break;
        }
    }

    // ---- container view constructors -------------------------------------------------------

    public static CollapsibleItem newScreen(String title, String text) {
        // Flags 1 goes to setParsedText, since no images are given.
        return newScreenWithImages(title, text, null, 1);
    }

    public static CollapsibleItem newScreenWithImages(String title, String text, Image[] images, int flags) {
        int width = CollapsibleItem.maxWidth();
        int height = CollapsibleItem.maxHeight();
        if (title != null) {
            // Reserves room for the title: a 14-pixel title font takes 12 pixels off the available
            // height.
            height += 2 - UiSettings.titleFont.getHeight();
        }
        int smallFontHeight = UiSettings.smallFont.getHeight();

        RichTextLayout layout = new RichTextLayout(createStyle(UiSettings.smallFont));
        layout.getStyle().background = GameScreen.instance.theme.background;
        layout.getStyle().textColor = GameScreen.instance.theme.textColor;
        // With images, setContent is used and flags is ignored.
        if (images != null) layout.setContent(text, images);
        else layout.setParsedText(flags, text);
        ScrollPane pane = createLayoutItemSized(layout, width, height, smallFontHeight);

        // Shrinks the pane to the laid-out text when that is shorter than the available area.
        pane.setHeight(Math.min(layout.getHeight2(), pane.getHeight2()));

        pane.useAltSkins();

        CollapsibleItem result = new CollapsibleItem(pane, title, 0);
        // The item receives the layout only when the config flag is set and the pane scrolls in
        // either direction.
        if (AppConfig.extraSoftKeyButtons && ((pane.hasVerticalBar()) || (pane.hasHorizontalBar()))) result.setLayout(layout);
        return result;
    }

    /**
     * Creates a circle icon with a crosshair.
     *
     * @param size the icon size, rounded up to an odd number
     */
    public static Image createCircleIcon(int background, int foreground, int size) {
        // width and height are made odd
        int width = size + (1 - (size % 2));
        int height = size + (1 - (size % 2));
        // Size 10 gives 11x11 and size 11 stays 11; with an odd size, width / 2 is an exact center
        // column where the crosshair lines meet.
        Image result = Image.createImage(width, height);
        Graphics g = result.getGraphics();
        g.setColor(background);
        g.fillRect(0, 0, width, height);
        g.setColor(foreground);
        // drawArc covers width - 5 + 1 pixels, so the circle keeps a 2-pixel margin on every side,
        // e.g. columns 2 to 8 of an 11-pixel image.
        g.drawArc(2, 2, width - 5, height - 5, 0, 360);
        g.drawLine(0, height / 2, width, height / 2);
        g.drawLine(width / 2, 0, width / 2, height);
        // clear the center pixel back to the background color
        g.setColor(background);
        g.fillRect(width / 2, height / 2, 1, 1);
        return result;
    }

    //========================= ITEMS ========================================

    public static ScrollPane createLayoutItem(RichTextLayout layout, int width, int height) {
        // The scroll step is an eighth of the height plus one, or the font height if larger;
        // height 160 with a 12-pixel font gives max(21, 12) = 21.
        return createLayoutItemSized(layout, width, height, Math.max(height / 8 + 1, layout.getStyle().font.getHeight()));
    }

    public static ScrollPane createLayoutItemSized(RichTextLayout layout, int width, int height, int scrollingStep) {
        // The layout is sized and laid out before the pane is built around it, and laid out again
        // afterwards.
        layout.setWidth(width);
        layout.relayout();
        ScrollPane result = new ScrollPane(layout, scrollingStep, width, height);
        layout.relayout();
        return result;
    }

    /**
     * Wraps the layout in a titled text block when the layout has a title.
     */
    public static ScrollPane createWrappedLayoutItem(RichTextLayout layout, int width, int height, int scrollingStep) {
        layout.setWidth(width);
        layout.relayout();
        if (layout.getTitle() == null)
            return createLayoutItemSized(layout, width, height, scrollingStep);
        TextBlock textLabel = new TextBlock(0, 0, layout, layout.getTitle(), 1, true, 0, 0, 0, 0);
        ScrollPane result = new ScrollPane(textLabel, scrollingStep, width, height);
        // The block must rewrap before its inner width is read, and the layout must relay out
        // before its height is read; the block height is then the content height plus one title
        // line.
        textLabel.rewrap();
        layout.setWidth(textLabel.getInnerWidth());
        layout.relayout();
        textLabel.setHeight(layout.getHeight2() + textLabel.getLineHeight());
        // Caps the pane at the block height, so short content gets a shorter pane.
        result.setHeight(Math.min(textLabel.getHeight2(), result.getHeight2()));
        return result;
    }

    public static ScrollView createWrappedHolder(RichTextLayout layout, int width, int height, int
            scrollingStep) {
        // Same steps as createWrappedLayoutItem but producing a ScrollView; the untitled branch
        // repeats the sizing of createLayoutItemSized inline.
        layout.setWidth(width);
        layout.relayout();
        if (layout.getTitle() == null) {
            layout.setWidth(width);
            layout.relayout();
            ScrollView holder = new ScrollView(layout, scrollingStep, width, height);
            layout.relayout();
            return holder;
        }
        TextBlock textBlock = new TextBlock(0, 0, layout, layout.getTitle(), 1, true, 0, 0, 0, 0);
        ScrollView result = new ScrollView(textBlock, scrollingStep, width, height);
        textBlock.rewrap();
        layout.setWidth(textBlock.getInnerWidth());
        layout.relayout();
        textBlock.setHeight(layout.getHeight2() + textBlock.getLineHeight());
        result.setHeight(Math.min(textBlock.getHeight2(), result.getHeight2()));
        return result;
    }

    //========================= HELPERS ======================================

    public static BrowserStyle createStyle(TextFont font) {
        // All metrics come from the font: an 8-pixel 'm' and height 15 give halfEm 4, lineGap
        // 15/3+1 = 6, lineHeight 15*3/5 = 9; spaceWidth is the width of four spaces.
        BrowserStyle result = new BrowserStyle();
        result.font = font;
        result.halfEm = result.halfEmAlt = font.charWidth('m') / 2;
        result.lineGap = result.lineGapAlt = font.getHeight() / 3 + 1;
        result.spaceWidth = font.stringWidth("    ");
        result.lineHeight = font.getHeight() * 3 / 5;
        return result;
    }

    public static String truncateToWidth(String text, TextFont font, int width) {
        String result;
        if ((text == null) || ("".equals(text))) result = "";
        else {
            int available = width;
            int toClip;
            if ((toClip = font.stringWidth(text)) <= available) result = text;
            else {
                int len = text.length();
                String suffix = "...";
                int suffixWidth = font.stringWidth(suffix);
                // When the width cannot even hold the suffix, the text is cut with no suffix.
                if (available > suffixWidth) available -= suffixWidth;
                else suffix = "";
                // Each pass drops the last character and subtracts its width; len is decremented
                // first, so charAt reads the character just dropped. Six 6-pixel characters (36)
                // into width 30 with a 9-pixel suffix: available 21, len falls to 3 at 18, keeping
                // three characters plus "...".
                for (; (len > 0) && (toClip > available); len--, toClip -= font.charWidth(text.charAt(len)))
                    ;
                result = text.substring(0, len) + suffix;
            }
        }
        // The result is measured again as a whole; if it is still too wide it is only logged to
        // standard output and returned anyway.
        if (font.stringWidth(result) > width) {
            System.out.println("=====================----------------------------------> " + result + " does not fit");
        }
        return result;
    }

    public static int parseHexColor(String colorString, int defaultValue) {
        if (colorString.equals("")) return defaultValue;
        try {
            // Keeps at most the last six characters and always skips the first two: "0xFF8800"
            // parses "FF8800" and "0x80FF8800" drops the leading 80. A two-character string parses
            // "" and a one-character string fails in substring, and both yield defaultValue; a
            // null string is not caught.
            return Integer.parseInt(colorString.substring(Math.max(2, colorString.length() - 6)), 16);
        } catch (NumberFormatException e) {
            return defaultValue;
        } catch (StringIndexOutOfBoundsException e) {
            return defaultValue;
        }
    }

    public static int blendColors(int a, int b, int pctA) {
        // Mixes each RGB channel with weight pctA out of 256, not 100: pctA 128 with reds 200 and
        // 100 gives (200*128 + 100*128)/256 = 150. The top byte of the result is always 0.
        return (((((a >> 16) & 255) * pctA + ((b >> 16) & 255) * (256 - pctA)) / 256) << 16) | (((((a >> 8) & 255) * pctA + ((b >> 8) & 255) * (256 - pctA)) / 256) << 8) | ((((a) & 255) * pctA + (b & 255) * (256 - pctA)) / 256);
    }

    /**
     * ITU-R 601 luma weights.
     */
    public static int luminance(int c) {
        // The result is 0 to 255; pure green 0x00FF00 gives 255*587/1000 = 149.
        return (((c >> 16) & 255) * 299 + ((c >> 8) & 255) * 587 + (c & 255) * 114) / 1000;
    }

    public static InputStream openResource(String resourceName) {
        // The name resolves relative to this class, as Class.getResourceAsStream does, and yields
        // null when absent; the instance exists only to reach its Class.
        return new UiHelper().getClass().getResourceAsStream(resourceName);
    }

    public static String describeThrowable(Throwable t) {
        StringBuffer result = new StringBuffer();
        String className = t.getClass().getName();
        // Plain Exception and RuntimeException get only their message; other classes are named by
        // the text after the last dot of Class.toString, e.g. "IOException: msg". With neither a
        // prefix nor a message the result is empty.
        if ((!className.equals("java.lang.Exception")) && (!className.equals("java.lang.RuntimeException"))) {
            className = t.getClass().toString();
            result.append(className.substring(className.lastIndexOf('.') + 1));
        }
        if (t.getMessage() != null) {
            if (result.length() > 0) result.append(": ");
            result.append(t.getMessage());
        }
        return result.toString();
    }

    public static int[] getThresholdedPixels(Image img) {
        int w = img.getWidth();
        int h = img.getHeight();
        int[] data = new int[w * h];
        img.getRGB(data, 0, w, 0, 0, w, h);
        for (int i = 0; i < w * h; i++) {
            // pixels whose inverted upper 16 bits fall within the threshold become opaque white
            int txNum = ~data[i] >>> 16;
            if (txNum <= 0) continue;
            if (txNum <= UiSettings.transparencyThreshold) data[i] = 0xFFFFFFFF;
        }
        return data;
    }

    /**
     * @return approximate distance between the points (c1, c2) and (c3, c4)
     */
    public static int colorDistance(int c1, int c2, int c3, int c4) {
        int part;
        int maj = Math.abs(c3 - c1);
        int min = Math.abs(c4 - c2);
        if (min > maj) {
            part = min;
            min = maj;
            maj = part;
        }
        // Approximates sqrt(maj² + min²) scaled by 1024; the 40*maj correction applies unless maj
        // is at least 16 times min, and +512 rounds. From (0,0) to (3,4): 441*3 + 1007*4 = 5351,
        // minus 160 = 5191, and (5191 + 512) >> 10 = 5.
        part = 441 * min + 1007 * maj;
        if (maj < 16 * min) part -= 40 * maj;
        return (part + 512) >> 10;
    }

    /**
     * For each element in <code>indices</code>, picks the matching entry of
     * <code>strings</code>, or the text "null" if the index is out of range.
     */
    public static String[] mapIndicesToStrings(int[] indices, String[] strings) {
        String[] result = new String[indices.length];
        for (int i = 0; i < result.length; i++) {
            if ((indices[i] <= -1) || (indices[i] >= strings.length))
                result[i] = "null";
            else result[i] = strings[indices[i]];
        }
        return result;
    }

    /**
     * @return the maximum width of any
     *         non-<code>null</code> element in <code>images</code>
     */
    public static int maxImageWidth(Image[] images) {
        // A null array or one with only null entries gives 0.
        int result = 0;
        if (images != null)
            for (int i = 0; i < images.length; i++) {
                if (images[i] == null) continue;
                result = Math.max(result, images[i].getWidth());
            }
        return result;
    }

    public static int maxImageHeight(Image[] images) {
        // Same scan as maxImageWidth over heights; a null array or only null entries gives 0.
        int result = 0;
        if (images != null)
            for (int i = 0; i < images.length; i++) {
                if (images[i] == null) continue;
                result = Math.max(result, images[i].getHeight());
            }
        return result;
    }

    /**
     * Replaces each pixel with black whose alpha is the inverted
     * lowest color byte scaled by <code>percent</code>.
     *
     * @param pixels  an array of pixels in form 0xAARRGGBB
     * @param percent a number clamped to 0..100
     */
    public static void applyAlpha(int[] pixels, int percent) {
        int i;
        if (percent < 0) percent = 0;
        else if (percent > 100) percent = 100;
        for (i = 0; i < pixels.length; i++) {
            // Only the alpha byte survives, so every pixel becomes black: a low byte of 0x40 at 50
            // percent gives (255 - 64) * 50 / 100 = 95, i.e. 0x5F000000, and a white pixel becomes
            // fully transparent.
            pixels[i] = (255 - (pixels[i] & 255)) * percent / 100 << 24 & 0xFF000000;
            pixels[i] |= pixels[i];
        }
    }

    /**
     * Draws a region of an image, either with drawRegion or
     * with a clipped drawImage, depending on the settings.
     *
     * @param g      destination graphics
     * @param image  the image to draw
     * @param x_src  source X
     * @param y_src  source Y
     * @param w      width
     * @param h      height
     * @param trans  ignored
     * @param x_to   destination X
     * @param y_to   destination Y
     * @param anchor ignored
     */
    public static void drawImageClipped(Graphics g, Image image, int x_src, int y_src, int w, int h, int trans, int x_to, int y_to, int anchor) {
        // The fallback shifts the image so (x_src, y_src) lands on (x_to, y_to) and narrows the
        // clip to the w by h target. The saved clip is restored afterwards so later drawing is not
        // confined to it.
        if (UiSettings.drawRegion)
            g.drawRegion(image, x_src, y_src, w, h, Sprite.TRANS_NONE, x_to, y_to, Graphics.TOP | Graphics.LEFT);
        else {
            int clipX = g.getClipX();
            int clipY = g.getClipY();
            int clipW = g.getClipWidth();
            int clipH = g.getClipHeight();
            g.clipRect(x_to, y_to, w, h);
            g.drawImage(image, x_to - x_src, y_to - y_src, Graphics.TOP | Graphics.LEFT);
            g.setClip(clipX, clipY, clipW, clipH);
        }
    }
}
