/*
 * Holds an array of frame images with their cell width, height and count.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageSet {
	public Image[] frames;
	public int cellWidth;
	public int cellHeight;
	public int cellCount;
}
