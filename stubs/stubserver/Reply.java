/*
 * Stand-in server: writes a reply body in the phone MIDlet's token layout (read by app.ui.TokenReader):
 * tokens end with LF, records with NUL, an image is 0x1D LF length LF bytes, a raw block is length LF bytes.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Reply {

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    /** A token that ends with LF. A line break inside it is sent as CR, which the reader turns back into LF. */
    Reply tok(Object s) { text(s); out.write('\n'); return this; }

    /** A token that ends its record with NUL. */
    Reply end(Object s) { text(s); out.write(0); return this; }

    Reply lf() { out.write('\n'); return this; }
    Reply nul() { out.write(0); return this; }

    Reply img(byte[] png) {
        out.write(0x1D);
        lf().tok(png.length);
        out.write(png, 0, png.length);
        return this;
    }

    Reply raw(byte[] b) {
        tok(b.length);
        out.write(b, 0, b.length);
        return this;
    }

    /** Bytes as they are, with no length in front (the map of a weather-map reply). */
    Reply put(byte[] b) {
        out.write(b, 0, b.length);
        return this;
    }

    /** Free text such as the 3-byte prefix of a map reply, written as is. */
    Reply text(Object s) {
        byte[] b = String.valueOf(s).replace('\n', '\r').getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
        return this;
    }

    byte[] bytes() { return out.toByteArray(); }

    /** Success header: 0, x, 1, x, flags (8 lets the location be chosen, 1 notify on, 2 snoozed), 0|1, message id, count. */
    static Reply ok(int flags, boolean flag, int messageId, int count) {
        return new Reply().tok(0).tok(0).tok(1).tok(0).tok(flags).tok(flag ? 1 : 0).tok(messageId).end(count);
    }

    /** A request that cannot be served: 0, x, error code, text (shown in a "Problem" popup). */
    static Reply error(String text) {
        return new Reply().tok(0).tok(0).tok(2).end(text);
    }
}
