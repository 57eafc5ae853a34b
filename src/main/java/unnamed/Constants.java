package unnamed;

/**
 * Shared constant values.
 */
public final class Constants {
    /** The empty result of a zero-length binary field */
    public static final byte[] emptyBytes = new byte[0];
}
