package unnamed;

/**
 * Characters at or below ' ' count as whitespace. For "  ab cd", the first segment has start 0,
 * segmentEnd 2 (word start), nextStart 4 (word end) and pos 5.
 */
public final class WordTokenizer
{
	private String text;
	private int limit;
	private int segmentStart;
	private int segmentEnd;
	private int nextStart;
	private int pos;

	public WordTokenizer()
	{}

	public WordTokenizer(String s)
	{
		setText(s);
	}

	public final void setText(final String s)
	{
		setRange(s, 0, s.length());
	}

	/**
	 * end must not exceed the text length. start is not checked.
	 */
	public final void setRange(final String subject, final int start, final int end)
	{
		if(end > subject.length())
			throw new IllegalArgumentException("end is past end of text: " + end + " > " + subject.length());
		text = subject;
		pos = start;
		limit = end;
	}

	// Steps over leading whitespace, one word and the whitespace after it;
	// returns false once the end of the range is reached.
	public final boolean nextSegment()
	{
		if(pos >= limit)
			return false;

		segmentStart = pos;
		
		// skip any leading whitespace
		skipRun(true);
		segmentEnd = pos;
		skipRun(false);
		nextStart = pos;
		
		// skip any trailing whitespace
		skipRun(true);

		return true;
	}
	
	private void skipRun(boolean whitespace)
	{
		while(pos < limit && (text.charAt(pos) <= ' ') == whitespace)
			pos++;
	}
	
	public final int getSegmentStart()
	{
		return segmentStart;
	}
	
	public final String getSegmentText()
	{
		return text.substring(segmentEnd, nextStart);
	}
	
	public final int getSegmentEnd()
	{
		return segmentEnd;
	}
	
	public final int getNextStart()
	{
		return nextStart;
	}
	
	public final int getPos()
	{
		return pos;
	}
	
	/**
	 * Also moves nextStart, so an overlong word can be cut at newPos.
	 */
	public final void setPos(final int newPos)
	{
		pos = newPos;
		nextStart = newPos;
	}
}
