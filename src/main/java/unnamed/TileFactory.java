/*
 * Creates a FrameSprite at the given tile position for each cell it is asked for.
 */
package unnamed;

final class TileFactory extends CellFactory {

    public final TileEntity createCell(int x, int y) {
        return new FrameSprite(x, y);
    }
}
