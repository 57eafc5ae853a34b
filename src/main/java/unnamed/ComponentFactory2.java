/*
 * Creates each cell as an ImageCell of the requested width and height.
 */
package unnamed;

final class ComponentFactory2 extends CellFactory {
    public final TileEntity createCell(int w, int h) {
        return new ImageCell(w, h);
    }
}
