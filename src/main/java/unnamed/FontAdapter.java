/*
 * Wraps a CustomFont as a TextFont with a faux-bold look: each draw paints the text twice, the
 * second pass shifted one pixel right, and each width measurement adds one pixel per character to
 * cover that extra column. Height, baseline and style queries pass straight through to the wrapped
 * font.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

final class FontAdapter implements TextFont
{
	private CustomFont delegate;
	
	public FontAdapter(CustomFont font)
	{
		delegate = font;
	}
	
	public final boolean isBold()
	{
		return delegate.isBold();
	}

	public final boolean isItalic()
	{
		return delegate.isItalic();
	}

	public final TextFont deriveStyle(boolean bold, boolean italic)
	{
		return delegate.deriveStyle(true, italic);
	}

	public final int charWidth(char ch)
	{
		// One extra pixel for the shifted second pass in drawTextInBox.
		return delegate.charWidth(ch) + 1;
	}

	public final int stringWidthClipped(String s, boolean includeTrailing)
	{
		// One pixel per character is added the same way, so "abc" measuring 15 becomes 18.
		return s.length() + delegate.measureSpanText(s, 0,s.length(), includeTrailing);
	}

	public final int charsWidth(char[] ch, int offset, int length)
	{
		return delegate.charsWidth(ch, offset, length) + length;
	}

	public final int stringWidth(String str)
	{
		return substringWidth(str, 0, str.length());
	}

	public final int substringWidth(String str, int offset, int len)
	{
		return delegate.substringWidth(str, offset, len) + len;
	}

	public final void drawText(Graphics g, String str, int x, int y, int anchor)
	{
		drawTextInBox(g, str, 0, str.length(), x, y, anchor);
	}
	
	// draws the text twice, one pixel apart, for a bolder look
	public final void drawTextInBox(Graphics g, String str, int offset, int length, int x, int y, int anchor)
	{
		delegate.drawStringAligned(g, str, offset, length, x, y, 1, anchor);
		delegate.drawStringAligned(g, str, offset, length, x + 1, y, 1, anchor);
	}

	public final int getHeight()
	{
		return delegate.getHeight();
	}

	public final int getBaseline()
	{
		return delegate.getBaseline();
	}
}
