package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Tile cache in recently used order: index 0 is newest and the last element is evicted first.
 */
public final class ItemCache {
	private int capacity;
	private CellFactory loader;
	/**
	 * Field initializers run before the constructor body, so this Vector starts at capacity 0 and
	 * grows as needed.
	 */
	private Vector entries = new Vector(capacity);

	public ItemCache(int capacity, CellFactory loader) {
		this.capacity = capacity;
		this.loader = loader;
	}

	/**
	 * Saves a tile to the cache, discarding the oldest tile if necessary.
	 */
	public final void put(TileEntity cell) {
		if (entries.size() == capacity) {
			entries.removeElementAt(entries.size() - 1);
		}
		// Removes any older tile at the same coordinates so each coordinate appears once.
		remove(cell.getTileX(), cell.getTileY());
		entries.insertElementAt(cell, 0);
	}

	/**
	 * Pulls a tile from the cache; if it isn't there, it uses the given
	 * CellFactory to create it and stores it in the cache.
	 */
	public final TileEntity get(int x, int y) {
		TileEntity cell;
		for (int c = 0; c < entries.size(); c++) {
			cell = (TileEntity) entries.elementAt(c);
			if ((cell != null) && (cell.getTileX() == x) && (cell.getTileY() == y)) {
				// A hit moves the tile to the front.
				entries.removeElementAt(c);
				entries.insertElementAt(cell, 0);
				return cell;
			}
		}
		cell = loader.createCell(x, y);
		put(cell);
		return cell;
	}

	/**
	 * Looks up without changing the order, and returns 1 when the tile is absent.
	 */
	public final int getValue(int x, int y) {
		TileEntity cell;
		for (int c = 0; c < entries.size(); c++) {
			cell = (TileEntity) entries.elementAt(c);
			if ((cell != null) && (cell.getTileX() == x) && (cell.getTileY() == y)) {
				return cell.getStatus();
			}
		}
		return 1;
	}

	/**
	 * Discards a tile from the cache.
	 */
	public final void remove(int x, int y) {
		for (int c = 0; c < entries.size(); c++) {
			TileEntity cell = (TileEntity) entries.elementAt(c);
			if ((cell != null) && (cell.getTileX() == x) && (cell.getTileY() == y)) {
				entries.removeElementAt(c);
				break;
			}
		}
	}

	public final void clear() {
		entries.removeAllElements();
	}

	public final Enumeration getEntries() {
		return entries.elements();
	}

	public final String toString() {
		StringBuffer buf = new StringBuffer();
		buf.append("Cache contents {\n");
		for (int c = 0; c < entries.size(); c++) {
			TileEntity cell = (TileEntity) entries.elementAt(c);
			buf.append("\t(").append(cell).append(")\n");
		}
		buf.append("} ").append(entries.size()).append(" entries");
		return buf.toString();
	}
}
