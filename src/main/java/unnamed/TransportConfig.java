package unnamed;

/**
 * Transfer values shared by the records; whether replies are read in blocks is AppConfig.bufferIO.
 */
public final class TransportConfig {
    /** An image field that holds no bytes yet */
    public static final byte[] emptyBytes = Constants.emptyBytes;
}
