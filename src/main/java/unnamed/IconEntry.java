/*
 * Plain holder pairing an integer index with an image in public fields.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class IconEntry {
	public int index;
	public Image image;
}
