/*
 * Single-line text entry widget that keeps its text in a StringBuffer bounded by maxLength and
 * draws a horizontally scrolled window of it. Input takes one of two routes. When UiSettings
 * selects the native field (always, or only in portrait), handleKey and pointer release open an
 * LCDUI TextBox, and commandAction copies its result back through setText. Otherwise handleKey2
 * reads keypad codes, uses the RetryScheduler for multi-tap, and uses game actions for caret and
 * focus moves. caretPos, scrollOffset and lastIndex are shared by the editing methods and
 * paintContent, and adjustScroll recomputes the window after edits. The star key switches between
 * digit, letter and symbol modes, and each switch shows a mode icon whose alpha a repeating timer
 * task drives.
 */
package unnamed;

import java.util.TimerTask;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextBox;

public final class TextInput extends Widget implements CommandListener
{
	private int maxLength;
	private StringBuffer buffer;
	/**
	 * Insertion index into buffer, from 0 to length; characters before it are drawn left of the
	 * caret.
	 */
	private int caretPos;
	/**
	 * Index of the first visible character when the text is wider than the inner width.
	 */
	private int scrollOffset;
	/**
	 * Index of the last character drawn in the scrolled window.
	 */
	private int lastIndex;
	/**
	 * Scheduled while a multi-tap key is still cycling its characters; the painter and key handler
	 * treat that as a pending character.
	 */
	private RetryScheduler caretBlinker;
	/**
	 * Bit flags that setText tests: 1 uppercase, 2 lowercase, 4 digits; 4 alone is a numeric-only
	 * field.
	 */
	private int inputMode;
	private String allowedChars = "";
	public boolean allowSpaces = false;
	private boolean wasShown = false;
	private TextFont font;
	private SelectionListener2 listener;
	/**
	 * True until the first paint, which moves the caret to the end of whatever text was set.
	 */
	private boolean needsLayout = true;
	public boolean titleCase;
	public boolean upperCase;
	private TimerTask blinkTask;
	/**
	 * Alpha of the mode icon; paintContent skips the icon once this reaches 0.
	 */
	int blinkAlpha = 100;
	private int defaultMode;
	/**
	 * Active keypad set and icon: 0 digits, 1 letters, 2 symbols.
	 */
	private int mode;
	private Image imageNumeric;
	private Image imageAlpha;
	private Image imageSymbol;
	private Image currentImage;
	private TextBox textBox;
	private static final Command okCommand;
	private static final Command cancelCommand;

	/**
	 * Acts only while the native TextBox route is selected. Ok or menu copies the TextBox text
	 * back, Cancel returns to the game screen, and Back closes the TextBox if it is showing or
	 * else forwards the command to the game screen.
	 */
	public final void commandAction(Command command, Displayable displayable)
	{
		if(UiSettings.lcduiTextField || UiSettings.lcduiTextFieldPortrait && GameScreen.instance.getWidth() < GameScreen.instance.getHeight())
		{
			if(command == AppUtil.menuCommand || command == okCommand)
			{
				String s = textBox.getString();
				// Modes 1 and 5 accept uppercase but not lowercase, so without this setText would
				// drop every lowercase letter.
				if(inputMode == 1 || inputMode == 5)
					s = s.toUpperCase();
				setText(s);
				// Second pass over the raw TextBox text that replaces the first setText; e.g. "AB
				// C" becomes "ABC".
				if(!allowSpaces)
				{
					StringBuffer stripped = new StringBuffer("");
					for(int i = 0; i < s.length(); i++)
					{
						char c2;
						if((c2 = s.charAt(i)) != ' ')
							stripped.append(c2);
					}

					setText(stripped.toString());
				}
				refresh();
				if(GameScreen.instance != null)
					GameScreen.instance.repaintNow();
				GameScreen.display.setCurrent(GameScreen.instance);
			}
			if(command == cancelCommand)
			{
				GameScreen.display.setCurrent(GameScreen.instance);
				return;
			}
			if(command == AppUtil.backCommand)
			{
				if(GameScreen.display.getCurrent() == textBox)
				{
					GameScreen.display.setCurrent(GameScreen.instance);
					return;
				}
				GameScreen.instance.commandAction(command, displayable);
			}
		}
	}

	/**
	 * Width is the given text width plus 8; height is one font line plus 2. A numeric-only mode
	 * (4) starts in digit mode 0, and every other mode starts in letter mode 1.
	 */
	public TextInput(int maxlength, TextFont textfont, int inputmode, int x, int y, int maxwidth)
	{
		maxLength = maxlength;
		font = textfont;
		inputMode = inputmode;
		defaultMode = inputmode;
		setForegroundOverride(0);
		buffer = new StringBuffer(maxlength);
		caretBlinker = new RetryScheduler(this);
		bordered = true;
		clickable = true;
		focused = true;
		posX = x;
		posY = y;
		width = maxwidth + 8;
		height = textfont.getHeight() + 2;
		setBorderTop(3);
		setBorderLeft(3);
		resetPadding(1);
		if(inputmode == 4)
			mode = 0;
		else
			mode = 1;
		scrollOffset = 0;
		if(imageNumeric == null)
			imageNumeric = AppUtil.loadImage("/res/t_123.png");
		if(imageAlpha == null)
			imageAlpha = AppUtil.loadImage("/res/t_abc.png");
		if(imageSymbol == null)
			imageSymbol = AppUtil.loadImage("/res/t_sym.png");
	}

	public TextInput(int maxlength, TextFont textfont, int inputmode, int x, int y)
	{
		// Sizes the field for maxlength of the widest accepted glyph plus 30; e.g. a 6 px widest
		// digit and maxlength 4 give 24 + 30 = 54, so width is 62.
		this(maxlength, textfont, inputmode, x, y, maxCharWidth(maxlength, inputmode, textfont) + 30);
	}

	/**
	 * Finds the smallest start index at which characters start..idx fit the inner width, so idx
	 * becomes the last visible character. E.g. with 8 px glyphs, a 40 px inner width and idx 9,
	 * starts 0 to 4 give widths 80 down to 48, so scrollOffset becomes 5. An idx past the end is
	 * clamped, and an empty buffer leaves scrollOffset unchanged.
	 */
	private void adjustScroll(int idx)
	{
		if(buffer.length() > 0)
		{
			int i = 0;
			if(idx + 1 > buffer.length())
				idx = buffer.length() - 1;
			for(; font.stringWidth(buffer.toString().substring(i, idx + 1)) > getInnerWidth(); i++);
			scrollOffset = i;
		}
	}

	/**
	 * When inset1 is true, this fills a light background, draws only the window
	 * scrollOffset..lastIndex and shows the mode icon; otherwise it draws the whole buffer. The
	 * caret is drawn only while this widget holds the parent's focus.
	 */
	public final void paintContent(Graphics g, boolean inset1)
	{
		inset = inset1;
		if(inset1 && !isDisabled())
		{
			g.setColor(15790320);
			g.fillRect(getAbsoluteX(), getAbsoluteY(), width - 1, height - 1);
		}
		if(needsLayout)
		{
			caretPos = buffer.length();
			lastIndex = caretPos - 1;
			adjustScroll(lastIndex);
		}
		if(buffer != null && buffer.length() > 0)
		{
			if(!inset1)
			{
				g.setColor(getBackground());
				// dark backgrounds get white text
				if(g.getGrayScale() < 80)
					g.setColor(16777215);
				else
					g.setColor(getForeground());
			} else
			{
				g.setColor(getForeground());
			}
			// backspace never adjusts lastIndex, so it can point past the end and is clamped
			// before the visible slice is copied.
			if(lastIndex + 1 > buffer.length())
				lastIndex = buffer.length() - 1;
			char ac[] = new char[lastIndex + 1 - scrollOffset];
			buffer.getChars(scrollOffset, lastIndex + 1, ac, 0);
			String s = inset1 ? new String(ac) : buffer.toString();
			// Anchor 36 is Graphics.BOTTOM|LEFT, so the text's bottom sits one font height below
			// the top edge.
			font.drawText(g, s, getAbsoluteX() + 3, getAbsoluteY() + font.getHeight(), 36);
		}
		if(isDisabled())
			return;
		if(parent.getFocused() == this)
		{
			// Caret x is the left inset plus the width of the visible characters before caretPos.
			int i = getAbsoluteX() + 3;
			if(buffer.length() > 0)
			{
				char ac1[] = new char[caretPos - scrollOffset];
				buffer.getChars(scrollOffset, caretPos, ac1, 0);
				if(ac1.length > 0)
					i += font.charsWidth(ac1, 0, ac1.length);
			}
			// With no multi-tap pending, a red caret line is drawn. While a character is pending,
			// the character before the caret is shown inverted instead: a fill in the current text
			// colour with the character drawn in white.
			if(!caretBlinker.isScheduled())
			{
				g.setColor(0xff0000);
				g.drawLine(i, getAbsoluteY() + 2, i, (getAbsoluteY() + height) - 4);
			} else
			if(caretPos > 0 && caretPos <= buffer.length())
			{
				// highlight the character still being cycled on the key
				char c = buffer.charAt(caretPos - 1);
				int k = i - font.charWidth(c);
				g.fillRect(k, getAbsoluteY() + 1, font.charWidth(c) + 1, height - 2);
				g.setColor(0xffffff);
				font.drawText(g, String.valueOf(c), k + 1, getAbsoluteY() + font.getHeight(), 36);
			}
		}
		if(inset1 && !isDisabled() && blinkAlpha > 0)
		{
			switch(mode)
			{
			case 0:
				currentImage = imageNumeric;
				break;

			case 1:
				currentImage = imageAlpha;
				break;

			case 2:
				currentImage = imageSymbol;
				break;
			}
			// The current mode's icon is thresholded, given blinkAlpha and rebuilt as an RGB image
			// on each paint. Anchor 40 (BOTTOM|RIGHT) pins it to the widget's bottom-right corner.
			int ai[] = UiHelper.getThresholdedPixels(currentImage);
			UiHelper.applyAlpha(ai, blinkAlpha);
			currentImage = Image.createRGBImage(ai, currentImage.getWidth(), currentImage.getHeight(), true);
			if(currentImage != null)
				g.drawImage(currentImage, getAbsoluteX() + width, getAbsoluteY() + height, 40);
		}
		needsLayout = false;
	}

	public final void setAllowedChars(String s)
	{
		allowedChars = s;
	}

	/**
	 * Keeps only the characters that the mode bits, allowedChars or allowSpaces accept, and logs
	 * each rejected one to stderr; e.g. with inputMode 4, "a1b2" becomes "12". Case rules then
	 * apply and the caret moves to the end. Empty or fully rejected input resets the caret and
	 * window to 0.
	 */
	public final void setText(String s1)
	{
		if(s1 == null)
			s1 = "";
		StringBuffer stringbuffer = new StringBuffer(s1.length());
		for(int i = 0; i < s1.length(); i++)
		{
			char c = s1.charAt(i);
			if((inputMode & 4) > 0 && Character.isDigit(c) || (inputMode & 1) > 0 && Character.isUpperCase(c) || (inputMode & 2) > 0 && Character.isLowerCase(c) || allowedChars.length() > 0 && allowedChars.indexOf(c) > -1 || allowSpaces && c == ' ')
				stringbuffer.append(c);
			else
				System.err.println(new StringBuffer().append("'").append(c).append("' violates constraints").toString());
		}

		String s3;
		if((s3 = stringbuffer.toString()).length() > 0)
		{
			if(upperCase)
				s3 = s3.toUpperCase();
			if(titleCase)
				s3 = toTitleCase(s3);
			buffer = new StringBuffer(s3);
			buffer.ensureCapacity(maxLength);
			caretPos = buffer.length();
			lastIndex = buffer.length() - 1;
		} else
		{
			buffer = new StringBuffer(maxLength);
			caretPos = 0;
			scrollOffset = 0;
			lastIndex = 0;
		}
		refresh();
	}

	public final String getText()
	{
		return buffer.toString();
	}

	/**
	 * Without the native route, every key goes to handleKey2. With it, game actions move focus,
	 * the back key deletes a character or sends Back when the text is empty, and key code -5 opens
	 * a TextBox seeded with the current text. Other keys reach handleKey2 only when
	 * AppConfig.dualInputTextFields is set.
	 */
	public final void handleKey(int keycode)
	{
		if(!UiSettings.lcduiTextField && (!UiSettings.lcduiTextFieldPortrait || GameScreen.instance.getWidth() >= GameScreen.instance.getHeight()))
		{
			handleKey2(keycode);
			return;
		}
		int i;
		// Game actions 5 and 6 are Canvas RIGHT and DOWN; 1 and 2 below are UP and LEFT.
		if((i = GameScreen.instance.getGameAction(keycode)) == 6 || i == 5)
		{
			parent.moveFocus(true);
			refresh();
			if(GameScreen.instance != null)
				GameScreen.instance.repaintNow();
			return;
		}
		if(i == 1 || i == 2)
		{
			parent.moveFocus(false);
			refresh();
			if(GameScreen.instance != null)
				GameScreen.instance.repaintNow();
			return;
		}
		if(keycode == UiSettings.backKeyCode)
		{
			if(buffer != null && !buffer.toString().equals(""))
			{
				deleteChar();
				if(GameScreen.instance != null)
					GameScreen.instance.repaintNow();
				return;
			}
			// There is no return after this, so the key code still reaches the checks below.
			sendCommand(AppUtil.backCommand);
		}
		if(keycode == -5)
		{
			// edit the text in a native TextBox
			GameScreen.instance.keyReleased(keycode);
			int j = 0;
			// TextField constraint 2 is NUMERIC for digit-only fields, and 0 is ANY.
			if(inputMode == 4)
				j = 2;
			if(UiSettings.prependText == null)
				textBox = new TextBox("Enter Text:", buffer.toString(), maxLength, j);
			else
				textBox = new TextBox(new StringBuffer().append(UiSettings.prependText).append("Enter Text:").toString(), buffer.toString(), maxLength, j);
			textBox.setConstraints(j);
			if(!UiSettings.eternityKeyPad)
			{
				textBox.addCommand(AppUtil.menuCommand);
			} else
			{
				textBox.addCommand(okCommand);
				textBox.addCommand(cancelCommand);
			}
			textBox.setCommandListener(this);
			GameScreen.display.setCurrent(textBox);
			return;
		}
		if(AppConfig.dualInputTextFields)
			handleKey2(keycode);
	}

	private void handleKey2(int keycode)
	{
		// Star cycle: digits go to symbols when allowedChars is set, else to letters unless the
		// field is numeric-only. Letters go to digits when the default mode has bit 4, else to
		// symbols. Symbols return to digits for a numeric-only field, else to letters. E.g.
		// default mode 5 with symbols cycles letters, digits, symbols, letters.
		if(keycode == UiSettings.starKeyCode)
		{
			switch(mode)
			{
			case 0:
				if(allowedChars.length() > 0)
				{
					switchToSymbols();
					return;
				}
				if(defaultMode != 4)
					break;
				return;

			case 1:
				if((defaultMode & 4) > 0)
				{
					switchToNumeric();
					return;
				}
				if(allowedChars.length() > 0)
				{
					switchToSymbols();
					return;
				}
				return;

			case 2:
				if(defaultMode == 4)
				{
					switchToNumeric();
					return;
				}
				break;

			default:
				return;
			}
			switchToAlpha();
			return;
		}
		// In symbol mode, keys other than star are not handled here.
		if(mode == 2)
			return;
		// Key codes 48 to 57 are the keypad digits 0 to 9.
		if(keycode >= 48 && keycode <= 57 || KeyMap.hasKey(keycode))
		{
			// A full buffer refuses new keys unless a multi-tap character is still pending.
			if(buffer.toString().length() == maxLength && !caretBlinker.isScheduled())
				return;
			if(inputMode == 4)
			{
				if(keycode < 48 || keycode > 57)
				{
					// take the first digit mapped to this key
					String s = KeyMap.getAllKeyText(keycode);
					for(int i = 0; i < s.length(); i++)
					{
						char c;
						if(Character.isDigit(c = s.charAt(i)))
						{
							insertChar(c);
							break;
						}
					}

				} else
				{
					// A digit key code is its own character, e.g. 50 gives '2'.
					insertChar((char)keycode);
				}
			} else
			if(keycode == UiSettings.spaceKeyCode)
			{
				if(allowSpaces)
					insertChar(' ');
			} else
			if(KeyMap.getKeyText(keycode).length() > 1)
			{
				// Keys mapped to several characters go through multi-tap instead of being inserted
				// directly.
				caretBlinker.tryAttempt(keycode);
			} else
			{
				char c1;
				// A result of 0 is treated as no character.
				if((c1 = KeyMap.getKeyChar(keycode, 0, inputMode, allowedChars)) != 0)
					insertChar(c1);
			}
		} else
		{
			int j;
			// RIGHT moves the caret one step. On an empty field, or at the end with no pending
			// multi-tap, focus passes to the next widget instead.
			if((j = Widget.display.getGameAction(keycode)) == 5)
			{
				if(buffer.length() == 0)
				{
					focusNext();
				} else
				{
					caretPos++;
					if(caretPos > buffer.length())
					{
						caretPos = buffer.length();
						if(!caretBlinker.isScheduled())
							focusNext();
					}
					if(caretPos > lastIndex + 1)
						lastIndex++;
					adjustScroll(lastIndex);
					if(listener != null)
						listener.onItemChanged(this);
					refresh();
					Widget.display.repaintNow();
				}
			}
			// Any key that is not a character key ends a pending multi-tap, so the next tap starts
			// a fresh character.
			caretBlinker.cancelRetry();
			// Back and the clear key delete before the caret; other keys
			// navigate.
			if(keycode != UiSettings.backKeyCode && keycode != UiSettings.clearKeyCode)
			{
				if(j == 2)
				{
					// LEFT at position 0 leaves the field. Otherwise the caret steps back, and if
					// it moves before the window, the window shifts one left and lastIndex is
					// recomputed by growing from scrollOffset until the width reaches the inner
					// width.
					if(caretPos == 0)
					{
						focusPrevious();
					} else
					{
						if(caretPos > 0)
							caretPos--;
						if(caretPos < scrollOffset && scrollOffset > 0)
						{
							scrollOffset--;
							int k = scrollOffset;
							if(buffer.length() > 0)
							{
								int l;
								for(l = 0; font.stringWidth(buffer.toString().substring(k, k + l)) < getInnerWidth(); l++);
								lastIndex = (k + l) - 1;
							}
						}
						if(listener != null)
							listener.onItemChanged(this);
						refresh();
						Widget.display.repaintNow();
					}
				} else
				if(j == 8)
				{
					caretBlinker.cancelRetry();
					if(listener != null)
						listener.onEnter();
					refresh();
				} else
				if((keycode == UiSettings.spaceKeyCode || keycode == UiSettings.altSpaceKeyCode) && allowSpaces && buffer.length() < maxLength)
				{
					// This inserts at the caret without the case rules, adjustScroll call or
					// listener notification that insertChar performs.
					buffer.insert(caretPos++, ' ');
					lastIndex++;
					refresh();
				} else
				if(j == 6)
					focusNext();
				else
				if(j == 1)
					focusPrevious();
			} else
			{
				if(caretPos <= 0)
					return;
				deleteChar();
			}
		}
		if(Widget.display != null)
			Widget.display.repaintNow();
	}

	private void switchToNumeric()
	{
		// The fade of the mode icon restarts only when the mode actually changes. Numeric mode
		// sets inputMode to 4, so only digits pass setText and key entry.
		boolean flag = true;
		if(mode == 0)
			flag = false;
		else
			mode = 0;
		inputMode = 4;
		KeyMap.setNumMode(true);
		GameScreen.instance.requestRepaint();
		if(flag)
			startBlink();
	}

	private void switchToAlpha()
	{
		boolean flag = true;
		if(mode == 1)
			flag = false;
		else
			mode = 1;
		// Restores the constructor's mode bits, undoing the 4 set by switchToNumeric.
		inputMode = defaultMode;
		KeyMap.setNumMode(false);
		GameScreen.instance.requestRepaint();
		if(flag)
			startBlink();
	}

	private void switchToSymbols()
	{
		// Leaves inputMode unchanged and notifies the listener through onItemAdded.
		boolean flag = true;
		if(mode == 2)
			flag = false;
		else
			mode = 2;
		KeyMap.setNumMode(false);
		GameScreen.instance.requestRepaint();
		if(flag)
			startBlink();
		if(listener != null)
			listener.onItemAdded(this);
	}

	public final void resetInputMode()
	{
		if(defaultMode == 4)
			switchToNumeric();
		else
			switchToAlpha();
	}

	private void focusNext()
	{
		parent.moveFocus(true);
		refresh();
	}

	private void focusPrevious()
	{
		parent.moveFocus(false);
		refresh();
	}

	/**
	 * Returns true when the command was consumed: toggle deletes before the caret if there is a
	 * character there, and menu ends multi-tap and reports Enter.
	 */
	public final boolean handleCommand(Command command)
	{
		if(command == AppUtil.toggleCommand && caretPos > 0)
		{
			deleteChar();
			return true;
		}
		if(command == AppUtil.menuCommand)
		{
			caretBlinker.cancelRetry();
			if(listener != null)
				listener.onEnter();
			refresh();
			return true;
		}
		return false;
	}

	/**
	 * Removes the character before the caret, pulls lastIndex back one (not below 0), rescrolls,
	 * notifies the listener and repaints. caretPos must be above 0, or deleteCharAt throws.
	 */
	public final void deleteChar()
	{
		buffer.deleteCharAt(--caretPos);
		--lastIndex;
		if(lastIndex < 0)
			lastIndex = 0;
		adjustScroll(lastIndex);
		if(listener != null)
			listener.onItemChanged(this);
		refresh();
		Widget.display.repaintNow();
	}

	public final int getCaretPosition()
	{
		return caretPos;
	}

	/**
	 * Refreshes only when focused, but repaints the display in every case.
	 */
	public final void refresh2()
	{
		if(parent.getFocused() == this)
			refresh();
		if(Widget.display != null)
			Widget.display.repaintNow();
	}

	/**
	 * In title case a letter is lowercased unless the buffer is empty or its last character, not
	 * the one before the caret, is a space; upperCase then overrides. Characters beyond maxLength
	 * are dropped without notice.
	 */
	public final void insertChar(char c)
	{
		if(titleCase)
			if(buffer.length() != 0 && buffer.charAt(buffer.length() - 1) != ' ')
				c = Character.toLowerCase(c);
			else
				c = Character.toUpperCase(c);
		if(upperCase)
			c = Character.toUpperCase(c);
		if(buffer.length() < maxLength)
		{
			buffer.insert(caretPos++, c);
			if(caretPos <= maxLength)
			{
				++lastIndex;
				// After setText("") lastIndex is already 0, so the first insert would push it to
				// 1; it is reset to 0 for a one-character buffer.
				if(buffer.length() == 1)
					lastIndex = 0;
				adjustScroll(lastIndex);
			}
			if(listener != null)
				listener.onItemChanged(this);
			refresh();
			GameScreen.instance.repaint();
		}
	}

	/**
	 * Unlike deleteChar, this leaves lastIndex, scroll, listener and repaint untouched.
	 */
	public final void backspace()
	{
		if(buffer != null && caretPos > 0)
			buffer.deleteCharAt(--caretPos);
	}

	public final int getLength()
	{
		return buffer.length();
	}

	public final int getMaxLength()
	{
		return maxLength;
	}

	/**
	 * Returns the character-set bits, not the 0/1/2 keypad mode.
	 */
	public final int getMode()
	{
		return inputMode;
	}

	public final String getAllowedChars()
	{
		return allowedChars;
	}

	public final void setListener(SelectionListener2 selectionlistener)
	{
		listener = selectionlistener;
	}

	public final void onPointerPressed(int x, int y)
	{
		if(containsPoint(x, y))
		{
			parent.setFocus(this);
			parent.refresh();
			Widget.display.repaintNow();
		}
	}

	/**
	 * On the native route, releasing a tap inside the field opens the TextBox just as key -5 does.
	 */
	public final void onPointerReleased(int x, int y)
	{
		if(containsPoint(x, y) && (UiSettings.lcduiTextField || UiSettings.lcduiTextFieldPortrait && GameScreen.instance.getWidth() < GameScreen.instance.getHeight()))
			handleKey(-5);
	}

	/**
	 * Uppercases the first character and each one after a space, and lowercases the rest; e.g.
	 * "hELLO wORLD" gives "Hello World".
	 */
	private static String toTitleCase(String s)
	{
		StringBuffer stringbuffer = new StringBuffer(s.length());
		for(int i = 0; i < s.length(); i++)
		{
			char j = s.charAt(i);
			char c;
			if(i == 0)
				c = Character.toUpperCase(j);
			else
			if(s.charAt(i - 1) == ' ')
				c = Character.toUpperCase(j);
			else
				c = Character.toLowerCase(j);
			stringbuffer.append(c);
		}

		return stringbuffer.toString();
	}

	/**
	 * Widest glyph of the accepted set times maxlength: A to Z for modes 1, 3, 5 and 7, a to z for
	 * 2 and 6, and digits otherwise.
	 */
	private static int maxCharWidth(int maxlength, int inputmode, TextFont textfont)
	{
		int i = 0;
		switch(inputmode)
		{
		case 1: // '\001'
		case 3: // '\003'
		case 5: // '\005'
		case 7: // '\007'
			for(int j = 65; j <= 90; j++)
				i = Math.max(i, textfont.charWidth((char)j));

			break;

		case 2: // '\002'
		case 6: // '\006'
			for(int k = 97; k <= 122; k++)
				i = Math.max(i, textfont.charWidth((char)k));

			break;

		default:
			for(int l = 48; l <= 57; l++)
				i = Math.max(i, textfont.charWidth((char)l));

			break;
		}
		return i * maxlength;
	}

	/**
	 * Starts the icon fade, puts KeyMap into number mode for numeric-only fields and calls the
	 * listener's onItemRemoved. onDetach undoes the number mode and calls onExit.
	 */
	public final void onAttach()
	{
		startBlink();
		if(inputMode == 4)
			KeyMap.setNumMode(true);
		if(listener != null)
			listener.onItemRemoved(this);
	}

	public final void onDetach()
	{
		if(inputMode == 4)
			KeyMap.setNumMode(false);
		if(listener != null)
			listener.onExit();
	}

	/**
	 * Replaces any running fade task with a new FadeTask on the shared game timer, first run after
	 * 500 ms and then every 50 ms, with the icon back at alpha 100.
	 */
	private void startBlink()
	{
		if(blinkTask != null)
			blinkTask.cancel();
		blinkTask = new FadeTask(this);
		long l = 500L;
		blinkAlpha = 100;
		GameScreen.instance.timer.schedule(blinkTask, l, 50L);
		refresh();
		GameScreen.instance.repaintNow();
	}

	/**
	 * Cancels and drops the fade task and sets alpha to 0, which makes paintContent skip the icon.
	 */
	static void stopBlink(TextInput textinput)
	{
		if(textinput.blinkTask != null)
		{
			textinput.blinkTask.cancel();
			textinput.blinkTask = null;
		}
		textinput.blinkAlpha = 0;
		textinput.refresh();
		GameScreen.instance.repaintNow();
	}

	/**
	 * Command types 4 and 3 are Command.OK and Command.CANCEL, both at priority 1; they are added
	 * to the TextBox only on the eternity keypad.
	 */
	static 
	{
		okCommand = new Command("Ok", 4, 1);
		cancelCommand = new Command("Cancel", 3, 1);
	}
}
