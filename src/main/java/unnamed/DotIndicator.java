/*
 * Paints a filled round dot in a colour blended between two colours by the parent layout's blend
 * level. The constructor works out the dot size and the offsets into the inherited size and origin
 * fields, and draw offsets the dot from the given origin by sizeW and sizeH.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class DotIndicator extends PaintableBase {

	private int dotSize;
	private int color;

	public DotIndicator(RichTextLayout parent, TextFont font, int startColor, int endColor, int left, int right) {
		super();

		BrowserStyle style = RichTextLayout.getStyleOf(parent);
		this.color = UiHelper.blendColors(startColor, endColor, style.blendLevel);
		// Dot size is the baseline divided by three, rounded up: a baseline of 10 gives 12/3 = 4.
		this.dotSize = ((font.getBaseline() + 2) / 3);

		// With baseline 10 and dotSize 4, sizeW = left - 32/3 = left - 10, and sizeH = right -
		// 14/2 = right - 7.
		sizeW = left - (dotSize << 3) / 3;
		sizeH = right - (dotSize + font.getBaseline()) / 2;
		originX = right - font.getBaseline();
		originY = originX + font.getHeight();
	}

	public void draw(Graphics g, int originX, int originY) {
		g.setColor(color);
		g.fillArc(sizeW + originX, sizeH + originY, dotSize, dotSize, 0, 360);
	}

}
