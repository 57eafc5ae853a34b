/*
 * A cell that carries an optional color scheme, null until set, and an index.
 */
package unnamed;

public final class Theme extends CellBase {
    public ColorScheme tile = null;

    public int index;
}
