/*
 * Draws one span of the owning layout's text, clipped to a fixed width and optionally followed by
 * a suffix, then placed left, centred or right within that width.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class AlignedTextSegment extends ColorItem {
  private String suffix;
  private int suffixWidth;
  private int width;
  private int alignment;
  private final RichTextLayout owner;

  public AlignedTextSegment(RichTextLayout owner, TextFont painter, int originX, int originY, int originZ, int offsetX, int offsetY, String suffix, int alignment, int width) {
    super(owner, painter, originX, originY, originZ, offsetX, offsetY);
    this.owner = owner;

    this.suffix = suffix;
    this.width = width;
    this.alignment = alignment;

    if (suffix != null) {
      // Measured once here so that draw can reserve room for the suffix before clipping the text.
      suffixWidth = painter.stringWidth(suffix);
    }
    return;
  }

  public void draw(Graphics canvas, int x, int y) {
    if (width > 0) {
      int textWidth = width - suffixWidth;
      String text = RichTextLayout.getText(owner);
      // offsetX is the start index in the owner's text and offsetY is the span's length.
      String chunk = text.substring(offsetX, offsetX + offsetY);
      String clipped = UiHelper.truncateToWidth(chunk.trim(), painter, textWidth);
      if (suffix != null) {
        clipped = clipped + suffix;
      }
      int clippedWidth = painter.stringWidth(clipped);
      int padding = 0;
      switch (alignment) {
        case 'c':
          // Example: width 100 and clipped text 60 wide give padding 20 for 'c' and 40 for 'r'.
          padding = (width - clippedWidth) / 2;
          break;
        case 'r':
          padding = width - clippedWidth;
          break;
        case 'l':
        default:
          break;
      }
      painter.drawText(canvas, clipped, sizeW + x + padding, sizeH + y, Graphics.LEFT | Graphics.BASELINE);
    }
    return;
  }
}
