package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * Test-only writer of the BTP2 record format that BapReader reads: a record is
 * 0x02 TAG 0x1F LEN 0x1F body 0x03, where LEN is the body's byte count; a counted record (LST, BIN)
 * puts COUNT 0x1F after LEN and LEN counts the bytes after it. INT and TEXT end with 0x1F.
 */
final class Btp2 {
    private static final int START = 0x02, END = 0x03, SEP = 0x1F;

    static byte[] rec(String tag, byte[]... fields) {
        return record(tag, null, cat(fields));
    }

    static byte[] lst(byte[]... items) {
        return record("LST", Integer.valueOf(items.length), cat(items));
    }

    static byte[] integer(int value) {
        return cat(ascii(Integer.toString(value)), new byte[] { SEP });
    }

    static byte[] bool(boolean value) {
        return integer(value ? 1 : 0);
    }

    static byte[] text(String value) {
        return cat(ascii(value), new byte[] { SEP });
    }

    static byte[] str(String value) {
        try {
            return record("STR", null, value.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** An image field: REC{ BLB(bytes) }; no bytes stand for no image. */
    static byte[] img(byte[] png) {
        return rec("REC", record("BLB", null, png));
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] part : parts) {
            out.write(part, 0, part.length);
        }
        return out.toByteArray();
    }

    private static byte[] record(String tag, Integer count, byte[] body) {
        return cat(new byte[] { START }, text(tag), integer(body.length),
                count == null ? new byte[0] : integer(count.intValue()), body, new byte[] { END });
    }

    private static byte[] ascii(String s) {
        try {
            return s.getBytes("US-ASCII");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
