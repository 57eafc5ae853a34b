/*
 * Holds a title, four margins, spacing and a column count as public fields.
 */
package unnamed;

public final class Metrics {
	public String title;
	public int marginLeft;
	public int marginTop;
	public int marginRight;
	public int marginBottom;
	public int spacing;
	public int columns;
}
