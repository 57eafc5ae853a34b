/*
 * A single-line text widget that draws its string fitted to the widget width. Alignment 0, 1 or 2
 * anchors the text at the left edge, the right edge or the centre. The short constructor sizes the
 * height from the font and lets paint derive the baseline.
 */
package ui;

import app.ui.UiHelper;
import app.weather.AppConfig;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TextItem extends Widget {

	
	private String text;
	private Font font;
	private int alignment;
	private int anchorFlags = 0;
	private int baselineOffset = -1;


	/**
	 * Passing -1 as baselineOffset makes paintContent put the baseline font height plus
	 * fontVertMod below the top.
	 */
	public TextItem(String text, int posX, int posY, int width, Font font, int alignment) {
		this(text, posX, posY, width, font.getHeight() + AppConfig.fontHeightMod, font, alignment, -1);
	}

	
	public TextItem(String text, int x, int y, int width, int height, Font font, int alignment, int baselineOffset){
		
		super(x, y, width, height);
		
		
		
		this.alignment = alignment;
		this.text = text;
		this.font = font;
		this.baselineOffset = baselineOffset;
		this.anchorFlags = 0;
		
		// alignment: 0 = left, 1 = right, 2 = centre
		switch (alignment){
		// Any other alignment value leaves anchorFlags at 0, and paintContent then draws nothing.
		case 0:
			anchorFlags = Graphics.LEFT | Graphics.BOTTOM;
			break;
		case 1:
			anchorFlags = Graphics.RIGHT | Graphics.BOTTOM;
			break;
		case 2:
			anchorFlags = Graphics.HCENTER | Graphics.BOTTOM;
			break;
		
		}
		
		
		
	}
	
	protected final void paintContent(Graphics g, boolean isFocused) {
		
		int x = getAbsoluteX();
		int y = getAbsoluteY();
		
		g.setFont(font);
		g.setColor(getTextColor());
		
		// Compute baseline Y a single time, independent of alignment
		int baselineY = (baselineOffset != -1)
		    ? (y + baselineOffset)
		    : (y + font.getHeight() + AppConfig.fontVertMod);
		
		switch (alignment){
		case 0:
			
			g.drawString(UiHelper.fitText(text, font, width), x, baselineY, anchorFlags);
	
			break;
		case 1:
		
			// Right alignment anchors at x + width and centre alignment at x + width/2, e.g. 40
			// pixels in for a width of 80.
			g.drawString(UiHelper.fitText(text, font, width), x + width, baselineY, anchorFlags);
		
			break;
		case 2:
			
			g.drawString(UiHelper.fitText(text, font,  width), x + width/2, baselineY, anchorFlags);
			
			break;
		
		}
		
		
	}
	
	
}
