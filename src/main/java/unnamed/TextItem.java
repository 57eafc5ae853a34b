/*
 * Menu text entry with an optional icon and alternate text, drawn with a TextFont either truncated
 * on one line or word-wrapped over a limited number of lines. paintWrapped and countLines share
 * the same break rules over WordTokenizer segments: an overflowing segment starts a new line
 * indented by the width of "mn", and a word wider than the line is split by character.
 * getDisplayText switches to the alternate text when the main text is too wide.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem
{
	protected TextFont font;
	private String text;
	private String altText;
	protected Image icon;
	private boolean selectable;
	protected boolean selected;
	protected int color;
	
	{
		// Runs before each constructor body; the four-argument constructor then replaces this
		// default font.
		font = UiSettings.menuFont;
		selectable = false;
		// -1 means paintWrapped leaves the Graphics colour unchanged.
		color = -1;
	}
	
	private TextItem(final String text, final Image icon, boolean selectable)
	{
		this.text = text;
		this.icon = icon;
		this.selectable = false;
	}
	
	public TextItem(final String text, final Image icon)
	{
		this(text, icon, false);
	}
	
	public TextItem(final String text)
	{
		this(text, null, false);
	}
	
	public TextItem(final String text, final Image icon, boolean selectable, ChoiceOptions layout)
	{
		this.text = text;
		this.icon = icon;
		this.selectable = false;
		font = layout.getBounds();
	}
	
	public final String getText()
	{
		return text;
	}
	
	public final void setAltText(String altText)
	{
		this.altText = altText;
	}
	
	public final boolean isSelected()
	{
		return selected;
	}
	
	public final void select(boolean sel)
	{
		selected = sel;
	}
	
	public final void setIcon(Image icon)
	{
		this.icon = icon;
	}
	
	public final String getDisplayText(final int maxWidth)
	{
		String s;
		// The alternate text is chosen only when set and the main text exceeds maxWidth; it is not
		// measured itself.
		if(font.stringWidth(text) > maxWidth && altText != null)
			s = altText;
		else
			s = text;
		return s;
	}
	
	public int paintWrapped(final Graphics g, int x, int y, int maxWidth, int lines, boolean clip, boolean alignCenter, boolean wrap)
	{
		if(color != -1)
			g.setColor(color);
		
		if(icon != null)
			maxWidth -= icon.getWidth() + 4;
		
		int drawY = y, drawX = x;
		if(icon != null)
		{
			// Text is drawn bottom-anchored at y, so the icon is centred on the middle of the text
			// line, which then starts 4 pixels past it.
			g.drawImage(icon, drawX, drawY - font.getHeight()/2 - icon.getHeight()/2, Graphics.TOP | Graphics.LEFT);
			drawX += icon.getWidth() + 4;
		}

		WordTokenizer wordIterator = null;
		String s = getDisplayText(maxWidth);
		if(clip)
		{
			if(wrap)
			{
				int cellHeight = font.getHeight();
				int l1 = 1;
				boolean firstSegment = true;
				int limit = drawX + maxWidth;
				
				if(wordIterator == null)
					wordIterator = new WordTokenizer();
				wordIterator.setText(s);
				
				x = drawX;
				while(wordIterator.nextSegment())
				{
					int startPos = wordIterator.getSegmentStart();
					// Measured from segmentStart, so any leading whitespace counts toward the
					// width.
					int segmentWidth = font.substringWidth(s, startPos, wordIterator.getNextStart() - startPos);
					if(x + segmentWidth > limit)
					{
						// On the last allowed line this word is truncated into the space left and
						// drawing stops; later words are dropped.
						if(l1 >= lines)
						{
							drawText(g, wordIterator.getSegmentText(), x, y, limit - x);
							return cellHeight;
						}
						
						// The first segment never starts a new line, so an overlong opening word
						// is split on line one.
						if(!firstSegment)
						{
							x = drawX + font.stringWidth("mn");
							y += font.getHeight();
							l1++;
							cellHeight += font.getHeight();
						}
						// On the new line the leading whitespace is dropped before re-measuring.
						startPos = wordIterator.getSegmentEnd();
						segmentWidth = font.substringWidth(s, startPos, wordIterator.getNextStart() - startPos);
						if(x + segmentWidth > limit)
						{
							// the word alone is too wide: break it where the line ends
							segmentWidth = 0;
							int n2 = startPos;
							while(x + segmentWidth < limit)
								segmentWidth += font.charWidth(s.charAt(n2++));
							// At least one character is taken so the loop advances, and the rest
							// of the word becomes the next segment; with 6-pixel characters and 20
							// pixels left the loop reaches 24 after 4 characters, then backs off
							// one, so 3 characters (18 pixels) are drawn.
							wordIterator.setPos(Math.max(startPos + 1, n2 - 1));
						}
					}
					// pos lies past the trailing whitespace, so spaces are drawn and advance x
					// too.
					int n = wordIterator.getPos() - startPos;
					font.drawTextInBox(g, s, startPos, n, x, y, Graphics.LEFT | Graphics.BOTTOM);
					x += font.substringWidth(s, startPos, n);
					firstSegment = false;
				}
				// One font height per line used.
				return cellHeight;
			}
			else
			{
				drawText(g, s, drawX, drawY, maxWidth);
				return font.getHeight();
			}
		}
		else
		{
			drawText(g, s, drawX, drawY, maxWidth);
			return font.getHeight();
		}
	}
	
	protected final void drawText(final Graphics graphics, final String text, int x, int y, int width)
	{
		String s = UiHelper.truncateToWidth(text, font, width);
		font.drawText(graphics, s, x, y, Graphics.LEFT | Graphics.BOTTOM);
	}
	
	/**
	 * Mirrors paintWrapped's line breaking without drawing and returns the line count, capped at
	 * maxLines; the two must change together for measured and drawn heights to agree.
	 */
	public final int countLines(final int maxLines, int maxWidth)
	{
		String s = getDisplayText(maxWidth);
		
		int width = 0;
		int lineCount = 1;
		boolean atLineStart = true;
		
		WordTokenizer wordIterator = new WordTokenizer();
		wordIterator.setText(s);
		
		while(wordIterator.nextSegment())
		{
			int startPos = wordIterator.getSegmentStart();
			int segmentWidth = font.substringWidth(s, startPos, wordIterator.getNextStart() - startPos);
			if(width + segmentWidth > maxWidth)
			{
				if(lineCount >= maxLines)
					return lineCount;
				
				if(!atLineStart)
				{
					width = font.stringWidth("mn");
					lineCount++;
				}
				startPos = wordIterator.getSegmentEnd();
				segmentWidth = font.substringWidth(s, startPos, wordIterator.getNextStart() - startPos);
				if(width + segmentWidth > maxWidth)
				{
					segmentWidth = 0;
					int n2 = startPos;
					while(width + segmentWidth < maxWidth)
						segmentWidth += font.charWidth(s.charAt(n2++));
					wordIterator.setPos(Math.max(startPos + 1, n2 - 1));
				}
			}
			int n = wordIterator.getPos() - startPos;
			atLineStart = false;
			width += font.substringWidth(s, startPos, n);
		}
		return lineCount;
	}
	
	public int measureWidth(ChoiceOptions layout)
	{
		// Measured with the layout's font rather than this item's font, plus the same 4-pixel icon
		// gap paintWrapped uses.
		int w = layout.bounds.stringWidth(text);
		if(icon != null)
			w += 4 + icon.getWidth();
		return w;
	}
}
