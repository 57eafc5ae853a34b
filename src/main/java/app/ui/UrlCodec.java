/*
 * Static string helpers for URLs: escape percent-encodes text, and encodeToken rewrites a string
 * through a rotating character table, prefixes "6" and appends a two-character checksum of the
 * unmodified input.
 */
package app.ui;

public abstract class UrlCodec {

    /**
     * Punctuation that escape passes through unchanged, besides ASCII letters and digits.
     */
    private static String SAFE_CHARS = "-_.!~*'()\"";

    protected UrlCodec() {}

    /**
     * Obscures the given string with a fixed character substitution. The
     * result is prefixed with "6" and followed by a two-character checksum
     * of the original string.
     */
    public static String encodeToken(int reserved, String s) {
        // A null input yields null rather than a token.
        if (s == null) {
            return null;
        }
        String b = "The";
        String j = "Qvick";
        String z = "Bruwn";
        String c = "Fox";
        String k = "Jmps";
        String y = "Lazy";
        String d = "Dg";
        String e = "01234";
        String l = "56789";
        String f = "tHE";
        String h = "qVICK";
        String i = "bRUWN";
        String q = "fOX";
        String m = "jMPS";
        String n = "lAZY";
        String r = "dG";

        // The table is built from the literals above; only characters found in it are substituted,
        // all others are copied as is.
        String ansi = b + j + z + c + k + y + d + e + "\"!@#$%^&*() _-+=" + l + f + h + i + q + m + n + r +"\\`\'{}|[]:;,./<>?";
        String encoded = substitute(ansi, s);
        return "6" + encoded + checksum(s);
    }

    private static String substitute(String ansi, String s) {
        StringBuffer buf = new StringBuffer();
        int len = ansi.length();
        // Each table character maps to the one half the table length further on, wrapping around;
        // indexOf uses the first occurrence.
        int offs = ansi.length() / 2;
        int idx;
        for (int j = 0; j < s.length(); j++) {
            if ((idx = ansi.indexOf(s.charAt(j))) > -1) {
                buf.append(ansi.charAt((idx + offs) % len));
            }
            else {
                buf.append(s.charAt(j));
            }
        }
        return buf.toString();
    }

    private static String checksum(String s) {
        String BASE64 = "The0Qvick2Bruwn4Fox6Jmps8Lazy_DgtHE1qVICK3bRUWN5fOX7jMPS9lAZY-dG";
        int ch, hc = 892;
        if (s != null) {
            for (int j = 0; j < s.length(); j++) {
                ch = (int)s.charAt(j);
                // Java binds + tighter than ^, so this is (hc + ch) ^ (ch << 4); e.g. "A" (65)
                // from 892 gives 957 ^ 1040 = 1965.
                hc = hc + ch ^ (ch << 4);
            }
        }
        StringBuffer buf = new StringBuffer(2);
        // Two 6-bit groups from the low end of hc pick the output characters; for 1965 these are
        // indices 45 and 30.
        for (int j = 1; j <= 2; j++) {
            buf.append(BASE64.charAt(hc & 63));
            hc >>= 6;
        }
        return buf.toString();
    }
	
    private static char hexDigit(int x) {
        // Maps 0-9 to digits and 10-15 to uppercase A-F, e.g. 12 gives 'C'.
        if (x < 10) {
            return (char)(x + '0');
        }
        else {
            return (char)('A' + (x - 10));
        }
    }
	
    /**
     * Escapes a string according to the URL-encode rules, returning the
     * encoded value as a string.
     */
	public static String escape(String s) {
        StringBuffer buf = new StringBuffer();
        char c;
        char ESCAPE_CHAR = '%';
        for (int i = 0, n = s.length(); i < n; i++) {
            c = s.charAt(i);
            if (c >= '0' && c <= '9' || (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') ) {
                buf.append(c);
            }
            else if (SAFE_CHARS.indexOf(c) >= 0) {
                buf.append(c);
            }
            else {
                // Only the low eight bits of c are written, as two hex digits; a space (0x20)
                // becomes %20.
                buf.append(ESCAPE_CHAR);
                buf.append(hexDigit((c & 0xF0) >> 4)); // append high nybble
                buf.append(hexDigit(c & 0x0F));        // append low nybble
            }
        }
        return buf.toString();
    }

}
