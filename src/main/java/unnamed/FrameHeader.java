package unnamed;

/**
 * Header of a map reply. DataLoader.readRecords fills every field in stream order; the screens
 * read the zoom levels, bounds, projection, timestamps and label colour from it.
 */
public final class FrameHeader {
    /** Scale override of the reply, -1 when absent */
    public int timeValue;
    public int frameDelay;
    public int endDelay;
    /** Number of entries in the frame list */
    public int loopCount;
    public int[] frameTimeTags;
    public String[] frameTimestamps;
    public int[] frameWidths;
    public int[] frameHeights;
    /** Selected zoom id */
    public int frameCount;
    /** Zoom ids */
    public int[] frameIndexes;
    /** Bounds: top, bottom, right, left */
    public int reserved1;
    public int reserved2;
    public int reserved3;
    public int reserved4;
    /** Projection id */
    public int reserved5;
    /** Label colour */
    public int reserved6;

    /**
     * Made by the loader that reads it; the loader is not kept.
     */
    FrameHeader(DataLoader loader) {
    }
}
