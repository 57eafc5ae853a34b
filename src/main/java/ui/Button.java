/*
 * A push button that sizes itself from its label and the button font, draws a rounded frame around
 * the label, and hands activation to an EventHandler. Keys move focus through the parent or fire
 * the listener, and a press inside its bounds takes focus and fires. It must be attached to a
 * parent before painting or handling input.
 */
package ui;

import app.ui.UiHelper;
import app.weather.AppConfig;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class Button extends Widget {
	private Font font;
	private String label;
	
	private EventHandler listener;
	
	public Button(int x, int y, String label) {
		this.posX = x;
		this.posY = y;
		
		this.label = label;
		this.font = AppConfig.buttonFont;
		
		// The width is the label width plus 2 px on the left and 5 px on the right, so a 40 px
		// label gives 47.
		this.width = 2 + font.stringWidth(label) + 3 + (3 - 1);
		this.height = font.getHeight() + AppConfig.fontHeightMod + 2 + 2;
		
		this.inset = false;
		this.active = true;
	}

	protected final void paintContent(Graphics g, boolean highlight) {
		g.setFont(font);
		
		int prevColor = getTextColor();
		
		// Background with rounded edges
		boolean styled = false;
		if (parent.getFocused() == this) {
			UiHelper.fillRoundedBox(g, getAbsoluteX(), getAbsoluteY(),
				getWidth3() - 1, getHeight2() - 1, 0xEBEBEB);
			
			// Only a focused button gets the light fill and dark red text. Otherwise the label
			// uses the normal text color.
			prevColor = 0xC00000;
			styled = true;
		}
		
		// Border
		g.setColor(getTextColor());
		UiHelper.drawRoundedFrame(g, getAbsoluteX(), getAbsoluteY(),
			getWidth3() - 1, getHeight2() - 1, getTextColor(), styled);
		
		// Text
		g.setColor(prevColor);
		g.drawString(label, getAbsoluteX() + 2 + 1, getAbsoluteY() + 2 +
			font.getHeight() + AppConfig.fontVertMod - 1, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	/**
	 * Up and down move focus within the parent's order, and fire runs the listener. A repaint is
	 * requested after every key, mapped or not.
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
			case Canvas.FIRE:
				if (listener != null) {
					listener.handle(this);
				}
				
				invalidate();
				break;
		}
		
		if (display != null) {
			display.requestRepaint();
		}
	}

	public final void onPress(int x2, int y2) {
		// Presses reach every active child, so this bounds check decides whether the press belongs
		// to this button.
		if (contains(x2, y2)) {
			parent.setFocused(this);
			
			if (listener != null) {
				listener.handle(this);
			}
			
			invalidate();
		}
	}
	
	public final void setListener(EventHandler listener) {
		this.listener = listener;
	}
}
