package ui;

import app.ui.Commands;
import app.ui.UiHelper;
import app.weather.AppConfig;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.TextBox;

public final class TextField extends Widget {
	public int maxLength;
	// Input type flags: 1 upper case, 2 lower case, 4 digits
	public int inputType;

	private StringBuffer text;
	// Store the start for scrolling
	private int scrollStart;
	// Store the end for scrolling
	private int visibleEnd;

	private Font font;
	private int charWidth;

	// The cursor location in the text field string
	private int cursor;
	
	private Scheduler keyCycler;
	
	/** A string of allowed chars **/
	private String allowedChars = new String();
	
	/** Allow the use of space bar? **/
	public boolean allowSpace = false;
	
	public boolean multiline = false;

	/** Notified when the fire key is pressed **/
	private TextFieldListener listener;

	public boolean autoCapitalize;

	private boolean unused = false;

	public TextField(int maxLength, Font textFont, int inputType2, int x, int y,
			int width) {
		this.maxLength = maxLength;
		this.font = textFont;
		this.inputType = inputType2;
		setTextColor(0);
		this.text = new StringBuffer(maxLength);

		this.keyCycler = new Scheduler(this);

		// Settings
		inset = true;
		active = true;

		// Widest character the input type may produce
		switch (inputType2) {
		case 1:
		case 3:
		case 5:
		case 7:
			charWidth = Math.max(font.charWidth('M'), font.charWidth('W'));
			break;
		case 2:
		case 6:
			charWidth = Math.max(font.charWidth('0'), font.charWidth('w'));
			break;
		default:
			charWidth = font.charWidth('0');
			break;
		}

		this.posX = x;
		this.posY = y;

		if (width > -1) {
			this.width = width;
		} else {
			this.width = charWidth * maxLength + 6 + 5;
		}
		this.height = font.getHeight() + AppConfig.fontHeightMod + 2;

		scrollStart = 0;
	}

	public final void paintContent(Graphics g, boolean highlight) {
		// Scrolling, Text normally 1px above the baseline level on text fields
		int fontUp = font.getHeight() + AppConfig.fontVertMod + AppConfig.otextFieldVertMod + 1;
		boolean checkScroll = false;
		
		// Background
		if (highlight) {
			g.setColor(0xFFFFFF);
			g.fillRect(getAbsoluteX(), getAbsoluteY(), width - 1, height - 1);
		}
		
		// Paint the text that we have written to the text field
		// Should we scroll the text to fit on the screen?
		if (text.length() > 0) {
			visibleEnd = text.length() - 1;
			String textInVisibleRange = "";
			for (int i = scrollStart; i < text.length(); i++) {
				textInVisibleRange += text.charAt(i);
				if (getAbsoluteX() + 3 + font.stringWidth(textInVisibleRange) >= getAbsoluteX() + getWidth3() - 3 - 3) {
					visibleEnd = i - 1;
					checkScroll = true;
					break;
				}
			}
		}

		g.getColor();
		// Update field color to indicate we are in edit mode
		if (parent.getFocused() == this) {
			flagged = true;
		} else {
			flagged = false;
		}
		
		// Draw fixed text
		if (text != null && text.length() > 0) {
			g.setFont(font);
			
			if (highlight) {
				g.setColor(getTextColor());
			} else {
				g.setColor(getFillColor());
				if (g.getGrayScale() < 80) {
					g.setColor(0xFFFFFF);
				} else {
					g.setColor(getTextColor());
				}
			}
			
			char[] chars = new char[visibleEnd + 1 - scrollStart];
			text.getChars(scrollStart, visibleEnd + 1, chars, 0);
			
			if (parent.getFocused() == this) {
				g.drawString(new String(chars), getAbsoluteX() + 3,
						getAbsoluteY() + fontUp, Graphics.LEFT
								| Graphics.BOTTOM);
			} else {
				g.drawString(text.toString(),
						getAbsoluteX() + 3, getAbsoluteY() + fontUp,
						Graphics.LEFT | Graphics.BOTTOM);
			}
		}

		if (parent.getFocused() == this) {
			int cursorLocation = getAbsoluteX() + 3;
			
			if (text.length() > 0) {
				char[] chars = new char[visibleEnd + 1 - scrollStart];
				text.getChars(scrollStart, visibleEnd + 1, chars, 0);
				
				if (chars.length > 0) {
					cursorLocation += font.charsWidth(chars, 0, chars.length);
				}
			}
			
			if (!keyCycler.isIdle()) {
				// Draw a red i-beam
				g.setColor(0xFF0000);
				g.drawLine(cursorLocation, getAbsoluteY() + 2, cursorLocation, getAbsoluteY() + height - 4);
				g.drawLine(cursorLocation + 1, getAbsoluteY() + 2, cursorLocation + 1, getAbsoluteY() + height - 4);
			} else if (cursor > 0 && cursor <= text.length()) {
				// Figure out where we are currently in text
				char lastLetter = text.charAt(cursor - 1);
				cursorLocation -= font.charWidth(lastLetter);
				
				// Check whether our cursor moved off the screen
				if (checkScroll) {
					scrollStart = visibleEnd + 1;
					if (visibleEnd > 1) {
						scrollStart = visibleEnd - 1;
					}
					
					// Redraw some text
					// Write out a white space over the current text
					int currentColor = g.getColor();
					g.setColor(0xFFFFFF);
					g.fillRect(getAbsoluteX(), getAbsoluteY(), getWidth3(), getHeight2());
					g.setColor(currentColor);
					
					char[] chars = new char[visibleEnd + 1 - scrollStart];
					text.getChars(scrollStart, visibleEnd + 1, chars, 0);
					
					cursorLocation = getAbsoluteX() + 3 + font.charsWidth(chars, 0, chars.length);
					g.drawString(new String(chars), getAbsoluteX() + 3, getAbsoluteY() + fontUp,
							Graphics.LEFT | Graphics.BOTTOM);
				}
				
				// Draw a padded block for the last letter
				g.fillRect(cursorLocation, getAbsoluteY() + 1, font.charWidth(lastLetter) + 1, height - 2);
				
				// Draw the letter on top of the block in white
				g.setColor(0xFFFFFF);
				g.drawChar(lastLetter, cursorLocation + 1, getAbsoluteY() + fontUp,
						Graphics.LEFT | Graphics.BOTTOM);
			}
		}
	}
	
	public final void setAllowedChars(String allowedChars) {
		this.allowedChars = allowedChars;
	}
	
	public final void setText(String start) {
		if (start.length() > 0) {
			StringBuffer newText = new StringBuffer(start);
			for (int i = 0; i < newText.length(); i ++) {
				char c = newText.charAt(i);

				// Character checks; their result is not used
				
				// DIGITS
				if ((inputType & 4) > 0) {
					if (Character.isDigit(c)) {
						continue;
					}
				}
				
				// UPPER CASE
				if ((inputType & 1) > 0) {
					if (Character.isUpperCase(c)) {
						continue;
					}
				}
				
				// LOWER CASE
				if ((inputType & 2) > 0) {
					if (Character.isLowerCase(c)) {
						continue;
					}
				}
				
				// ALLOWED CHARS LIST
				if (allowedChars.length() > 0) {
					if (allowedChars.indexOf(c) > -1) {
						continue;
					}
				}
				
				if (allowSpace) {
					if (c == ' ') {
						continue;
					}
				}
			}
			
			// The text is taken as given
			text = new StringBuffer(start);
			text.ensureCapacity(maxLength);
			cursor = text.length();
		} else {
			text = new StringBuffer(maxLength);
			cursor = 0;
		}
		
		invalidate();
	}
	
	public final String getText() {
		return text.toString();
	}
	
	public final void onKey(int keyCode) {
	       	int gameAction = 0;
		
	        try { gameAction = display.getGameAction(keyCode); } catch (IllegalArgumentException e) { System.out.println("ex on getGameAction for OTextField keyPressed"); }
		
		// 0-9 Keys we cycle between selections, unless we hit a non number key
		if (keyCode >= 48 && keyCode <= 57) {
			// Zero inserts a space when spaces are allowed
			if (keyCode == Canvas.KEY_NUM0 && inputType != 4 && allowSpace) {
				if (text.length() < maxLength) {
					text.insert(cursor ++, ' ');
					visibleEnd += 1;
				}
				invalidate();
				if (display != null) {
					display.requestRepaint();
				}
				
				return;
			}
			
			if (keyCycler.cycleKey(keyCode)) {
				invalidate();
			}
		} else {
			boolean noWait = keyCycler.isIdle();
			keyCycler.reset();
			
			// Delete the character before the cursor
			if ((gameAction == Canvas.LEFT || keyCode == AppConfig.backKeyCode || keyCode == AppConfig.clearKeyCode) && cursor > 0) {
				backspace();
			} else if ((keyCode == Canvas.KEY_POUND || keyCode == Canvas.KEY_STAR) && allowSpace && text.length() < maxLength) {
				text.insert(cursor ++, ' ');
				visibleEnd += 1;
				invalidate();
			} else {
				if (gameAction == Canvas.RIGHT) {
					if (!noWait && allowSpace && text.length() < maxLength) {
						text.insert(cursor, ' ');
						visibleEnd += 1;
						cursor += 1;
						
						invalidate();
					}

				} else if (gameAction == Canvas.FIRE) {
					// Fire notifies the listener
					keyCycler.reset();
					
					if (listener != null) {
						listener.onTextFieldAction(this);
					}
					
					invalidate();
				} else if (gameAction == Canvas.DOWN) {
					parent.focusNext(true);
					invalidate();
				} else if (gameAction == Canvas.UP) {
					parent.focusNext(false);
					invalidate();
				}
			}
		}
		
		if (display != null) {
			display.requestRepaint();
		}
	}
	
	public final void backspace() {
		// Remove the last inserted
		text.deleteCharAt(--cursor);
		visibleEnd --;
		
		// Update the recorded end loction if we need to
		if (visibleEnd + 1 - scrollStart == 0) {
			String reverse = "";
			
			for (int i = 0; i < text.length(); i ++) {
				reverse += text.charAt(visibleEnd - i);
				
				int drawWidth = getWidth3() - 6 - 3 - charWidth;
				if (font.stringWidth(reverse) >= drawWidth) {
					scrollStart -= (i + 1 << 1) / 3;
					visibleEnd -= (i + 1 << 1) / 3;
					
					invalidate();
					display.requestRepaint();
					return;
				}
			}
			
			scrollStart = 0;
			visibleEnd = text.length() - 1;
		}
		
		invalidate();
	}

	public final void onMessage() {
		if (parent.getFocused() == this) {
			invalidate();
		}
		
		if (display != null) {
			display.requestRepaint();
		}
	}

	public final void onChar() {
		keyCycler.reset();
		
		if (listener != null) {
			listener.onTextFieldAction(this);
		}
		
		invalidate();
	}
	
	public final void onPress(int x2, int y2) {
		if (contains(x2, y2) && hasParent() && !isFocusable()) {
			// Tapping on the text field gives it focus
			parent.setFocused(this);
			parent.invalidate();
			
			if (display != null) {
				display.repaint();
			}
		}
	}
	
	public final int length() {
		return text.length();
	}
	
	public final void insertChar(char keyChar) {
		if (autoCapitalize) {
			if (text.length() == 0 || text.charAt(text.length() - 1) == ' ') {
				keyChar = (char) Character.toUpperCase(keyChar);
			}
		}
		
		text.insert(cursor++, keyChar);
	}
	
	public final void deleteBeforeCursor() {
		if (text != null && cursor > 0) {
			text.deleteCharAt(--cursor);
		}
	}
	
	/** @return the allowedChars string **/
	public final String getHint() {
		return allowedChars;
	}
	
	/** Edits the text in the phone's own text box; OK takes its text, Back keeps the old one. */
	public final void startEditing() {
		keyCycler.reset();
		final TextBox box = new TextBox(AppConfig.lcduiTextFieldTitle, text.toString(), maxLength,
				inputType == 4 ? javax.microedition.lcdui.TextField.NUMERIC : javax.microedition.lcdui.TextField.ANY);
		box.addCommand(Commands.okCommand);
		box.addCommand(UiHelper.backCommand);
		box.setCommandListener(new CommandListener() {
			public void commandAction(Command c, Displayable d) {
				if (c == Commands.okCommand) {
					setText(box.getString());
				}
				UiHelper.currentDisplay.setCurrent(display);
			}
		});
		UiHelper.currentDisplay.setCurrent(box);
	}

	public final void setListener(TextFieldListener listener) {
		this.listener = listener;
	}
}
