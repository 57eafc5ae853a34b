/*
 * Stand-in server: one request of the weather servers' protocol, read from the GET query or from an
 * x-www-form-urlencoded POST body, with the phone MIDlet's iurl encoding (app.ui.UrlCodec) undone.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

final class Query {

    /** UrlCodec's alphabet: rotating it by half its length maps it onto itself, so the same step decodes. */
    private static final String ALPHABET = "TheQvickBruwnFoxJmpsLazyDg01234\"!@#$%^&*() _-+=56789"
            + "tHEqVICKbRUWNfOXjMPSlAZYdG\\`'{}|[]:;,./<>?";

    final Map<String, String> params = new LinkedHashMap<>();
    String text;

    static Query read(HttpExchange ex) throws IOException {
        String raw = ex.getRequestURI().getRawQuery();
        if ("POST".equalsIgnoreCase(ex.getRequestMethod())) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            InputStream in = ex.getRequestBody();
            byte[] b = new byte[4096];
            for (int n; (n = in.read(b)) > 0; ) body.write(b, 0, n);
            raw = new String(body.toByteArray(), "ISO-8859-1");
        }
        return parse(raw == null ? "" : raw);
    }

    static Query parse(String raw) {
        Query q = new Query();
        boolean encoded = raw.startsWith("iurl=");
        q.text = encoded ? decodeToken(urlDecode(raw.substring(5))) : raw;
        for (String pair : q.text.split("&")) {
            if (pair.length() == 0) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            q.params.put(encoded ? key : urlDecode(key), encoded ? value : urlDecode(value));
        }
        return q;
    }

    /** "6" + substituted text + 2-character checksum, as UrlCodec.encodeToken writes it. */
    static String decodeToken(String s) {
        if (s == null || s.length() < 3 || s.charAt(0) != '6') return s;
        StringBuilder out = new StringBuilder();
        int half = ALPHABET.length() / 2;
        for (char c : s.substring(1, s.length() - 2).toCharArray()) {
            int i = ALPHABET.indexOf(c);
            out.append(i < 0 ? c : ALPHABET.charAt((i + half) % ALPHABET.length()));
        }
        return out.toString();
    }

    private static String urlDecode(String s) {
        try {
            return URLDecoder.decode(s, "ISO-8859-1");
        } catch (Exception e) {
            return s;
        }
    }

    String get(String key) { return params.get(key); }

    int num(String key, int def) {
        try {
            return Integer.parseInt(params.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }

    double real(String key, double def) {
        try {
            return Double.parseDouble(params.get(key).trim());
        } catch (Exception e) {
            return def;
        }
    }
}
