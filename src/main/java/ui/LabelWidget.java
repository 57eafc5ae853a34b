/*
 * Draws a title above an optional child widget inside an absolute layout. The constructor pushes
 * the child down by heightFor(alignment), the title row height. paintContent centres the fitted
 * title over a double rule for alignment 1, or over a single rule with small pointed ends for any
 * other value.
 */
package ui;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

import app.weather.AppConfig;
import app.ui.UiHelper;

public final class LabelWidget extends Container {

	private int rowHeight = 0;
	private int alignment;
	private Font font;
	private String text;

	public LabelWidget(Widget content, String text, int alignment, int x, int y, int w, int h) {
		this.alignment = alignment;
		this.text = text;
		font = AppConfig.titleFont;
		rowHeight = heightFor(alignment);
		posX = x;
		posY = y;
		width = w;
		height = h;
		setAbsoluteLayout(0);
		if (text != null && content != null) {
			content.setY(rowHeight);
		}
		if (content != null) {
			addChild(content);
		}
	}

	public final String getText() {
		return text;
	}

	/**
	 * Alignment 1 gets two more pixels than the others, room for the second rule drawn two pixels
	 * under the first.
	 */
	public static int heightFor(int a) {
		switch (a) {
			case 1:
				return AppConfig.titleFont.getHeight() + 4 + AppConfig.fontHeightMod;
			default:
				return AppConfig.titleFont.getHeight() + 2 + AppConfig.fontHeightMod;
		}
	}

	protected final void paintContent(Graphics g, boolean focused) {
		if (text == null) {
			return;
		}
		int y = getAbsoluteY();
		// The baseline is measured with titleFont, while the text itself is drawn in
		// menuTitleFont.
		int baseline = y + font.getHeight() + AppConfig.fontVertMod + AppConfig.titleVertMod;
		g.setFont(AppConfig.menuTitleFont);
		g.setColor(getTextColor());
		String str = UiHelper.fitText(this.text, AppConfig.menuTitleFont, width);
		switch (alignment) {
			case 1:
				int centerX = getAbsoluteX() + width / 2;
				g.drawString(str, centerX, baseline, Graphics.BOTTOM | Graphics.HCENTER);
				int w = AppConfig.menuTitleFont.stringWidth(str);
				// The rules reach 3 pixels left and 2 pixels right of the text. E.g. centre 60 and
				// text width 40 give rules from 37 to 82 around text spanning 40 to 80.
				int lineX1 = centerX - w / 2 - 3;
				int lineX2 = lineX1 + w + 5;
				int lineY = y + (font.getHeight() + AppConfig.fontHeightMod);
				g.drawLine(lineX1, lineY, lineX2, lineY);
				lineY += 2;
				g.drawLine(lineX1, lineY, lineX2, lineY);
				break;
			default:
				// The rule runs from 3 pixels in to one twelfth of the width short of the right
				// edge, e.g. 3 to 110 for width 120 at x 0. The text is centred over that span,
				// not over the whole label.
				int offset = width / 12;
				int lineX = getAbsoluteX() + 3;
				int lineXEnd = getAbsoluteX() + width - offset;
				g.drawString(str, lineX + (lineXEnd - lineX) / 2, baseline, Graphics.BOTTOM | Graphics.HCENTER);
				lineY = y + (font.getHeight() + AppConfig.fontHeightMod);
				g.drawLine(lineX, lineY, lineXEnd, lineY);
				// Each end gets a small point: short segments just above and below the rule and a
				// single pixel on its line, outside the rule's end.
				lineX -= 3;
				g.drawLine(lineX + 1, lineY - 1, lineX + 2, lineY - 1);
				g.drawLine(lineX + 1, lineY + 1, lineX + 2, lineY + 1);
				g.drawLine(lineX, lineY, lineX, lineY);
				lineXEnd = lineXEnd + 1;
				g.drawLine(lineXEnd, lineY - 1, lineXEnd + 1, lineY - 1);
				g.drawLine(lineXEnd, lineY + 1, lineXEnd + 1, lineY + 1);
				g.drawLine(lineXEnd + 2, lineY, lineXEnd + 2, lineY);
		}
	}
}
