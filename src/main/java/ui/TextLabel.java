/*
 * Multi-line text widget that wraps its label once at construction, sizes itself to the line
 * count, and paints each line left-aligned with 4 pixels of padding.
 */
package ui;

import app.ui.StringTable;
import app.ui.TextWrapper;
import app.weather.AppConfig;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextLabel extends Widget {

	
	private Font font = null;

	private StringTable lines;
	
	public TextLabel(int width, String label, Font font){
			
			this.font = font;
		
		if (label == null)
			label = " ";
		
		StringTable lines;
		
		// The wrap width is the widget width minus 8, leaving 4 pixels on each side.
		lines = TextWrapper.wrap(label, font, width-4-4, -1, true);
		
		
		// E.g. 3 lines with font height 16 and fontHeightMod 2 give 3*18 + 2 = 56.
		int height = (font.getHeight() + AppConfig.fontHeightMod) * lines.size() + AppConfig.fontHeightMod;
		
		this.lines = lines;
		this.height = height;
		this.width = width;
		
		this.invalidate();
		
		
	}

	public final void paintContent(Graphics g, boolean isFocused) {
	
		int y = getAbsoluteY();
		
		

		g.setFont(this.font);
		g.setColor(this.getTextColor());

		// The first baseline sits one line pitch below the top, since strings are anchored at
		// their bottom.
		y += font.getHeight() +AppConfig.fontHeightMod;

		for (int i = 0; i < this.lines.size(); i++) {

			
			g.drawString(this.lines.get(i), getAbsoluteX()+4, y+ AppConfig.fontVertMod, Graphics.LEFT | Graphics.BOTTOM);
			y += font.getHeight() + AppConfig.fontHeightMod;

		}
		
		
		
	}
	
}
