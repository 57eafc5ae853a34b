package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Font abstraction, so text code measures and draws without depending on a concrete font class.
 */
public interface TextFont {
    /**
     * @return  true if the text is bold
     */
    boolean isBold();
    
    /**
     * @return  true if the text font is italic
     */
    boolean isItalic();

    /**
     * Returns a variant of this font with the given style.
     */
    TextFont deriveStyle(boolean bold, boolean italic);

    /**
     * Returns the character height.
     */
	int getHeight();

    /**
     * Returns the baseline position.
     */
	int getBaseline();

    /**
     * Returns the width in pixels of the specified character.
     */
    int charWidth(char ch);

    /**
     * Returns the width in pixels of a range of characters.
     */
    int charsWidth(char[] ch, int offset, int length);

    /**
     * Returns the width in pixels of the specified string.
     */
    int stringWidth(String str);
    
    /**
     * Same as stringWidth, with an extra flag.
     */
    int stringWidthClipped(String str, boolean trimSpaces);

    /**
     * Returns the width in pixels of a substring.
     */
    int substringWidth(String str, int offset, int len);

    /**
     * Draws str at the specified location.
     */
    void drawText(Graphics g, String str, int x, int y, int anchor);
    
    /**
     * Draws str inside the box given by x, y, w and h, using the given anchor.
     */
    void drawTextInBox(Graphics g, String str, int x, int y, int w, int h, int anchor);
}
