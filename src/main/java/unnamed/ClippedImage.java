/*
 * Draws a width by height window of a larger image. paint clips to the window at origin plus (sx,
 * sy) and shifts the image by (-x, -y), so that source pixel (x, y) lands at the clip corner.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class ClippedImage {

	private Image image;
	private int x;
	private int y;
	private int sx;
	private int sy;
	private int width;
	private int height;

	public ClippedImage(Image image, int x, int y, int sx, int sy, int width, int height) {
		this.image = image;
		this.x = x;
		this.y = y;
		this.sx = sx;
		this.sy = sy;
		this.width = width;
		this.height = height;
	}

	/**
	 * For example, with x=16, y=0, sx=2, sy=3 and origin (10,20), the clip starts at (12,23) and
	 * the image is drawn at (-4,23). clipRect intersects the current clip, and the clip stays
	 * narrowed after return.
	 */
	public void paint(Graphics g, int originX, int originY) {
		g.clipRect(originX + sx, originY + sy, width, height);
		g.drawImage(image, originX + sx - x, originY + sy - y, Graphics.TOP | Graphics.LEFT);
	}

}
