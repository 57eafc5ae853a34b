/*
 * Cell carrying a public integer index and string label, with no behavior.
 */
package unnamed;

final class IndexedLabel extends CellBase {
    public int index;
    public String label;
}
