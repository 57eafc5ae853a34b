/*
 * Lays out marked-up text and images as a list of positioned paint items and draws the items
 * inside the clip. setContent and setParsedText store the source and drop the old items. layout
 * then walks the MarkupParser chunks, picking a font and colours for each heading level, placing
 * floating, inline and block images, wrapping words around floats and recording anchor positions.
 * The result is kept until the widget width changes, and relayout sets the widget height from the
 * computed content height. Digit keys send one of the prebuilt enlarge commands for the matching
 * image.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class RichTextLayout extends Widget {
  private static final int ENLARGE_SLOTS = 12;

  private BrowserStyle style;
  private String text;
  private Image[] images;
  private int parseMode;
  private Vector items;

  // float images
  private int floatCount;
  /**
   * Vertical extent of each floating image, and the width it takes from the left or right side of
   * any line it overlaps.
   */
  private int[] floatTop;
  private int[] floatBottom;
  private int[] floatLeft;
  private int[] floatRight;

  private String title;

  private int contentHeight;
  private int layoutWidth;

  // anchor id -> y offset
  private int[] lineAnchors = new int[128];

  private static final Vector enlargeCommands = new Vector();
  static {
    for (int i = 0; i < ENLARGE_SLOTS; i++) {
      enlargeCommands.addElement(new Command("Enlarge image #" + i, Command.SCREEN, 0));
    }
  }

  public RichTextLayout(BrowserStyle style) {
    this.style = style;
    this.clickable = true;
    this.transparent = (style.background == -1);
    // Slot 0 is the top of the content; every other slot holds -1 until an anchor sets it, and
    // anchor id n is stored in slot n+1.
    lineAnchors[0] = 0;
    for (int i = 1; i < 128; i++) {
      lineAnchors[i] = -1;
    }
  }

  public BrowserStyle getStyle() {
    return style;
  }

  /**
   * Uses parse mode 2 and keeps the images; clearing items makes the next layout rebuild them.
   */
  public synchronized void setContent(String text, Image[] images) {
    this.parseMode = 2;
    this.text = text;
    this.images = images;
    this.items = null;
    return;
  }

  public synchronized void setParsedText(int mode, String content) {
    this.parseMode = mode;
    this.text = content;
    this.images = null;
    this.items = null;
  }

  public synchronized void paintContent(Graphics g, boolean selected) {
    layout();
    if (items != null) {
      int ox = getAbsoluteX();
      int oy = getAbsoluteY();
      // The clip is converted to widget-relative coordinates before the items are tested against
      // it.
      int clipY = g.getClipY() - oy;
      int clipBottom = clipY + g.getClipHeight();
      int count = items.size();
      for (int i = 0; i < count; i++) {
        PaintableBase item = (PaintableBase) items.elementAt(i);
        if (item != null) {
          if (item.originY > clipY && item.originX < clipBottom) {
            item.draw(g, ox, oy);
          }
        }
      }
    }
    return;
  }

  public synchronized void relayout() {
    layout();
    setHeight(contentHeight);
    return;
  }

  public String getTitle() {
    return title;
  }

  /**
   * Returns at once for empty text, and reuses the items while the width matches the one used by
   * the last layout.
   */
  private void layout() {
    if (text == null || text.length() == 0) {
      return;
    }
    if (items != null && getWidth2() == layoutWidth) {
      return;
    }

    // The initial capacity allows one item per 22 characters, and each run resets the float tables
    // to 128 entries.
    items = new Vector(text.length() / 22);
    floatCount = 0;
    floatTop = new int[128];
    floatBottom = new int[128];
    floatLeft = new int[128];
    floatRight = new int[128];

    boolean first = true;
    boolean newline = true;
    // linePadding is the x where the next item on the current line starts, and y is the current
    // baseline.
    int linePadding = -1000;
    int y = style.topMargin;
    int minHeight = 0;

    WordTokenizer wordTok = new WordTokenizer();
    MarkupParser parser = new MarkupParser(parseMode, text);

    while (parser.nextChunk()) {
      if (parser.isTitle()) {
        title = text.substring(parser.getChunkStart(), parser.getPosition());
        continue;
      }
      int level = parser.getHeadingLevel();
      int leftInset = resolveDefault(style.textColor, getForeground());
      int rightInset = style.background;
      int leftInset2 = resolveDefault(valueAt(null, level, leftInset), leftInset);
      int rightInset2 = resolveDefault(valueAt(null, level, rightInset), rightInset);

      TextFont[] fonts = style.fonts;
      TextFont baseFont = style.font;
      TextFont font;
      // Heading level n picks fonts[n-1]; level 0, or a level past the end of the array, uses the
      // base font.
      if (fonts != null && level > 0 && level <= fonts.length) {
        font = fonts[level - 1];
      } else {
        font = baseFont;
      }
      if (UiSettings.fontVariance) {
        // Bold markup is ORed with the font's bold, while italic markup flips the font's italic.
        boolean bold = parser.isBold() | font.isBold();
        boolean italic = parser.isItalic() != font.isItalic();
        font = font.deriveStyle(bold, italic);
      }

      if (parser.isBold()) {
        leftInset2 = resolveDefault(style.listIndent, leftInset2);
      }

      // indentAdv is both the extra indent for link descriptions and the width given to link text
      // segments.
      int indentAdv = AppConfig.listsCentered ? width / 2 : style.listColumnWidth;
      int xLeft = style.leftMargin + parser.getIndent() * style.indentWidth + (parser.isLinkDesc() ? indentAdv : 0);
      int xRight = getWidth2() - style.rightMargin;

      int fontHeight = font.getHeight();
      int fontBase = font.getBaseline();

      boolean lineBreak = newline || parser.getNewlines() > 0;
      newline = lineBreak;

      if (lineBreak) {
        // The first line only drops to its baseline. Later breaks add one font height plus
        // paragraphSpacing per extra newline: 3 newlines, spacing 4, height 12 gives +20.
        if (first) {
          y += fontBase;
        } else {
          y += (parser.getNewlines() - 1) * style.paragraphSpacing + fontHeight;
        }
        if (parser.isRule()) {
          y += style.horizontalRuleSpacing;
        }
        // minHeight tracks the bottom of the lowest line so far.
        minHeight = (y - fontBase) + fontHeight;
      }

      int lineTop = y - fontBase;

      if (parser.hasAnchor()) {
        int slot = parser.getAnchorId();
        // Anchor ids past the table are ignored; id 5 goes into slot 6.
        if (slot + 1 < lineAnchors.length) {
          lineAnchors[slot + 1] = lineTop;
        }
      }

      Image image = null;
      if (parser.hasImage()) {
        if (images != null && parser.getImageWidth() < images.length) {
          image = images[parser.getImageWidth()];
          if (parser.isImageFloat()) {
            int imgX = alignX(parser, image, xLeft, xRight);
            if (floatCount >= 128) {
              System.out.println("WARNING: more than 128 floating images; extra images ignored");
            } else {
              // A float starts at the line top or at the previous float's bottom, whichever is
              // lower, so floats stack: line top 40 and previous bottom 70 give top 70.
              int top = Math.max(lineTop, floatCount > 0 ? floatBottom[floatCount - 1] : 0);
              floatTop[floatCount] = top;
              floatBottom[floatCount] = top + image.getHeight() + style.imageGap;
              // A left float narrows lines from the left by its width plus imageGap; any other
              // alignment narrows them from the right.
              if (parser.getImageAlign() == 'l') {
                floatLeft[floatCount] = image.getWidth() + style.imageGap;
                floatRight[floatCount] = 0;
              } else {
                floatLeft[floatCount] = 0;
                floatRight[floatCount] = image.getWidth() + style.imageGap;
              }
              items.addElement(new ImageItem(this, image, imgX, top));
              floatCount++;
            }
            // Clearing image stops the float from being placed again as an inline or block image
            // below.
            image = null;
          }
        }
      }

      int[] bounds = findFloatSpace(xLeft, xRight, lineTop, fontHeight);
      int lineLeft = bounds[0];
      int lineRight = bounds[1];
      if (lineBreak) {
        linePadding = lineLeft;
        if (parser.isListItem()) {
          items.addElement(new DotIndicator(this, font, leftInset2, rightInset2, linePadding, y));
        }
        if (parser.isRule()) {
          int width = lineRight - lineLeft;
          // The rule sits in the gap that horizontalRuleSpacing added above this line.
          items.addElement(new SeparatorItem(this, leftInset2, linePadding, y - fontHeight - style.horizontalRuleSpacing, width));
        }
        newline = false;
      }

      if (image != null) {
        if (parser.isImageInline()) {
          // An inline image that does not fit in the rest of the line moves to a new line first.
          if (linePadding + image.getWidth() > lineRight) {
            y += fontHeight;
            lineTop = y - fontBase;
            bounds = findFloatSpace(xLeft, xRight, lineTop, fontHeight);
            lineLeft = bounds[0];
            lineRight = bounds[1];
            linePadding = lineLeft;
          }
          // The image rests on the baseline but never rises above the line top, and a taller image
          // pushes y down to its bottom.
          int imgY = Math.max(y - image.getHeight(), lineTop);
          items.addElement(new ImageItem(this, image, linePadding, imgY));
          linePadding += image.getWidth();
          y = Math.max(imgY + image.getHeight(), y);
          lineTop = y - fontBase;
          minHeight = (y - fontBase) + fontHeight;
          first = false;
        } else {
          // A block image whose top falls inside a float moves below it, and its x is worked out
          // again for the span there.
          int imgX = alignX(parser, image, lineLeft, lineRight);
          int imgY = lineTop + style.floatGap;
          for (int i = 0; i < floatCount; i++) {
            if (imgY < floatBottom[i] && imgY >= floatTop[i]) {
              imgY = floatBottom[i] + style.floatGap;
              bounds = findFloatSpace(xLeft, xRight, imgY, fontHeight);
              lineLeft = bounds[0];
              lineRight = bounds[1];
              imgX = alignX(parser, image, lineLeft, lineRight);
            }
          }
          items.addElement(new ImageItem(this, image, imgX, imgY));
          // With one font height added at the next break, the next line's top lands at the image
          // bottom.
          y = imgY + image.getHeight() - fontHeight + fontBase;
          lineTop = y - fontBase;
          minHeight = (y - fontBase) + fontHeight;
          first = false;
        }
      }

      if (parser.isLinkText()) {
        // Link text moves down past the bottom of any float that ends inside its line.
        for (int i = 0; i < floatCount; i++) {
          if (lineTop < floatBottom[i] && (lineTop + fontHeight) > floatBottom[i]) {
            y += floatBottom[i] - lineTop;
          }
        }
        items.addElement(new AlignedTextSegment(this, font, leftInset2, xLeft, y,
          parser.getChunkStart(), parser.getPosition() - parser.getChunkStart(),
          parser.getLabel(), parser.getStyle(), indentAdv));
      } else {
        if (parser.isLinkDesc()) {
          linePadding = lineLeft;
        }

        ColorItem current = null;
        wordTok.setRange(text, parser.getChunkStart(), parser.getPosition());
        // Words join the current ColorItem while they fit; a word that overflows starts a new line
        // and a new item.
        while (wordTok.nextSegment()) {
          int segStart = wordTok.getSegmentStart();
          int segLen = wordTok.getNextStart() - segStart;
          int segWidth = font.substringWidth(text, segStart, segLen);
          if (linePadding + segWidth > lineRight) {
            current = null;
            segStart = wordTok.getSegmentEnd();
            // The first text does not move down, because y already sits at the first baseline.
            if (!first) {
              y += fontHeight;
            }
            minHeight = (y - fontBase) + fontHeight;
            bounds = findFloatSpace(xLeft, xRight, y - fontBase, fontHeight);
            lineLeft = bounds[0];
            lineRight = bounds[1];
            linePadding = lineLeft;
            // Characters are counted until the line is full; the break falls one character before
            // that point, but always after at least one character.
            if (linePadding + font.substringWidth(text, segStart, wordTok.getNextStart() - segStart) > lineRight) {
              // The word alone is wider than the line: break it inside.
              int acc = linePadding;
              int idx = segStart;
              while (acc < lineRight) {
                acc += font.charWidth(text.charAt(idx));
                idx++;
              }
              wordTok.setPos(Math.max(segStart + 1, idx - 1));
            }
          }
          segLen = wordTok.getPos() - segStart;
          if (current == null) {
            current = new ColorItem(this, font, leftInset2, linePadding, y, segStart, segLen);
            items.addElement(current);
          } else {
            // offsetY is the item's length, so each word on the same line extends it.
            current.offsetY += segLen;
          }
          segWidth = font.substringWidth(text, segStart, segLen);
          linePadding += segWidth;
          first = false;
        }
      }
    }

    // The content height also covers the last float, which lies lowest because floats stack.
    if (this.floatCount > 0) {
      int floatBottomY = floatBottom[floatCount - 1];
      if (floatBottomY > minHeight) {
        minHeight = floatBottomY;
      }
    }

    layoutWidth = getWidth2();
    contentHeight = minHeight + style.bottomMargin;
    items.trimToSize();
    return;
  }

  /**
   * Returns the image's x for 'r', 'c' or any other alignment as left: span 10..110 with width 40
   * gives 70 for right and 40 for centre.
   */
  private static int alignX(MarkupParser parser, Image icon, int start, int end) {
    int x;
    switch (parser.getImageAlign()) {
      case 'r':
        x = end - icon.getWidth();
        break;
      case 'c':
        x = (start + end - icon.getWidth()) / 2;
        break;
      case 'l':
      default:
        x = start;
        break;
    }
    return x;
  }

  /**
   * Narrows the span by the widest left and right insets among floats that overlap
   * top..top+height; a float that only touches an edge does not count.
   */
  private int[] findFloatSpace(int winLeft, int winRight, int top, int height) {
    int leftInset = 0;
    int rightInset = 0;

    for (int i = 0; i < floatCount; i++) {
      int t = floatTop[i];
      int b = floatBottom[i];
      if (top + height > t && top < b) {
        leftInset = Math.max(leftInset, floatLeft[i]);
        rightInset = Math.max(rightInset, floatRight[i]);
      }
    }

    int[] result = new int[2];
    result[0] = winLeft + leftInset;
    result[1] = winRight - rightInset;
    return result;
  }

  /**
   * Reads the 1-based entry at index, or fallback when table is null or index is 0 or past the
   * end.
   */
  private static int valueAt(int[] table, int index, int fallback) {
    if (table != null && index > 0 && index <= table.length) {
      return table[index - 1];
    }
    return fallback;
  }

  // -2 stands for "use the fallback"
  private static int resolveDefault(int value, int fallback) {
    if (value == -2) {
      return fallback;
    }
    return value;
  }

  public void handleKey(int keyCode) {
    if (keyCode >= '0' && keyCode <= '9') {
      // Key 1 maps to slot 0 through key 9 to slot 8, and key 0 to slot 9; the command is sent
      // only if that image exists.
      int slot = (keyCode - '0' + 9) % 10;
      if (images != null) {
        if (slot < images.length) {
          sendCommand((Command) enlargeCommands.elementAt(slot));
          return;
        }
        return;
      }
      return;
    }
    return;
  }

  /**
   * AlignedTextSegment reads the layout's text through this.
   */
  static String getText(RichTextLayout owner) {
    return owner.text;
  }

  static BrowserStyle getStyleOf(RichTextLayout owner) {
    return owner.style;
  }
}
