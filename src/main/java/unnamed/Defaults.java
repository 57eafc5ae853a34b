package unnamed;

/**
 * Default values for record fields that the reply does not carry.
 */
public final class Defaults {
    /** A count that is not sent */
    public static final int numeric = 0;
}
