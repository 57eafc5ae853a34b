package unnamed;

/**
 * Two ints, e.g. the start and end of a span of text.
 */
final class IntPair {
    public int first;
    public int second;
}
