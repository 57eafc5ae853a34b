package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Text block
 */
public final class TextBlock extends WidgetContainer {
	/** The text to display */
	private String text;
	/** The font */
	private TextFont font = UiSettings.titleFont;
	/** The style */
	private int style;
	/** The lineheight */
	private int lineHeight = 0;
	/** Flag that indicates if the text is wrapped */
	private boolean wrapped = false;
	/** Array of wrapped lines */
	private String[] lines;
	/** Number of lines */
	private int lineCount = 1;
	/** The maximum number of lines that we will wrap */
	private int maxLines = 3;
	
	/**
	 * Create a new text block that wraps its text
	 */
	public TextBlock(int x, int y, Widget container, String txt, int style, boolean wrapped, int maxLines, int minLineSpacing, int innerHMargin, int innerVMargin) {
		// Wrapping is always switched on here, and style 1 is used with titleFont. The text-line
		// height is added on top of the height the super constructor left.
		super(0, 0, container, 0, 0, 0, 0);
		
		// Must be set before wrapText, which only splits the text when wrapped is true.
		this.wrapped    = true;
		// Wraps with the font field, which is already titleFont from its initializer, so the line
		// measurement matches the font assigned below.
		wrapText(txt);
		this.style      = 1;
		font            = UiSettings.titleFont;
		lineHeight      = computeLineHeight(1, lineCount);
		// getVerticalMargin and getInnerHeight account for this same lineHeight.
		height         += lineHeight;
	}
	
	/**
	 * Create a new single line text block
	 */
	public TextBlock(String txt, int style, int maxLines, int minLineSpacing, int innerHMargin, int innerVMargin) {
		super(0, 0, innerHMargin, innerVMargin);
		
		// wrapped is still false here, so this only stores the text and lineCount stays 1.
		wrapText(txt);
		this.style      = 1;
		font            = UiSettings.titleFont;
		lineHeight      = computeLineHeight(1, lineCount);
	}
	
	/**
	 * Compute the lineheight needed for a text block with a certain style
	 *
	 * @param style style
	 * @param linesCount number of lines
	 *
	 * @return line height
	 */
	private static int computeLineHeight(int style, int linesCount) {
		// Height is based on UiSettings.titleFont, not the block's font field. Style 1 adds 4
		// pixels for the double underline drawn 2 pixels apart in paintContent. For example, two
		// lines of a 14-pixel font give 2 * 14 + 4 = 32.
		switch (style) {
			case 1:
				return linesCount * UiSettings.titleFont.getHeight() + 4;
			case 2:
				return linesCount * UiSettings.titleFont.getHeight() + 2;
			default:
				return linesCount * UiSettings.titleFont.getHeight() + 2;
		}
	}
	
	/**
	 * Wrap a certain text
	 *
	 * @param txt text
	 */
	private void wrapText(String txt) {
		// The text is stored even when not wrapped, so paintContent can truncate it to one line.
		text = txt;
		if (wrapped) {
			int lineIndex = 0;
			// Unfilled slots stay null, and paintContent skips them.
			lines = new String[maxLines];
			
			WordTokenizer wt = new WordTokenizer(txt);
			StringBuffer line = new StringBuffer();

			// Greedy fill: a word joins the current line unless it would push the line past
			// getWidth2(). The loop stops once maxLines lines have been closed.
			while (wt.nextSegment() && lineIndex < maxLines) {
				String word = txt.substring(wt.getSegmentEnd(), wt.getNextStart());

				// If the current line is empty and a single word is too wide, an empty line is
				// stored and the word starts the next line.
				if (font.stringWidth(line.toString().trim() + word) > getWidth2()) {
					lines[lineIndex] = line.toString().trim();
					line.setLength(0);
					lineIndex++;
				}
				
				line.append(word);
				line.append(' ');
			}
			if (lineIndex < maxLines) {
				lines[lineIndex] = line.toString().trim();
			} else {
				// all lines are used, the rest of the text is dropped
				lineIndex = maxLines - 1;
			}
			
			// lineCount always ends between 1 and maxLines.
			lineCount = lineIndex + 1;
		}
	}
	
	/**
	 * Re-wrap the text and recompute the line height.
	 */
	public final void rewrap() {
		// Call this after the width changes, since the wrap depends on getWidth2().
		if (wrapped) {
			wrapText(text);
			lineHeight = computeLineHeight(style, lineCount);
		}
	}
	
	/**
	 * @return the height reserved for the text lines
	 */
	public final int getLineHeight() {
		return lineHeight;
	}
	
	/**
	 * The vertical amount of border for the widget, including the text lines.
	 *
	 * @return number of pixels of vertical border
	 */
	public final int getVerticalMargin() {
		return super.getVerticalMargin() + lineHeight;
	}
	
	/**
	 * @return the inner height without the height of the text lines
	 */
	public final int getInnerHeight() {
		return super.getInnerHeight() - lineHeight;
	}
	
	/**
	 * Paint the text and its underline
	 *
	 * @param g Graphics
	 * @param foreground Whether this widget is in the foreground 
	 */
	protected final void paintContent(Graphics g, boolean foreground) {
		if (text == null) return;
		if (text.length() == 0) return;

		// draw title
		int by = getAbsoluteY();
		g.setColor(getForeground());
		
		// x is the horizontal center, and each line is drawn with HCENTER around it.
		int x = getAbsoluteX() + getWidth2() / 2;
		
		int maxWidth = 0;
		
		if (wrapped) {
			for (int lineIndex = 0; lineIndex < lineCount; lineIndex++) {
				String line = lines[lineIndex];
				if (line != null) {
					font.drawText(g, line, x, by, Graphics.TOP | Graphics.HCENTER);
					by += font.getHeight();
					maxWidth = Math.max(font.stringWidth(line), maxWidth);
				}
			}
		} else {
			String line = UiHelper.truncateToWidth(text, font, getWidth2());
			font.drawText(g, line, x, by, Graphics.TOP | Graphics.HCENTER);
			by += font.getHeight();
			maxWidth = font.stringWidth(line);
		}
		
		switch (style) {
			case 1: {
				// two lines under the text
				int bax1 = x - maxWidth / 2 - 3;
				// The double underline starts 3 pixels left of the widest line and ends 2 pixels
				// right of it. With x = 60 and maxWidth = 40, it runs from 37 to 82.
				int bax2 = bax1 + maxWidth + 5;
				g.drawLine(bax1, by, bax2, by);
				by += 2;
				g.drawLine(bax1, by, bax2, by);
				break;
			}
			case 2:
				break;
			default: {
				// a line with small end marks
				int offset = getInnerWidth() / 12;
				// The rule is inset by one twelfth of the inner width on each side. An inner width
				// of 120 gives a 10-pixel inset.
				int bax1 = getContentX() + offset;
				int bax2 = getContentX() + getInnerWidth() - offset;
				g.drawLine(bax1, by, bax2, by);
				
				// Small end marks are drawn 3 pixels beyond each end of the rule.
				bax1 -= 3;
				g.drawLine(bax1 + 1, by - 1, bax1 + 2, by - 1);
				g.drawLine(bax1 + 1, by + 1, bax1 + 2, by + 1);
				g.drawLine(bax1, by, bax1, by);
				
				bax2 += 1;
				g.drawLine(bax2, by - 1, bax2 + 1, by - 1);
				g.drawLine(bax2, by + 1, bax2 + 1, by + 1);
				g.drawLine(bax2 + 2, by, bax2 + 2, by);
				break;
			}
		}
	}
}
