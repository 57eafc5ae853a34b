/*
 * Shows one image as a widget and provides a pixel-doubling resize. With inset, the widget is two
 * pixels larger each way and the image is drawn one pixel in. A null image keeps the previous size
 * and paints nothing.
 */
package ui;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageWidget extends Widget {

	private Image image;

	public ImageWidget(Image image, int fillColor, int y, boolean inset) {
		this.inset = inset;
		this.image = image;
		this.posX = 0;
		this.posY = y;
		updateSize();
	}

	public final void setImage(Image image) {
		this.image = image;
		updateSize();
	}

	private void updateSize() {
		if (image != null) {
			height = inset ? image.getHeight() + 2 : image.getHeight();
			width = inset ? image.getWidth() + 2 : image.getWidth();
		}
	}

	public final void paintContent(Graphics g, boolean focused) {
		if (image == null) {
			return;
		}
		int tmpX = getAbsoluteX();
		int tmpY = getAbsoluteY();
		if (inset) {
			tmpX++;
			tmpY++;
		}
		g.drawImage(image, tmpX, tmpY, 20);
	}

	// nearest-neighbour resize to twice the width and height
	public static Image scaleHalf(Image image) {
		int newWidth = image.getWidth() << 1;
		int newHeight = image.getHeight() << 1;
		int[] inRGB = new int[image.getHeight() * image.getWidth()];
		image.getRGB(inRGB, 0, image.getWidth(), 0, 0, image.getWidth(), image.getHeight());
		int[] outRGB = new int[newWidth * newHeight];
		// Since newWidth is twice the width, dx and dy are 0 and the remainders equal the source
		// size. The source index therefore advances on every second output pixel: for width 3, E
		// runs 3, then 6 wraps to 0 and o steps, so each pixel appears twice. At each row end o
		// steps back a row and moves forward a row every second time, so each source row is
		// emitted twice.
		int dx = image.getWidth() / newWidth;
		int dy = image.getHeight() / newHeight;
		int xRemainder = image.getWidth() % newWidth;
		int yRemainder = image.getHeight() % newHeight;
		int e = 0;
		int o = 0;
		int rowError = 0;
		for (int i = newHeight; i > 0; i--) {
			int E = 0;
			for (int k = newWidth; k > 0; k--) {
				outRGB[e++] = inRGB[o];
				o += dx;
				E += xRemainder;
				if (E >= newWidth) {
					E -= newWidth;
					o++;
				}
			}
			o += (dy - 1) * image.getWidth();
			rowError += yRemainder;
			if (rowError >= newHeight) {
				rowError -= newHeight;
				o += image.getWidth();
			}
		}
		image = Image.createRGBImage(outRGB, newWidth, newHeight, false);
		return image;
	}
}
