/*
 * Draws and toggles a square check box widget whose size follows the screen width. A shared static
 * iconSize is set from the screen on construction and in createIcon: 7 below 150 pixels wide, 12
 * above 200, and otherwise left at its last value, starting at 10. paintContent draws a filled,
 * shadowed box when focused and an X when selected. onKey moves focus or toggles the box, and
 * layout shifts it down within a TextItem row.
 */
package ui;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.weather.AppConfig;

public final class CheckBox extends Widget {

	/**
	 * Static, so every box and icon uses the size last chosen by updateSize.
	 */
	private static int iconSize = 10;
	private boolean selected = false;

	public CheckBox(int x, int y) {
		posX = x;
		posY = y;
		updateSize(display);
		// The widget is one pixel larger than the icon, e.g. 11 by 11 at the starting size.
		width = iconSize + 1;
		height = width;
		active = true;
	}

	public final void setSelected(boolean selected) {
		this.selected = selected;
	}

	public final boolean isSelected() {
		return selected;
	}

	/**
	 * Resizes the shared iconSize from screen first, then returns a standalone square filled with
	 * color, outlined in shadow and crossed corner to corner when checked.
	 */
	public static Image createIcon(boolean checked, int color, int shadow, Screen screen) {
		updateSize(screen);
		Image img = Image.createImage(iconSize, iconSize);
		Graphics g = img.getGraphics();
		g.setColor(color);
		g.fillRect(0, 0, iconSize, iconSize);
		g.setColor(shadow);
		g.drawRect(0, 0, iconSize - 1, iconSize - 1);

		if (checked) {
			g.drawLine(1, 1, iconSize - 2, iconSize - 2);
			g.drawLine(iconSize - 2, 1, 1, iconSize - 2);
		}

		return img;
	}

	private static void updateSize(Screen screen) {
		if (screen.getWidth() < 150) {
			iconSize = 7;
		} else if (screen.getWidth() > 200) {
			iconSize = 12;
		}
	}

	protected final void paintContent(Graphics g, boolean focused) {
		int x = getAbsoluteX();
		int y = getAbsoluteY();

		g.setColor(getTextColor());
		// The outline is two pixels smaller than the widget, which leaves the right and bottom
		// edges for the focus shadow lines.
		g.drawRect(x, y, (width - 2), (height - 2));

		if (focused) {
			g.setColor(0xECECEC); // focus background
			g.fillRect((x + 1), (y + 1), (width - 3), (height - 3));

			g.setColor(getTextColor());
			g.drawLine(x + 1, y + height - 1, (x + width - 1), (y + height - 1));
			g.drawLine(x + width - 1, y + 1, (x + width - 1), (y + height - 1));

			if (selected) {
				g.setColor(0xFF0000);
				// Screens wider than 150 pixels get a three-line-thick red X; narrower ones get a
				// single-pixel X.
				if(display.getWidth() > 150){
					g.drawLine(x + 2, y + 1, (x + width - 3), (y + height - 4));
					g.drawLine(x + 1, y + 1, (x + width - 3), (y + height - 3));
					g.drawLine(x + 1, y + 2, (x + width - 4), (y + height - 3));

					g.drawLine(x + width - 4, y + 1, x + 1, y + height - 4);
					g.drawLine(x + width - 3, y + 1, x + 1, y + height - 3);
					g.drawLine(x + width - 3, y + 2, x + 2, y + height - 3);
				} else {
					g.drawLine(x + 1, y + 1, (x + width - 3), (y + height - 3));
					g.drawLine(x + width - 3, y + 1, x + 1, y + height - 3);
				}
			}
		} else {
			if (selected) {
				g.setColor(getTextColor());
				g.drawLine(x + 1, y + 1, (x + width - 3), (y + height - 3));
				g.drawLine(x + width - 3, y + 1, x + 1, y + height - 3);
			}
		}
	}

	/**
	 * UP and DOWN move focus back or forward through the parent, and RIGHT and FIRE toggle the
	 * selection. Any other action changes nothing but still requests a repaint.
	 */
	public final void onKey(int keyCode) {
		switch (display.getGameAction(keyCode)) {
			case Canvas.UP:
				parent.focusNext(false);
				invalidate();
				break;
			case Canvas.DOWN:
				parent.focusNext(true);
				invalidate();
				break;
			case Canvas.RIGHT:
			case Canvas.FIRE:
				selected = !selected;
				invalidate();
				break;
		}
		if (display != null) {
			(display).requestRepaint();
		}
	}

	// centre the box vertically within the text item
	public final void layout(TextItem box) {
		int i = 0;
		// E.g. box height 20, fontHeightMod 0 and own height 11 give offset 4, so posY grows by 5
		// plus checkBoxVertMod. The shift is added to posY, so a second call moves the box again.
		int offset = (box.getHeight2() - AppConfig.fontHeightMod - getHeight2()) / 2;
		posY += offset + 1 + AppConfig.checkBoxVertMod;
	}
}
