/*
 * Subclasses implement createCell to produce a TileEntity from two integers.
 */
package unnamed;

public abstract class CellFactory {
	public abstract TileEntity createCell(int x, int x8);
}
