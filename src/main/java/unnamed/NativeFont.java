/*
 * Wraps one lcdui Font per instance and passes every measure and draw call straight to it; the
 * constructor is private, so instances come only from create, which deriveStyle also uses for
 * styled variants.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Adapts the device's lcdui Font to TextFont. The 0x10000 anchor flag, which only CustomFont reads,
 * is dropped before drawing.
 */
final class NativeFont implements TextFont
{
	private final Font font;

	private NativeFont(Font font)
	{
		this.font = font;
	}

	/**
	 * Takes the lcdui face, style and size constants, e.g. (Font.FACE_PROPORTIONAL,
	 * Font.STYLE_BOLD, Font.SIZE_SMALL).
	 */
	public static TextFont create(int face, int style, int size)
	{
		return new NativeFont(Font.getFont(face, style, size));
	}

	public final boolean isBold()
	{
		return font.isBold();
	}

	public final boolean isItalic()
	{
		return font.isItalic();
	}

	public final TextFont deriveStyle(boolean bold, boolean italic)
	{
		// Keeps face and size but rebuilds the whole style from the two flags, so any other style
		// bit is lost; both false gives 0, the plain style.
		return create(font.getFace(), (bold ? Font.STYLE_BOLD : 0) | (italic ? Font.STYLE_ITALIC : 0), font.getSize());
	}

	public final int getHeight()
	{
		return font.getHeight();
	}

	public final int getBaseline()
	{
		return font.getBaselinePosition();
	}

	public final int charWidth(char ch)
	{
		return font.charWidth(ch);
	}

	public final int charsWidth(char[] ch, int offset, int length)
	{
		return font.charsWidth(ch, offset, length);
	}

	public final int stringWidth(String str)
	{
		return font.stringWidth(str);
	}

	public final int stringWidthClipped(String str, boolean trimSpaces)
	{
		// trimSpaces is ignored here: the width is that of the whole string, spaces included.
		return font.stringWidth(str);
	}

	public final int substringWidth(String str, int offset, int len)
	{
		return font.substringWidth(str, offset, len);
	}

	public final void drawText(Graphics g, String str, int x, int y, int anchor)
	{
		// Set on every draw, since the Graphics may still hold another font.
		g.setFont(font);
		// Keeps the low 16 bits, e.g. 0x10014 is drawn as 0x14, TOP|LEFT.
		g.drawString(str, x, y, anchor & 0xffff);
	}

	public final void drawTextInBox(Graphics g, String str, int offset, int length, int x, int y, int anchor)
	{
		g.setFont(font);
		g.drawSubstring(str, offset, length, x, y, anchor & 0xffff);
	}
}
