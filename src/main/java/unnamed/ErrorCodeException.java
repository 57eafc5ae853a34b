/*
 * IOException that carries an integer code beside its message; the empty constructor leaves the
 * code at 0.
 */
package unnamed;

import java.io.IOException;

public final class ErrorCodeException extends IOException {
    private int code;

    public ErrorCodeException() {
    }

    public ErrorCodeException(String message, int code) {
        super(message);
        this.code = code;
    }

    public final int getCode() {
        return code;
    }
}
