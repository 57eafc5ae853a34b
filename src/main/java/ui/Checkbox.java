/*
 * A bordered popup container with an optional title bar. It is placed on the display from a
 * position code, or sized from the requested content bounds and then centered. The header shows
 * the label, cut to fit. On pointer devices with interactivity enabled, the header also has a
 * square close cross that tracks press, drag and release, and releasing over the cross sends the
 * close command to the display. Colors fall back to the display's colors while their fields hold
 * -1. setLabel runs first in each constructor because labelHeight feeds both the height and the
 * origin used for children.
 */
package ui;

import app.ui.UiHelper;
import app.weather.AppConfig;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import phone.ProgressBar;

public class Checkbox extends Container {
	private String label;
	private int labelHeight = 0;
	private Font font;
	
	private int backgroundColor = -1;
	private int textColor2 = -1;
	
	/**
	 * These hold the close box's side and top-left corner in screen coordinates. They are set only
	 * for interactive popups on pointer devices and stay 0 otherwise.
	 */
	private int crossSize;
	private int crossX;
	private int crossY;
	private boolean interactive = false;
	/**
	 * pressed records a press that began on the close box. hovered says the pointer is over it now
	 * and makes the box draw inverted.
	 */
	private boolean pressed = false;
	private boolean hovered = false;
	
	public Checkbox(Widget child, String label, int position) {
		// Delegates with interactive set to true, so the close cross appears on pointer devices.
		this(child, label, position, true);
	}
	
	public Checkbox(Widget child, String label, int position, boolean interactive) {
		this.interactive = interactive;
		setLabel(label);
		
		// Only make popups interactive on devices with pointer events
		if (this.display.hasPointerEvents()) {
			this.active = true;
		}
		
		// The extra 3 px of width holds the shading drawn by paintBorder, and layoutWidth
		// subtracts it again below.
		this.width = 3 + child.width;
		this.height = labelHeight + child.height;
		// Titled popups add 2 px below the content, untitled ones 4 px.
		if (label != null) {
			this.height += 2;
		} else {
			this.height += 4;
		}
		
		// 1: bottom right, 0: centered, 2: bottom left
		if (position == 1) {
			this.posX = this.display.getWidth() - getWidth3() - 2;
			this.posY = this.display.getUsableHeight() - getHeight2() - 2;
		} else if (position == 0) {
			this.posX = (this.display.getWidth() - getWidth3()) / 2;
			this.posY = (this.display.getUsableHeight() - getHeight2()) / 2;
		} else if (position == 2) {
			this.posX = 0;
			this.posY = this.display.getUsableHeight() - getHeight2() - 2;
		}
	
		// Store the width without the shading
		layoutWidth = width - 3;
		
		// setLabel set the child origin to (1, labelHeight), so under the default layout mode
		// addChild snaps the child just below the header.
		addChild(child);
		
		// Add clickable close area
		if (interactive && this.display.hasPointerEvents()) {
			// The cross is a square labelHeight - 5 px wide, 4 px in from the right edge and 2 px
			// below the top; a 20 px header gives a 15 px box. It is computed from posX, so it
			// must come after positioning.
			this.crossSize = labelHeight - 5;
			this.crossX = posX + width - this.crossSize - 4;
			this.crossY = posY + 2;
		}
	}
	
	public Checkbox(int position, int maxWidth, int maxHeight, String label) {
		setLabel(label);
		
		// Height is capped at nine tenths of the usable height, using integer division; a 320 px
		// screen gives 320 - 32 = 288.
		int displayMaxHeight = display.getUsableHeight() - display.getUsableHeight() / 10;
		int displayMaxWidth = getPreferredWidth(0);
		
		// Progress bars need extra width
		if (this instanceof ProgressBar) {
			displayMaxWidth += 6;
		}
		
		// If content plus header would exceed the cap, the popup takes the cap. Otherwise it wraps
		// the content with the header and 3 px.
		if (maxHeight > displayMaxHeight - labelHeight) {
			this.height = displayMaxHeight;
		} else {
			this.height = maxHeight + labelHeight + 3;
		}
		
		// Widths over the preferred popup width are clamped to it. Otherwise 3 px are added for
		// the shading.
		if (maxWidth > displayMaxWidth) {
			this.width = displayMaxWidth;
		} else {
			this.width = maxWidth + 3;
		}

		posX = (display.getWidth() - getWidth3()) / 2;
		posY = (display.getUsableHeight() - getHeight2()) / 2;

		// Store the width without the shading
		layoutWidth = width - 3;
		
		// Add clickable close area
		if (interactive && this.display.hasPointerEvents()) {
			this.crossSize = labelHeight - 4;
			this.crossX = posX + width - labelHeight - 2;
			this.crossY = posY + 1;
		}
	}
	
	public final void disable(boolean disabled) {
		interactive = false;
	}
	
	private void setLabel(String label) {
		// Marks the popup inset and flagged and picks the title font. It then places the child
		// origin 1 px in from the left and below the header. labelHeight stays 0 when label is
		// null, so untitled popups put content at the top.
		this.inset = true;
		this.flagged = true;
		
		this.label = label;
		this.font = AppConfig.titleFont;
		
		if (this.label != null) {
			labelHeight = font.getHeight() + AppConfig.fontHeightMod;
		}
		
		layoutX = 1;
		layoutY = labelHeight;
		needsPaint = true;
	}
	
	private int getBackgroundColor() {
		// An unset header color falls back to getTextColor, so by default the bar is painted in
		// the foreground color.
		if (backgroundColor == -1) {
			return getTextColor();
		} else {
			return backgroundColor;
		}
	}
	
	public final void setBackgroundColor(int color) {
		this.backgroundColor = color;
	}
	
	private int getTextColor2() {
		// An unset title color falls back to the fill color, giving inverted text on the header
		// bar.
		if (textColor2 == -1) {
			return getFillColor();
		} else {
			return textColor2;
		}
	}
	
	public final void setTextColor2(int color) {
		textColor2 = color;
	}
	
	/** @return preffered width of popups in pixels **/
	public static int getPreferredWidth(int padding) {
		// The result is the configured percentage of the current screen width minus the 3 px of
		// shading; 240 px at 80 percent gives 189.
		if (padding == 0) {
			return UiHelper.currentScreen.getWidth() * AppConfig.popupWidthPercent / 100 - 3;
		} else {
			return UiHelper.currentScreen.getWidth() * AppConfig.popupWidthPercent / 100 - 3;
		}
	}
	
	/** @return preffered height of popups in pixels **/
	public static int getPreferredHeight(int textLength) {
		if (textLength == 0) {
			// The result is the configured percentage of the usable screen height minus 4 px; 300
			// px at 50 percent gives 146.
			return UiHelper.currentScreen.getUsableHeight() * AppConfig.popupHeightPercent / 100 - 4;
		} else {
			return UiHelper.currentScreen.getUsableHeight() * AppConfig.popupHeightPercent / 100 - 4;
		}
	}

	public final int getLabelHeight() {
		return labelHeight;
	}

	protected final void paintFrame(Graphics g, int content, boolean highlight) {
		String label = this.label;
		
		Graphics g2 = g;
		Checkbox popup = this;
		
		int absoluteX = popup.getAbsoluteX();
		int absoluteY = popup.getAbsoluteY();
		
		if (label != null) {
			// Paint our header
			Font oldFont = g2.getFont();
			
			g2.setColor(popup.getBackgroundColor());
			// The bar is 1 px narrower than the popup so the shading column stays free for
			// paintBorder.
			g2.fillRect(absoluteX, absoluteY, popup.width - 1, popup.labelHeight);
			
			if (popup.interactive && popup.display.hasPointerEvents()) {
				// While hovered, the box is filled and its diagonals are drawn in the header
				// color, so the cross appears inverted.
				if (popup.hovered) {
					g2.setColor(popup.getFillColor());
					g2.fillRect(popup.crossX, popup.crossY, popup.crossSize, popup.crossSize);
				}
				
				g2.setColor(popup.getFillColor());
				g2.drawRect(popup.crossX, popup.crossY, popup.crossSize, popup.crossSize);
				
				
				if (popup.hovered) {
					g2.setColor(popup.getBackgroundColor());
				}
				
				g2.drawLine(popup.crossX, popup.crossY, popup.crossX + popup.crossSize, popup.crossY + popup.crossSize);
				g2.drawLine(popup.crossX + popup.crossSize, popup.crossY, popup.crossX, popup.crossY + popup.crossSize);
				
				g2.setFont(popup.font);
				g2.setColor(popup.getTextColor2());
				
				// The title is left aligned and cut to the width minus the cross so it does not
				// run under the close box.
				g2.drawString(
					UiHelper.fitText (
						label,
						popup.font,
						popup.getWidth2() - popup.crossSize
					),
					absoluteX + 3,
					absoluteY + popup.font.getHeight() + AppConfig.fontVertMod,
					Graphics.LEFT | Graphics.BOTTOM
				);
				
				g2.setFont(oldFont);
			} else {
				g2.setFont(popup.font);
				g2.setColor(popup.getTextColor2());
				
				// Without a cross, the title is centered across the full popup width.
				g2.drawString(
					UiHelper.fitText (
						label,
						popup.font,
						popup.getWidth2()
					),
					absoluteX + popup.width / 2,
					absoluteY + popup.font.getHeight() + AppConfig.fontVertMod,
					Graphics.HCENTER | Graphics.BOTTOM
				);
				
				g2.setFont(oldFont);
			}
		}
		
		// Draw a shaded border
		paintBorder(g, true, labelHeight);
	}
	
	public final int getFillColor() {
		// The three color getters resolve -1 to the display's own background, foreground and
		// highlight colors.
		if (fillColor == -1) {
			return display.getBackgroundColor();
		} else { 
			return fillColor;
		}
	}
	
	public final int getTextColor() {
		if (textColor == -1) {
			return display.getForegroundColor();
		} else { 
			return textColor;
		}
	}

	public final int getAccentColor() {
		if (accentColor == -1) {
			return display.getHighlightColor();
		} else { 
			return accentColor;
		}
	}
	
	public final void center() {
		// Center on the display again
		posX = (display.getWidth() - getWidth3()) / 2;
		// Recomputes the same centered origin the constructors use, for example after the size
		// changed.
		posY = (display.getUsableHeight() - getHeight2()) / 2;
	}
	
	/**
	 * The hit area is the cross square grown by pointerForgive px on every side; a 15 px cross at
	 * x 200 with 5 px of forgiveness accepts x 195 to 220. A press anywhere else clears both
	 * flags.
	 */
	public final void onPress(int x, int y) {
		// Register the press
		if (interactive && x >= crossX - AppConfig.pointerForgive && x <= crossX + crossSize + AppConfig.pointerForgive
			&& y >= crossY - AppConfig.pointerForgive && y <= crossY + crossSize + AppConfig.pointerForgive) {
			pressed = true;
			hovered = true;
		} else {
			pressed = false;
			hovered = false;
		}
		
		// Update the screen
		display.markDirty();
		display.repaint();
	}
	
	/**
	 * Hover is set only when the press began on the cross. Sliding off clears hovered but keeps
	 * pressed, so sliding back highlights the box again.
	 */
	public final void onDrag(int x, int y) {
		// Register the drag
		if (interactive && pressed && x >= crossX - AppConfig.pointerForgive && x <= crossX + crossSize + AppConfig.pointerForgive
			&& y >= crossY - AppConfig.pointerForgive && y <= crossY + crossSize + AppConfig.pointerForgive) {
			hovered = true;
		} else {
			hovered = false;
		}
		
		// Update the screen
		display.markDirty();
		display.repaint();
	}
	
	/**
	 * The close command fires only when both the press and the release land on the cross. The
	 * pointer state is cleared on every release.
	 */
	public final void onRelease(int x, int y) {
		// Register the click, if released over the close button
		if (interactive && pressed && x >= crossX - AppConfig.pointerForgive && x <= crossX + crossSize + AppConfig.pointerForgive
			&& y >= crossY - AppConfig.pointerForgive && y <= crossY + crossSize + AppConfig.pointerForgive) {
			
			display.commandAction(UiHelper.closeCommand, display);
			display.repaint();
		}
		
		// Reset the pointer state
		pressed = false;
		hovered = false;
	}
	
}
