/*
 * Tile entity that draws its image at its pixel position plus the offset, or else one of two
 * backgrounds for status 1 or 2.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageCell extends TileEntity {

  public ImageCell() {
  }

  public ImageCell(final int column, final int row) {
    super(column, row);
  }

  public final void draw(final Graphics graphics, final int offsetX, final int offsetY) {
    final int x = this.pixelX + offsetX;
    final int y = this.pixelY + offsetY;
    // clipRect intersects with the existing clip, so drawing stays inside both the caller's clip
    // and this tile.
    graphics.clipRect(x, y, TileEntity.tileWidth, TileEntity.tileHeight);
    if (this.image != null) {
      // Anchor 20 is Graphics.TOP | Graphics.LEFT.
      graphics.drawImage(this.image, x, y, 20);
      return;
    }
    // Any other status draws nothing.
    if (this.status == 1) {
      TileEntity.drawBackground(graphics, x, y, false);
      return;
    }
    if (this.status == 2) {
      TileEntity.drawBackground(graphics, x, y, true);
    }
  }

  public Image image;
  public VertexData[] cells;
  public static CellFactory defaultFactory = new ComponentFactory2();
}
