/*
 * Sends an HTTP request built from the parameters held in params and streams the response body
 * into a StreamProvider sink, reporting progress as it goes. Each constructor stamps the request
 * with a sequence number that it reads from the shared settings and then increments there. execute
 * encodes the parameters as a form body, puts them in the URL for GET or writes them as the body
 * for POST, checks the status code, settles a total length and hands the connection to readBody.
 * Checks of isStopped between steps let a stopped request return early. Any Throwable from these
 * steps leaves unchecked through rethrow.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.ContentConnection;
import javax.microedition.io.HttpConnection;

public final class HttpRequest extends NetRequest
{
    /**
     * Collects the response in a new ByteBuffer sink.
     */
    public HttpRequest()
    {
        this.sink = new ByteBuffer();
        assignRequestNum();
    }

    /**
     * Uses the caller's provider as the sink, so the response goes wherever its openOutput writes.
     */
    public HttpRequest (StreamProvider source)
    {
        this.sink = source;
        assignRequestNum();
    }

    /**
     * With settings.level at 7, this request sends requestSeqNum=7 and leaves level at 8 for the
     * next request.
     */
    private void assignRequestNum()
    {
        final SaveData prefs = MainMidlet.getSettings();
        final int requestNum = prefs.level;
        prefs.level++;
        putInt ("requestSeqNum", requestNum);
    } // assignRequestNum()

    protected final void execute() {
        try {
            // Progress phases used in this class are 1 before connecting, 3 while writing the body
            // and 2 while reading the response.
            reportProgress (1, 0, 0);

            HttpConnection conn = null;
            final StringBuffer requestBody = new StringBuffer();
            // Pairs are URL-encoded on both sides and joined by '&' in enumeration order, so keys
            // a and b give "a=1&b=2"; a pair whose value is null is left out.
            if (this.params != null && !this.params.isEmpty()) {
                for (final Enumeration keys = this.params.keys();
                        keys.hasMoreElements();) {
                    String key = (String) keys.nextElement();
                    String value = (String) params.get (key);

                    if (value != null) {
                        requestBody.append (UrlEncoder.encode (key));
                        requestBody.append ("=");
                        requestBody.append (UrlEncoder.encode (value));
                    }

                    if (keys.hasMoreElements()) {
                        requestBody.append ("&");
                    }
                }
            }

            StringBuffer requestUrl = null;
            // The URL is baseUrl then path, then "?" and the encoded pairs for GET only, and tag
            // last of all, after any query.
            requestUrl = new StringBuffer (this.baseUrl + this.path);

            if (this.method.equals ("GET") && requestBody.length() > 0) {
                requestUrl.append ("?");
                requestUrl.append (requestBody.toString());
            }
            if (this.tag != null) {
                requestUrl.append (this.tag);
            }
            try {
                this.lastActivity = System.currentTimeMillis();

                conn = (HttpConnection) Connector.open (requestUrl.toString());
                if (conn == null) {
                    throw new ConnectionNotFoundException ("Connection is null.");
                }

                conn.setRequestMethod (this.method);
                // Asks the server to close the connection after this one response.
                conn.setRequestProperty ("Connection", "close");

                // bodyLength is set before writeBody because it is the total that writeBody
                // reports progress against; getBytes uses the platform default encoding.
                if (this.method.equals ("POST")) {
                    final byte[] outBytes = requestBody.toString().getBytes();
                    this.bodyLength = outBytes.length;
                    conn.setRequestProperty ("Content-Type",
                                             "application/x-www-form-urlencoded");
                    conn.setRequestProperty ("Content-Length",
                                             Integer.toString (this.bodyLength));
                    OutputStream out = conn.openOutputStream();
                    try {
                        writeBody (out, outBytes, false);
                    } finally {
                        out.close();
                    }
                    if (isStopped()) {
                        return;
                    }
                }

                int responseCode = conn.getResponseCode();

                if (isStopped()) {
                    return;
                }

                String responseMessage = conn.getResponseMessage();

                // Codes above 202 become an IOException such as "HTTP 404 Not Found"; codes from
                // 200 to 202 carry on to the body.
                if (responseCode > 202) {
                    String errorMessage = "HTTP " + responseCode + " " +
                                          responseMessage;
                    throw new IOException (errorMessage);
                }

                // MIDP returns -1 when the reply is not valid HTTP; the request then cancels its
                // timeout, calls start again and skips the body.
                if (responseCode < 0) {
                    cancelTimeout();
                    start();
                    return;
                }

                if (isStopped()) {
                    return;
                }

                // HttpConnection extends ContentConnection, so getLength gives the content length,
                // or -1 when it is unknown.
                this.totalLength = (int) (((ContentConnection) conn).getLength());

                // An unknown length falls back to 50000 unless the x-scope-contentlength header
                // holds a parsable number; a bad header keeps 50000.
                if (this.totalLength == -1) {
                    this.totalLength = 50000;
                    final String strLength = conn.getHeaderField ("x-scope-contentlength");
                    if (strLength != null) {
                        try {
                            this.totalLength = Integer.parseInt (strLength);
                        } catch (NumberFormatException ml) {}
                    }
                }

                // After clearSink the sink is null and the body is never read.
                if (this.sink != null) {
                    readBody (conn, this.sink);
                }
            } finally {
                // Runs on early returns and on exceptions alike, so the connection is closed on
                // every path.
                if (conn != null) {
                    conn.close();
                }
            }
        } catch (Throwable thrown) {
            throw rethrow (thrown);
        }
    }
    
    /**
     * Bodies over 2048 bytes go out in 2048-byte pieces with a stop check before each; 5000 bytes
     * are written from offsets 0, 2048 and 4096 with lengths 2048, 2048 and 904.
     */
    private void writeBody (OutputStream out, byte[] bytes, boolean reportProgress)
    throws IOException
    {
        if (isStopped()) {
            return;
        }

        if (bytes.length <= 2048) {
            out.write (bytes);
            // writtenBytes is never reset here, so it sums across every body written by this
            // request.
            this.writtenBytes = this.writtenBytes + bytes.length;
            if (reportProgress) {
                reportProgress (3, this.writtenBytes,
                                this.bodyLength);
            }
        } else {
            int remainingLen = bytes.length;

            while ((remainingLen > 0) && !isStopped()) {
                final int writeLen = Math.min (2048, remainingLen);
                out.write (bytes, bytes.length - remainingLen, writeLen);
                remainingLen -= writeLen;
                this.writtenBytes = this.writtenBytes + writeLen;
                if (reportProgress) {
                    reportProgress (3, this.writtenBytes,
                                    this.bodyLength);
                }
            }
        }
    }

    /**
     * Opens the response stream, asks the sink for an output sized to totalLength and copies bytes
     * across until end of stream or a stop.
     */
    private void readBody (HttpConnection conn, StreamProvider incoming)
    {
        try {
            InputStream stream = null;
            OutputStream out = null;
            try {
                stream = conn.openInputStream();

                out = incoming.openOutput (this.totalLength);

                notifyFailure (4, null);
                reportProgress (2, 0, this.totalLength);

                int b;

                // Buffered mode reads 2048 bytes at a time and reports after each read; the other
                // mode reads single bytes and reports every 325 bytes, at 325, 650 and so on.
                if (AppConfig.bufferIO) {
                    byte[] buf = new byte [2048];

                    while ((b = stream.read (buf)) != -1) {
                        if (isStopped()) {
                            // Returning here still runs the finally block, so both streams are
                            // closed.
                            return;
                        }
                        out.write (buf, 0, b);
                        this.readBytes += b;

                        if (isStopped()) {
                            return;
                        }
                        reportProgress (2, this.readBytes,
                                        this.totalLength);
                    }
                } else {
                    while ((b = stream.read()) != -1) {
                        if (isStopped()) {
                            return;
                        }

                        out.write (b);
                        this.readBytes++;

                        if (isStopped()) {
                            return;
                        }
                        if (this.readBytes % 325 == 0) {
                            reportProgress (2,
                                            this.readBytes, this.totalLength);
                        }
                    }
                }
            } finally {
                if (stream != null) {
                    // The input stream is closed before the sink's output.
                    stream.close();
                }
                if (out != null) {
                    out.close();
                }
            }
        } catch (Throwable thrown) {
            throw rethrow (thrown);
        }
    } // readBody()

    /**
     * Parse a URL query into a key/value pair and associate it with
     * this transport.
     */
    private void parseQuery (String query)
    {
        // Only pieces with '=' after at least one character are stored, so "a=1&=2&b&c=" stores a
        // as "1" and c as ""; values are stored as given, without decoding.
        final String[] params = AppUtil.splitString (query, '&');
        for (int i = 0; i < params.length; i++) {
            String param = params[i];
            int equalsPos = param.indexOf ('=');
            if (equalsPos > 0) {
                String key = param.substring (0, equalsPos);
                String value = param.substring (equalsPos + 1, param.length());
                put (key, value);
            }
        }
    } // parseQuery()

    /**
     * Parses a full URL, including query, and associates the
     * key/value pairs with this transport.
     */
    public final void setUrl (String url)
    {
        // A null URL changes nothing. One piece after splitting on '?' is treated wholly as a
        // query and path is kept; two pieces set path and parse the query; any other count changes
        // nothing.
        if (url != null) {
            final String[] paramsArr = AppUtil.splitString (url, '?');
            if (paramsArr.length == 1) {
                parseQuery (paramsArr[0]);
            } else if (paramsArr.length == 2) {
                this.path = paramsArr[0];
                parseQuery (paramsArr[1]);
            }
        }
    }

    public final StreamProvider stateName()
    {
        // Returns the sink that holds or received the response.
        return sink;
    } // stateName()

    public final void clearSink()
    {
        sink = null;
    }

    /**
     * Rethrows any exception, checked or not, without declaring it.
     */
    private static <T extends Throwable> RuntimeException rethrow (Throwable thrown) throws T
    {
        // T is inferred as an unchecked type at the call sites, and the cast is erased, so the
        // original Throwable propagates unchanged without a throws clause; the return type lets
        // callers write throw rethrow(thrown).
        throw (T) thrown;
    }

    private StreamProvider sink;
    /**
     * Byte counters for progress; totalLength is also the size hint passed to the sink.
     */
    private int bodyLength = 0;
    private int totalLength = 0;
    private int writtenBytes = 0;
    private int readBytes = 0;
    
    /**
     * Compared with "GET" and "POST" by equals, so it must be set before execute runs.
     */
    public String method;
    public String path;
    public String baseUrl;
}
