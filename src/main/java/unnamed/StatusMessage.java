package unnamed;

/**
 * A status code, e.g. a colour, with its message text.
 */
public final class StatusMessage {
    public int code;
    public String message;

    public StatusMessage(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
