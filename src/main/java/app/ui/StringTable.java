package app.ui;

public final class StringTable {

	private StringBuffer buffer;
	private int[] offsets, lengths;
	private int count, index, offset;
	
	public StringTable() {
	}

	public StringTable(int capacity) {
		count = capacity;
		offsets = new int[capacity];
		lengths = new int[capacity];
		// Just start off with five characters per necessary element just to avoid overhead of reallocation.
		buffer = new StringBuffer(capacity * 5);
		index = 0;
		offset = 0;
	}

	/** Copies the specified string onto the end of the data buffer. */
	public final boolean add(String text) {
		if (text == null) {
			text = "N/A";
		}
		if (index == count) {
			return false;
		}
		offsets[index] = offset;
		lengths[index] = text.length();
		offset += lengths[index];
		index++;
		buffer.append(text);
		return true;
	}

	/** Creates a string from the specified index. */
	public final String get(int i) {
		if (i >= count) {
			return null;
		}
		char[] target = new char[lengths[i]];
		buffer.getChars(offsets[i], offsets[i] + lengths[i], target, 0);
		String s = new String(target);
		return s;
	}

	public final int size() {
		return count;
	}
}
