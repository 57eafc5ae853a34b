package unnamed;

/**
 * Style sheet of a RichTextLayout: fonts, colours and spacing in pixels. UiSettings fills the
 * shared one from the properties and UiHelper.createStyle makes one per font.
 */
public final class BrowserStyle {
    // fonts
    public TextFont font;
    /** Heading fonts, level 1 first. */
    public TextFont[] fonts;

    // colours; -2 in textColor or listIndent takes the layout's foreground, and -1 in
    // background leaves the layout transparent
    public int textColor = -2;
    public int background = -1;
    public int listIndent = -2;
    /** Share of the text colour in a list bullet, out of 256; the rest is the background's. */
    public int blendLevel = 128;

    // spacing
    public int leftMargin;
    public int rightMargin;
    public int topMargin;
    public int bottomMargin;
    public int paragraphSpacing;
    public int horizontalRuleSpacing;
    public int indentWidth;
    public int listColumnWidth;
    public int imageGap;
    public int floatGap;
    public int lineGap;
    public int lineGapAlt;
    public int lineHeight;
    public int halfEm;
    public int halfEmAlt;
    public int spaceWidth;
    public int dirty;
}
