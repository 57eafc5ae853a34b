/*
 * A focusable, clickable text button sized to its label plus 4 px on each side and 2 px above and
 * below. Arrow keys move focus within the parent; FIRE, or a pointer release inside the button,
 * calls the listener's onResult. A pointer press only takes focus. An empty label makes the button
 * invisible.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextButton extends Widget {

	private TextFont font;
	private String label;
	private int focusColor = -1;
	private int fillColor = -1;
    private ResultListener4 listener;
    private static int defaultTint = 0xC00000;
    private boolean enabled = true;
	
	public TextButton(int id, int yPos, String message) {
		posX = 0;
		posY = yPos;
		label = message;
		font = UiSettings.buttonFont;
		// For example, a label 50 px wide gives a button 58 px wide.
		width = font.stringWidth(message) + 4 + 4;
		height = font.getHeight() + 2 + 2;
		bordered = false;
		clickable = true;
		focusable = true;
		if (message.equals("")) {
			//Make invisible if the label is blank
			visible = false;
		}
	}
	
	public final void setListener(ResultListener4 l) {
		listener = l;
	}
	
	protected final void paintContent(Graphics g, boolean hasFocus) {
        int textColor;
		// Unfocused text uses focusColor if set, otherwise the foreground. Focused text uses the
		// highlight colour when selectable, otherwise fillColor if set, otherwise defaultTint.
		if (hasFocus == false) {
			textColor = (this.focusColor != -1) ? this.focusColor : getForeground();
		} else {
			textColor = isSelectable() ? getHighlightColor() : (this.fillColor != -1) ? this.fillColor : defaultTint;
		}
        boolean forceFocused = false;
		// A button that has focus but is not selectable gets light corner accents and a
		// forced-focus frame; a disabled button gets accents in the theme's disabled colour.
		// enabled is read only here, so it affects painting alone.
		if (parent.getFocused() == this && isSelectable() == false) {
			//Force-focused
			UiHelper.drawCornerAccents(g, getAbsoluteX(), getAbsoluteY(), getWidth2() - 1, getHeight2() - 1, 0xf0f0f0);
            forceFocused = true;
		} else if (enabled == false) {
            //Disabled
			UiHelper.drawCornerAccents(g, getAbsoluteX(), getAbsoluteY(), getWidth2() - 1, getHeight2() - 1, GameScreen.instance.theme.disabledColor);
		}
        g.setColor(getForeground());
        UiHelper.drawRoundedFrame(g, getAbsoluteX(), getAbsoluteY(), getWidth2() - 1, getHeight2() - 1, getForeground(), forceFocused);
        g.setColor(textColor);
		font.drawText(g, label, getAbsoluteX() + getWidth2() / 2, getAbsoluteY() + getHeight2() / 2, Graphics.HCENTER | Graphics.VCENTER);
	}

	public final void handleKey(int keyCode) {
		switch (display.getGameAction(keyCode)) {
		case Canvas.UP:
		case Canvas.LEFT:
			parent.moveFocus(false);
			refresh();
			break;
		case Canvas.RIGHT:
		case Canvas.DOWN:
			parent.moveFocus(true);
			refresh();
			break;
		case Canvas.FIRE:
			if (listener != null) {
                listener.onResult(this);
            }
			break;
		}
		// Repaints after every key, including keys that were not handled.
		display.repaintNow();
	}

    public final void onPointerPressed(int x, int y) {
        if (containsPoint(x, y) && isVisible()) {
            parent.setFocus(this);
            parent.refresh();
            display.repaintNow();
        }
    }

    public final void onPointerReleased(int x, int y) {
        if (containsPoint(x, y) && isVisible()) {
            if (listener != null) {
                listener.onResult(this);
            }
            refresh();
            display.repaintNow();
        }
    }
    
	/**
	 * Matches the height the constructor gives a button in this font.
	 */
	public static int paddedHeight(TextFont font) {
		return font.getHeight() + 4;
	}

	public final void setLabel(String text) {
		label = text;
		int oldWidth = width;
		width = font.stringWidth(text) + 4 + 4;
		// Keeps the button centred on the same point; a width that grows by 10 moves posX 5 to the
		// left.
		posX -= (width - oldWidth) / 2;
	}
	
	/**
	 * Modes 0 to 4 place the button at the parent's left edge, quarter point, centre,
	 * three-quarter point, or right edge; any other value changes nothing. For example, a parent
	 * at x 0 and width 200 with a 40 px button in mode 1 gives 50 - 20 = 30.
	 */
	public final void setAlignment(int mode) {
        switch (mode) {
        case 0:
            setPosX(parent.getPosX());
            return;
        case 1:
            setPosX(parent.getPosX() + (parent.getWidth2() / 4) - getWidth2() / 2);
            return;
        case 2:
            setPosX(parent.getPosX() + (parent.getWidth2() / 2) - getWidth2() / 2);
            return;
        case 3:
            setPosX(parent.getPosX() + (parent.getWidth2() * 3 / 4) - getWidth2() / 2);
            return;
        case 4:
            setPosX(parent.getPosX() + parent.getWidth2() - getWidth2());
            break;
        }
    }

    /**
     * Marks the button disabled, which changes only how it is painted.
     */
    public final void disable(boolean isSoftKey) {
        enabled = false;
    }


}
