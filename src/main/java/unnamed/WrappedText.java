/*
 * Text widget that either wraps into several lines or shows one line truncated to its width.
 * rewrap splits the text with WordTokenizer into lines no wider than the max width, or the inner
 * width when no max width is set, then sizes the widget to fit them. setText stores new text and
 * re-sizes it, through rewrap when wrapping is on. paintContent draws the stored lines, or the
 * single truncated line, anchored according to the alignment.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class WrappedText extends Widget {

	private String text;
	private int textStyle = 0;
	private int parseScale = -1;
	private TextFont font;
	private int alignment;
	private int left = -1;
	private boolean wrapped;
	private boolean bordered;
	private int width = -1;

	private String[] lines;

	public WrappedText(String text) {
		this(text, 0, 0, UiSettings.smallFont);
	}

	public WrappedText(String text, TextFont font) {
		this(text, 0, 0, font);
	}

	public WrappedText(String text, int x, int y) {
		this(text, 0, y, UiSettings.smallFont);
	}

	/**
	 * Width is the font's clipped width of the text, and height is one font line.
	 */
	public WrappedText(String text, int x, int y, TextFont font) {
		this(text, x, y, font.stringWidthClipped(text, true), font.getHeight(), font, 0, -1);
	}

	// the last argument is not used, the text is always left-aligned
	public WrappedText(String text, int x, int y, int width, int height, TextFont font, int unusedAlign) {
		this(text, x, y, width, height, font, 0, -1);
	}

	private WrappedText(String text, int x, int y, int width, int height, TextFont font, int textAlign, int reserved) {
		super(x, y, width, height);
		this.text = text;
		this.font = font;
		this.parseScale = -1;
		this.wrapped = false;

		// A negative height is replaced by one font line.
		if (height < 0)
			this.height = font.getHeight();

		this.setAlignment(textAlign);
	}

	/**
	 * Set horizontal text alignment
	 * 
	 * @param alignment
	 *            0 left, 1 right, 2 centered
	 */
	public void setAlignment(int alignment) {
		this.alignment = alignment;
		// parseScale stays -1 in all the code shown, so text is anchored at its bottom. Alignments
		// outside 0 to 2 leave textStyle at 0.
		int extraFlag = this.parseScale != -1 ? Graphics.BASELINE : Graphics.BOTTOM;
		switch (alignment) {
			case 0:
				textStyle = extraFlag | Graphics.LEFT | 0x10000;
				break;
			case 2:
				textStyle = extraFlag | Graphics.HCENTER | 0x10000;
				break;
			case 1:
				textStyle = extraFlag | Graphics.RIGHT | 0x10000;
				break;
			default:
				textStyle = 0;
				break;
		}
	}

	/**
	 * Set maximum width of this text. It is used as the wrapping width and
	 * the widget will not be made wider than this.
	 * 
	 * @param m
	 *            Maximum allowed width for text.
	 */
	public void setMaxWidth(int m) {
		// -1 means no maximum.
		this.left = m;
	}

	/**
	 * Minimum width used when sizing; -1 means no minimum.
	 */
	public void setMinWidth(int im) {
		this.width = im;
	}

	/**
	 * Turn on word wrapping. The flag is ignored, wrapping is always enabled.
	 * 
	 * @param w
	 *            Wrapping flag
	 */
	public void setWrapped(boolean w) {
		this.wrapped = true;
	}

	public void setBordered2(boolean s) {
		bordered = s;
	}


	/**
	 * Lines are built greedily, and lineWidth counts the trailing space after each word.
	 */
	public void rewrap() {
		Vector lines = new Vector();

		int lineWidth = 0;
		int maxWidth = getInnerWidth();

		maxWidth = left > -1 ? left : maxWidth;

		StringBuffer firstLine = new StringBuffer();
		WordTokenizer words = new WordTokenizer(text);
		int maxLineWidth = 0;
		while (words.nextSegment()) {
			String word = text.substring(words.getSegmentEnd(), words.getNextStart());
			int newFirstLine = lineWidth + font.stringWidth(word);
			// A word joins the current line if the running width stays within the limit, or if the
			// line is still empty, so an over-long word gets its own line and is not split. With a
			// limit of 50, a space width of 4 and three words 20 wide, the third word brings the
			// width to 68 and starts a new line.
			if (newFirstLine <= maxWidth || firstLine.length() == 0) {
				firstLine.append(word).append(" ");
				lineWidth = newFirstLine + font.stringWidth(" ");
				continue;
			}

			String line = firstLine.toString().trim();
			lines.addElement(line);
			int lineStringWidth = font.stringWidth(line);
			maxLineWidth = Math.max(lineStringWidth, maxLineWidth);
			firstLine = new StringBuffer(word + " ");
			lineWidth = font.stringWidth(firstLine.toString());
		}

		// The last line is always added, so empty text still gives one (empty) line.
		lines.addElement(firstLine.toString().trim());
		maxLineWidth = Math.max(font.stringWidth(firstLine.toString().trim()), maxLineWidth);

		this.lines = new String[lines.size()];
		lines.copyInto(this.lines);

		setHeight(font.getHeight() * this.lines.length + getVerticalExtent());
		maxLineWidth += getHorizontalExtent();
		// The maximum width wins over the minimum: a widest line of 80 plus an extent of 4 gives
		// 84, which becomes 60 when the max is 60, or 100 when the min is 100.
		if (left > -1 && maxLineWidth > left)
			setWidth(left);
		else if (width > -1 && maxLineWidth < width)
			setWidth(width);
		else
			setWidth(maxLineWidth);
	}

	protected void paintContent(Graphics g, boolean containerFocused) {
		int absoluteX = getContentX();
		int absoluteY = getContentY();

		// The first baseline sits one font height below the content top, and each further line
		// adds one more font height.
		int baselineY = absoluteY + (parseScale != -1 ? parseScale : font.getHeight());

		if (bordered)
			UiHelper.drawCornerAccents(g, getAbsoluteX() - 1, getAbsoluteY() - 1, getWidth2() + 2, getHeight2() + 2, getBackground());

		g.setColor(getForeground());

		// The stored lines are only painted when wrapping is on and rewrap has filled them;
		// otherwise the whole text is drawn on one line, truncated to the inner width.
		if (wrapped && lines != null) {
			for (int i = 0; i < lines.length; i++) {
				switch (alignment) {
					case 0:
						font.drawText(g, lines[i], absoluteX, baselineY, textStyle);
						break;
					case 1:
						// Right alignment anchors at the right edge of the inner area, and centred
						// text anchors at its rounded-up midpoint.
						font.drawText(g, lines[i], absoluteX + getInnerWidth(), baselineY,
								textStyle);
						break;
					case 2:
						font.drawText(g, lines[i], absoluteX
								+ (getInnerWidth() + 1) / 2, baselineY,
								textStyle);
						break;
				}
				baselineY += font.getHeight();
			}
		} else {
			switch (alignment) {
				case 0:
					font.drawText(g, UiHelper.truncateToWidth(text, font,
							getInnerWidth()), absoluteX, baselineY, textStyle);
					break;
				case 1:
					font.drawText(g, UiHelper.truncateToWidth(text, font,
							getInnerWidth()), absoluteX + getInnerWidth(),
							baselineY, textStyle);
					break;
				case 2:
					font.drawText(g, UiHelper.truncateToWidth(text, font,
							getInnerWidth()), absoluteX + (getInnerWidth() + 1)
							/ 2, baselineY, textStyle);
					break;
			}
		}
	}

	/**
	 * Null text sets the width to 0. Without wrapping, the minimum width is checked before the
	 * maximum here, the reverse of rewrap, and refresh runs in every case.
	 */
	public void setText(String string) {
		this.text = string;

		if (this.text != null) {
			if (wrapped) {
				this.rewrap();
			} else {
				int width = font.stringWidth(text) + getHorizontalExtent();
				if (this.width > -1 && width < this.width)
					setWidth(this.width);
				else if (left > -1 && width > left)
					setWidth(left);
				else
					setWidth(width);
			}
		} else {
			setWidth(0);
		}

		refresh();
	}

}
