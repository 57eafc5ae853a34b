package app.ui;

import javax.microedition.lcdui.Image;

import app.weather.AppConfig;


/**
 * Scans separator-delimited text held in a byte array. Carriage returns
 * ('\r') are rewritten as line feeds ('\n') while scanning.
 * <p>The tokenizer will return a String or an image (in array of bytes) and
 * let the caller handle encoding. Use the nextToken() and readImageBytes()
 * methods to force a token to be consumed. Use isImageToken() to determine
 * whether you need to use readImage() (if a token is not already consumed).</p>
 * <p>advance() skips over image and group values, including their raw
 * data.</p>
 */
public final class TokenReader {

    public int pos;          // The position within the buffer we're at.
    public byte[] data;      // Byte array being scanned.
    private byte terminator;
    private byte altTerminator;
    private byte imageToken;
    private byte groupSeparator = 28;
    private boolean eof;
    public int limit;

    private static TokenReader instance;

    /** Constructor. */
    private TokenReader(byte[] b, int offset, int limit, byte field_separator, byte record_separator) {
        data = b;
        pos = offset;
        terminator = field_separator;
        altTerminator = record_separator;
        imageToken = 0x1d;
        this.limit = limit;
        eof = false;
    }

    public static TokenReader obtain(byte[] b, int offset, int limit, byte field_separator, byte record_separator) {
        if (TokenReader.instance == null) {
            instance = new TokenReader(b, offset, limit, field_separator, record_separator);
        }
        else {
            instance.data = b;
            instance.pos = offset;
            instance.terminator = field_separator;
            instance.altTerminator = record_separator;
            instance.limit = limit;
            instance.imageToken = 0x1d;
            instance.eof = false;
        }
        return instance;
    }

    /** Consume the next token, handling skipping the terminator. */
    public final String nextToken() {
        byte b;
        if (eof) {
            return null;
        }
        int x = pos;
        boolean notFinished = true;
        while (notFinished) {
            if (x >= limit) {
                eof = true;
                return null;
            }
            b = data[x];
            if (b == terminator) {
                notFinished = false;
            }
            else if (b == altTerminator) {
                notFinished = false;
                eof = true;
            }
            else {
                if (b == '\r') {
                    data[x] = '\n';
                }
                x++;
            }
        }
        String s = new String(data, pos, x - pos);
        pos = x + 1;
        return s;
    }

    /**
     * Probe the next character in the reader to determine whether there is an
     * image on the way. This method will look ahead 1 byte for 0x1d, which is
     * an image token (always the first character of an image value).
     */
    public final boolean isImageToken() {
        if (data[pos] == imageToken) {
            return true;
        }
        else {
            return false;
        }
    }

    public final boolean isImageTokenCheck() {
        if (data[pos] == imageToken) {
            return true;
        }
        else {
            return false;
        }
    }

    /**
     * Use this method to read an image if the call to isImageToken returns
     * true. The method will consume content from the reader and return the
     * raw bytes of the image value.
     */
    public final byte[] readImageBytes() {
        if (data[pos] != imageToken) {
            System.out.println("Not an imageToken: " + data[pos]);
            return null;
        }
        else {
            nextToken();
            String nb = nextToken();
            int ilen = Integer.parseInt(nb);
            new String("BAP-nI(), ilen = " + ilen);
            if (ilen < 0 || ilen > limit - pos) {
                return null;
            }
            byte[] imageData = new byte[ilen];
            for (int i = 0; i < ilen; i++) {
                imageData[i] = data[i + pos];
            }
            pos += ilen;
            return imageData;
        }
    }

    /**
     * Use this method to read an image if the call to isImageToken returns
     * true. The method will consume content from the reader and translate the
     * image value raw bytes into an Image.
     */
    public final Image readImage() {
        if (data[pos] != imageToken) {
            System.out.println("Not an imageToken: " + data[pos]);
            return null;
        }
        else {
            nextToken();
            String nb = nextToken();
            int ilen = Integer.parseInt(nb);
            new String("BAP-nI(), ilen = " + ilen);
            return createImage(ilen);
        }
    }

    public final Image createImage(int ilen) {
        Image img = null;
        if (ilen > 0 && ilen <= limit - pos) {
            if (AppConfig.pngReadBug) {
                byte[] b2 = new byte[ilen];
                for (int i = 0; i < ilen; i++) {
                    b2[i] = data[i + pos];
                }
                img = Image.createImage(b2, 0, b2.length);
            }
            else {
                img = Image.createImage(data, pos, ilen);
            }
            pos += ilen;
        }
        return img;
    }

    /**
     * Advance the reader to the condition containing another token.
     */
    public final boolean advance() {
        int x = pos;
        if (!eof) {
            while (!eof) {
                if (x >= limit) {
                    return false;
                }
                if (data[x] == altTerminator) {
                    eof = true;
                }
                if (data[x] == imageToken) {
                    nextToken();
                    String nb = nextToken();
                    if (nb != null && nb.length() != 0) {
                        int ilen = Integer.parseInt(nb);
                        if (ilen < 0 || ilen > limit - pos) {
                            return false;
                        }
                        pos += ilen;
                        x = pos;
                    }
                    else {
                        // An empty length means there is no data to skip.
                        x = pos;
                    }
                    if (x + 1 < limit && data[x + 1] != altTerminator) {
                        nextToken();
                    }
                }
                if (x < limit && data[x] == groupSeparator) {
                    nextToken();
                    nextToken();
                    nextToken();
                    nextToken();
                    String nb = nextToken();
                    if (nb != null && nb.length() != 0) {
                        int ilen = Integer.parseInt(nb);
                        if (ilen < 0 || ilen > limit - pos) {
                            return false;
                        }
                        pos += ilen;
                        x = pos;
                    }
                    else {
                        // An empty length means there is no data to skip.
                        x = pos;
                    }
                    if (x + 1 < limit && data[x + 1] != altTerminator) {
                        nextToken();
                    }
                }
                x++;
            }
            eof = false;
        }
        else {
            // Clear the end flag left by the last nextToken() call.
            eof = false;
            if (x >= limit) {
                return false;
            }
            pos = x;
            return true;
        }
        pos = x;
        return true;
    }

}
