/*
 * Factory creating a new StaticIcon for each requested cell coordinate.
 */
package unnamed;

final class MemoryCacheLoader
		extends CellFactory {
	public final TileEntity createCell(int x, int y) {
		return new StaticIcon(x, y);
	}
}
