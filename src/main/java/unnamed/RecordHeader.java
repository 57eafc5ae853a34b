/*
 * Holds the position, size, tag, element count and element size of one record that the stream
 * reader has opened.
 */
package unnamed;

public final class RecordHeader {
    public int offset;

    public int size;

    public String tag;

    public int count;

    public int itemSize;

    public RecordHeader(BapReader reader) {
    }
}
