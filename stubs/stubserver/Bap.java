/*
 * Stand-in server: writes a reply body in the galveMex MIDlet's BTP2 record format (read by unnamed.BapReader).
 * A record is 0x02 TAG 0x1F LEN 0x1F body 0x03, LEN the byte count of the body; a counted record (LST) has
 * COUNT 0x1F after LEN, and LEN counts the bytes after it. INT and TEXT fields end with 0x1F; STR is a record
 * of UTF-8 bytes; an image is REC{BLB(PNG bytes)}.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

final class Bap {

    private static final int START = 2, END = 3, SEP = 0x1F;

    private final ByteArrayOutputStream out = new ByteArrayOutputStream();

    Bap num(long v) { return field(Long.toString(v)); }

    /** An INT with no value, which the reader takes as null. */
    Bap none() { out.write(SEP); return this; }

    Bap bool(boolean b) { return num(b ? 1 : 0); }

    Bap text(String s) { return field(s == null ? "" : s); }

    /** A colour as the reader parses it: "0x" and six hex digits. */
    Bap colour(int rgb) { return text(String.format("0x%06X", rgb & 0xFFFFFF)); }

    Bap str(String s) { return record("STR", -1, (s == null ? "" : s).getBytes(StandardCharsets.UTF_8)); }

    /** REC{BLB}: an image, or no image when png is null or empty. */
    Bap img(byte[] png) { return rec(new Bap().record("BLB", -1, png == null ? new byte[0] : png)); }

    Bap rec(Bap body) { return record("REC", -1, body.bytes()); }

    Bap lst(int count, Bap body) { return record("LST", count, body.bytes()); }

    /** BIN: count items of data.length / count bytes each. */
    Bap bin(int count, byte[] data) { return record("BIN", count, data); }

    /** A BYTE field: one raw byte with no separator. */
    Bap raw(int b) { out.write(b); return this; }

    /** A record with any other tag, e.g. ERR. */
    Bap tagged(String tag, Bap body) { return record(tag, -1, body.bytes()); }

    Bap put(Bap b) { byte[] x = b.bytes(); out.write(x, 0, x.length); return this; }

    byte[] bytes() { return out.toByteArray(); }

    private Bap field(String s) {
        byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
        out.write(b, 0, b.length);
        out.write(SEP);
        return this;
    }

    private Bap record(String tag, int count, byte[] body) {
        out.write(START);
        field(tag);
        num(body.length);
        if (count >= 0) num(count);
        out.write(body, 0, body.length);
        out.write(END);
        return this;
    }
}
