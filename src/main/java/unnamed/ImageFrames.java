/*
 * Holds an array of images together with a current index and a frame count.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class ImageFrames
{
	public Image frames[];
	public int currentFrame;
	public int frameCount;

}
