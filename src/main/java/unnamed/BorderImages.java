/*
 * Paints a set of border tiles into mutable images once, at construction, using plain Graphics
 * lines and fills. The dropShadow flag picks one of two layouts: 2-pixel-wide strips plus two
 * 1-pixel shadow columns, or square tiles of the scale size whose accents come from UiHelper. The
 * corner and edge size fields are read back from whichever images were built. The shadow columns
 * stay null in the square layout, and the static accessors return them as they are.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BorderImages {
	/**
	 * Both tile size fields hold the scale argument; scale must be at least 1 because
	 * Image.createImage rejects zero or negative sizes.
	 */
	public final int tileSize;
	public final int tileSizeCopy;
	public final int cornerWidth;
	public final int cornerHeight;

	public final int edgeWidth;
	public final int edgeHeight;

	public final Image fillImage;
	public final Image leftEdgeImage;
	public final Image topEdgeImage;
	public final Image rightEdgeImage;
	public final Image bottomEdgeImage;
	public final Image cornerImage;
	public final Image shadowImage;

	/**
	 * Only the dropShadow branch creates these 1-by-scale columns; otherwise they stay null, and
	 * so do getShadowA and getShadowB.
	 */
	private Image shadowA;
	private Image shadowB;

	public BorderImages(final int edge, final int fill, final int shadow, final int border, final boolean dropShadow, final int scale) {
		tileSizeCopy = scale;
		tileSize = scale;

		if (dropShadow) {
			// A new mutable image starts white, so each image is first filled with its base colour
			// and then gets its border lines drawn over it; here the fill tile gets
			// border-coloured top and bottom rows.
			fillImage = Image.createImage(scale, scale);
			final Graphics g1 = fillImage.getGraphics();
			g1.setColor(fill);
			g1.fillRect(0, 0, scale, scale);
			g1.setColor(border);
			g1.drawLine(0, 0, scale - 1, 0);
			g1.drawLine(0, scale - 1, scale - 1, scale - 1);

			shadowA = Image.createImage(1, scale);
			final Graphics g10 = shadowA.getGraphics();
			g10.setColor(border);
			g10.drawLine(0, 0, 0, scale - 1);

			shadowB = Image.createImage(1, scale);
			final Graphics g11 = shadowB.getGraphics();
			g11.setColor(border);
			g11.drawLine(0, 0, 0, scale - 1);

			// Every strip in this branch is 2 pixels wide and scale tall; the left strip has a
			// border line down column 0 plus border rows at top and bottom, while the right strip
			// and shadowImage put that line in column 1.
			leftEdgeImage = Image.createImage(2, scale);
			final Graphics g2 = leftEdgeImage.getGraphics();
			g2.setColor(edge);
			g2.fillRect(0, 0, 2, scale);
			g2.setColor(border);
			g2.drawLine(0, 0, 0, scale - 1);
			g2.drawLine(0, 0, 1, 0);
			g2.drawLine(0, scale - 1, 1, scale - 1);

			topEdgeImage = Image.createImage(2, scale);
			final Graphics g3 = topEdgeImage.getGraphics();
			g3.setColor(edge);
			g3.fillRect(0, 0, 2, scale);
			g3.setColor(border);
			g3.drawLine(0, 0, 1, 0);
			g3.drawLine(0, scale - 1, 1, scale - 1);

			rightEdgeImage = Image.createImage(2, scale);
			final Graphics g14 = rightEdgeImage.getGraphics();
			g14.setColor(edge);
			g14.fillRect(0, 0, 2, scale);
			g14.setColor(border);
			g14.drawLine(1, 0, 1, scale - 1);
			g14.drawLine(0, 0, 1, 0);
			g14.drawLine(0, scale - 1, 1, scale - 1);

			bottomEdgeImage = Image.createImage(2, scale);
			final Graphics g4 = bottomEdgeImage.getGraphics();
			g4.setColor(shadow);
			g4.fillRect(0, 0, 2, scale);
			g4.setColor(border);
			g4.drawLine(0, 0, 0, scale - 1);
			g4.drawLine(0, 0, 1, 0);
			g4.drawLine(0, scale - 1, 1, scale - 1);

			cornerImage = Image.createImage(2, scale);
			final Graphics g5 = cornerImage.getGraphics();
			g5.setColor(shadow);
			g5.fillRect(0, 0, 2, scale);
			g5.setColor(border);
			g5.drawLine(0, 0, 1, 0);
			g5.drawLine(0, scale - 1, 1, scale - 1);

			shadowImage = Image.createImage(2, scale);
			final Graphics g6 = shadowImage.getGraphics();
			g6.setColor(edge);
			g6.fillRect(0, 0, 2, scale);
			g6.setColor(border);
			g6.drawLine(1, 0, 1, scale - 1);
			g6.drawLine(0, 0, 1, 0);
			g6.drawLine(0, scale - 1, 1, scale - 1);

			// Read back from the images, so in this branch cornerWidth and cornerHeight are both 2
			// and, since the shadow columns exist, edgeWidth and edgeHeight are both 1.
			cornerWidth = leftEdgeImage.getWidth();
			cornerHeight = rightEdgeImage.getWidth();

			edgeWidth = (shadowA == null) ? 0 : shadowA.getWidth();
			edgeHeight = (shadowB == null) ? 0 : shadowB.getWidth();
		} else {
			fillImage = Image.createImage(scale, scale);
			final Graphics g1 = fillImage.getGraphics();
			g1.setColor(fill);
			g1.fillRect(0, 0, scale, scale);

			leftEdgeImage = Image.createImage(scale, scale);
			final Graphics g2 = leftEdgeImage.getGraphics();
			g2.setColor(fill);
			g2.fillRect(0, 0, scale, scale);
			g2.setColor(edge);
			// The accent helper is given a box 2*scale+1 wide that starts at -scale; with scale 8
			// it spans -8 to 8, and only what lands on the 8-by-8 image shows, since drawing never
			// changes pixels outside an image.
			UiHelper.drawCornerAccents(g2, -scale, -1, (scale * 2) + 1, (scale * 2) + 1, edge);

			topEdgeImage = Image.createImage(scale, 2);
			final Graphics g3 = topEdgeImage.getGraphics();
			g3.setColor(edge);
			g3.fillRect(0, 0, scale, 2);

			rightEdgeImage = Image.createImage(scale, scale);
			final Graphics g4 = rightEdgeImage.getGraphics();
			g4.setColor(fill);
			g4.fillRect(0, 0, scale, scale);

			g4.setColor(border);
			UiHelper.drawCornerAccents(g4, -scale, -scale, (scale * 2) + 1, (scale * 2) + 1, border);

			bottomEdgeImage = Image.createImage(scale, scale);
			final Graphics g5 = bottomEdgeImage.getGraphics();
			g5.setColor(fill);
			g5.fillRect(0, 0, scale, scale);
			g5.setColor(shadow);
			UiHelper.drawCornerAccents(g5, -scale, -1, (scale * 2) + 1, (scale * 2) + 1, shadow);

			cornerImage = Image.createImage(scale, 2);
			final Graphics g6 = cornerImage.getGraphics();
			g6.setColor(shadow);
			g6.fillRect(0, 0, scale, 2);

			shadowImage = Image.createImage(scale, scale);
			final Graphics g7 = shadowImage.getGraphics();
			g7.setColor(fill);
			g7.fillRect(0, 0, scale, scale);

			g7.setColor(shadow);
			UiHelper.drawCornerAccents(g7, -scale, -scale, (scale * 2) + 1, (scale * 2) + 1, shadow);

			// Heights are read here instead of widths: cornerWidth and cornerHeight both equal
			// scale, and because shadowA and shadowB were never created, edgeWidth and edgeHeight
			// are 0.
			cornerWidth = leftEdgeImage.getHeight();
			cornerHeight = rightEdgeImage.getHeight();
			edgeWidth = (shadowA == null) ? 0 : shadowA.getHeight();
			edgeHeight = (shadowB == null) ? 0 : shadowB.getHeight();
		}
	}

	/**
	 * Static accessors for the private shadow columns; both yield null when the object was built
	 * without dropShadow.
	 */
	static Image getShadowA(final BorderImages images) {
		return images.shadowA;
	}

	static Image getShadowB(final BorderImages images) {
		return images.shadowB;
	}
}
