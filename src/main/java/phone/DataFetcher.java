/*
 * Downloads one request's data over HTTP on a background thread into a single static byte buffer
 * that every fetcher shares. start2 builds a fetcher and starts a thread whose run calls fetch;
 * fetch gets a connection from openConnection (a POST body or a GET URL, optionally replaced by an
 * iurl parameter built by encrypt), reads the stream into the buffer, and then either hands buffer
 * and length to the Request or writes an error note on it. The state field is 1 while connecting
 * and 2 while reading, drops to 0 when run ends, and stays 4 after an error. Progress fields are
 * volatile so another thread can poll them while cancel raises a flag that the read loops check.
 */
package phone;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import app.ui.UrlCodec;
import app.weather.AppConfig;
import app.weather.Request;

public final class DataFetcher implements Runnable {
    private volatile boolean ready = false;
    /**
     * Because this array is static, request.data on a finished request points at the same array
     * the next fetch writes into from index 0.
     */
    private static byte[] buffer; // Shared download buffer for received data.
    /**
     * True when keepConnOpen is off; it adds a "Connection: close" header, but only on GET
     * requests.
     */
    private boolean closeConnection;
    private volatile int bytesRead;
    private volatile int contentLength;
    private Request request;
    private boolean postRequest;
    private String queryString;
    /**
     * Values used here: 0 idle, 1 connecting, 2 reading the body, 4 failed.
     */
    private volatile int state;
    private volatile boolean running = false;
    private volatile boolean cancelled = false;
    private boolean retried;
    private volatile boolean closed;

    public final boolean isRunning() {
        return this.running;
    }

    public final int getState() {
        return this.state;
    }

    public final int getBytesRead() {
        return this.bytesRead;
    }

    private volatile int maxProgress;
    private volatile int pendingBytes;
    /**
     * The connection and stream live in fields rather than locals so that closeQuietly can reach
     * them from another thread.
     */
    private volatile HttpConnection connection;
    private volatile InputStream inputStream;

    public final int getMaxProgress() {
        return this.maxProgress;
    }

    public final int getPendingBytes() {
        return this.pendingBytes;
    }

    public final int getContentLength() {
        return this.contentLength;
    }

    /**
     * Only the first constructor call allocates the shared buffer; later fetchers reuse whatever
     * size it has by then.
     */
    public DataFetcher() {
        super();
        
        if (buffer == null) {
            buffer = new byte[AppConfig.bufSize];
        }
        this.closeConnection = !AppConfig.keepConnOpen;
        this.state = 0;
        this.postRequest = AppConfig.doPost;
        this.closed = false;
        this.retried = false;
        
        // This suffix follows the request string in both the POST body and the GET URL, and it is
        // also part of the text passed to encrypt.
        this.queryString = "&msid=" + AppConfig.suiteId + "&ver=" + AppConfig.midletVersion;
        if (AppConfig.extraArgs != null)
            this.queryString += AppConfig.extraArgs;
    }

    /**
     * Replaces the buffer with a new, empty, larger array, so earlier content is lost; for example
     * a 4000-byte buffer grown by 1000 returns 5000.
     */
    public static int growBuffer(int extra) {
        buffer = new byte[buffer.length + extra];
        System.gc();
        return buffer.length;
    }

    public static int getBufferLength() {
        return buffer.length;
    }

    public static void setBufferSize(int size) {
        buffer = new byte[size];
        System.gc();
    }

    /**
     * All fields are set before the thread starts, so run sees them; contentLength stays -1 until
     * the server's length is read.
     */
    public static DataFetcher start2(Request request) {
        DataFetcher fetcher = new DataFetcher();
        fetcher.running = true;
        fetcher.request = request;
        ++request.offset;
        fetcher.bytesRead = 0;
        fetcher.contentLength = -1;
        fetcher.cancelled = false;
        Thread thread;
        (thread = new Thread(fetcher)).start();
        return fetcher;
    }

    /**
     * Only raises the flag: fetch notices it between steps, per byte or per chunk, and then
     * returns -1 without touching request.data.
     */
    public final void cancel() {
        this.cancelled = true;
        this.notifyListener();
    }

    /**
     * Synchronizing on the fetcher keeps two run calls from overlapping. A failure state of 4 set
     * during fetch is kept, so callers can still see it after running turns false, and a -1 result
     * is copied into request.dataLength before the request reference is dropped.
     */
    public final void run() {
        synchronized(this) {
            this.running = true;
            this.state = 1;
            int result = this.fetch();
            if (this.state != 4) {
                this.state = 0;
            }

            this.running = false;
            if (result == -1) {
                this.request.dataLength = result;
            }
            this.request = null;
        }
    }

    /**
     * Returns null after setting state 4 when encoding fails or no connection is made. A
     * ConnectionNotFoundException is caught only on the GET path; other IOExceptions and
     * SecurityExceptions reach the handlers in fetch.
     */
    private HttpConnection openConnection() throws IOException {
        this.connection = null;
        if (this.postRequest) {
            String body = this.request.reqStr + this.queryString;
            if (!AppConfig.noIUrl) {
                String encrypted = this.encrypt(body);
                // encrypt sets state 4 and returns an empty string on failure, so this check stops
                // an empty token from being sent.
                if (this.state == 4) {
                    return null;
                }
                body = "iurl=" + UrlCodec.escape(encrypted);
            }

            OutputStream out;
            if ((this.connection = (HttpConnection)Connector.open(this.request.url)) == null) {
                this.state = 4;
                return null;
            }

            this.connection.setRequestMethod("POST");
            this.connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            this.connection.setRequestProperty("Content-Length", Integer.toString(body.length()));
            out = this.connection.openOutputStream();
            try {
                out.write(body.getBytes());
            } finally {
                out.close();
            }

            try {
                // The 400 ms pause follows writing and closing the POST body, before fetch asks
                // for the response stream.
                Thread.sleep(400L);
            } catch (InterruptedException e) {
            }
        } else {
            try {
                // Without iurl the query goes on the URL as given; with it the whole query is
                // replaced by a single escaped iurl value.
                String url = this.request.url + this.request.reqStr + this.queryString;
                if (!AppConfig.noIUrl) {
                    String encrypted = this.encrypt(this.request.reqStr + this.queryString);
                    if (this.state == 4) {
                        return null;
                    }
                    url = this.request.url + "iurl=" + UrlCodec.escape(encrypted);
                }

                this.connection = (HttpConnection)Connector.open(url);
            } catch (ConnectionNotFoundException e) {
                this.state = 4;
                if (e.getMessage() != null && e.getMessage().trim().length() != 0) {
                    this.request.note = "IO Error: " + e.getMessage();
                } else {
                    this.request.note = "IO Error: unable to connect, please try again.";
                }

                return null;
            }

            if (this.connection == null) {
                this.state = 4;
                this.request.note = "IO Error: no connection";
                return null;
            }

            this.connection.setRequestMethod("GET");
            if (this.closeConnection) {
                this.connection.setRequestProperty("Connection", "close");
            }

            int mimeIndex;
            // A mime key at index 0 is not matched because the test is > 0. The value starts after
            // "mime" and one more character and runs to the next '&' (char 38) or the end: for
            // "a=1&mime=image/gif&b=2" mimeIndex is 4, end is 18, and the header becomes
            // "image/gif".
            if ((mimeIndex = this.request.reqStr.indexOf("mime")) > 0) {
                int end;
                // indexOf returns -1 when no '&' follows, which is below mimeIndex, so the value
                // runs to the end of the string.
                if ((end = this.request.reqStr.indexOf(38, mimeIndex)) < mimeIndex) {
                    end = this.request.reqStr.length();
                }

                String mime = this.request.reqStr.substring(mimeIndex + 5, end);
                this.connection.setRequestProperty("accept", mime);
            } else if (this.request.dataType == 1) {
                switch(this.request.contentTypeIndex) {
                    case 11:
                        this.connection.setRequestProperty("accept", "app/binary");
                        break;
                    case 14:
                    case 15:
                    case 24:
                    case 25:
                    case 27:
                        this.connection.setRequestProperty("accept", "application/binary");
                        break;
                    default:
                        this.connection.setRequestProperty("accept", "image/png");
                }
            } else {
                this.connection.setRequestProperty("accept", "application/octet-stream");
            }

            if (AppConfig.fakeSprintLbs) {
                System.out.println("FAKING SPRINTLBS");
                this.connection.setRequestProperty("X-PCS-Location", "Pat says Location information not available: Code 2:3");
            }
        }

        return this.connection;
    }

    /**
     * Calls UrlCodec.encodeToken with mode 6. On IllegalArgumentException it returns an empty
     * string, sets state 4, and sets a note only when the exception has a non-blank message.
     */
    private String encrypt(String text) {
        String result = "";

        try {
            result = UrlCodec.encodeToken(6, text);
        } catch (IllegalArgumentException e) {
            this.state = 4;
            if (e.getMessage() != null && e.getMessage().trim().length() != 0) {
                this.request.note = "Encryption Error: " + e.getMessage();
            }
        }

        return result;
    }

    /**
     * Returns -1 on cancel, on a missing connection, or on an empty body. Otherwise it returns
     * contentLength, which after a caught exception can still be the server's length or a guess.
     */
    private int fetch() {
        this.connection = null;
        this.inputStream = null;
        int total = 0;

        try {
            this.connection = this.openConnection();
            if (this.connection == null || this.cancelled) {
                return -1;
            }

            this.inputStream = this.connection.openInputStream();
            if (this.cancelled) {
                return -1;
            }

            this.state = 2;
            // getLength gives -1 when the server sends no length; the guesses below (a third of
            // the buffer, for example 2000 for a 6000-byte buffer, or 1000 in chunk mode) only
            // size progress until the read finishes and contentLength is replaced by the true
            // total.
            this.contentLength = (int)this.connection.getLength();
            if (this.contentLength < 0 && !AppConfig.bufferIO) {
                this.contentLength = buffer.length / 3;
            }

            if (this.contentLength < 0 && AppConfig.bufferIO) {
                this.contentLength = 1000;
            }

            if (!AppConfig.bufferIO) {
                int value;
                while((value = this.inputStream.read()) != -1) {
                    // The buffer is full and another byte arrived; the IOException becomes an "IO
                    // Error" note below.
                    if (total == buffer.length) {
                        throw new IOException("Data overload from server");
                    }

                    if (this.cancelled) {
                        return -1;
                    }

                    buffer[total] = (byte)value;
                    ++total;
                    // bytesRead is published every 325 bytes rather than every byte, and once more
                    // after the loop.
                    if (total % 325 == 0) {
                        if (this.cancelled) {
                            return -1;
                        }

                        this.bytesRead = total;
                    }
                }

                this.bytesRead = total;
                this.contentLength = total;
            } else {
                byte[] chunk = new byte[256];

                while (true) {
                    int count = this.inputStream.read(chunk, 0, 256);
                    if (this.cancelled) {
                        return -1;
                    }

                    if (count == -1) {
                        this.bytesRead = total;
                        this.contentLength = total;
                        break;
                    }

                    for (int i = 0; i < count; ++i) {
                        // The limit is checked per byte, so a chunk that would pass the end of the
                        // buffer fails before any of its bytes land past the limit.
                        if (i + total >= buffer.length) {
                            throw new IOException("Data overload from server");
                        }

                        buffer[i + total] = chunk[i];
                    }

                    total += count;
                    this.bytesRead = total;
                }
            }

            // The status is read only after the body is consumed. A code above 202 sets state 4
            // and a note, yet a non-empty body is still handed to the request below.
            if (this.connection.getResponseCode() > 202) {
                this.state = 4;
                this.request.note = "Http Response Code - " + this.connection.getResponseCode();
                if (this.connection.getResponseMessage() != null) {
                    Request current = this.request;
                    current.note = current.note + ":  " + this.connection.getResponseMessage();
                }

                // Bodies of 11 to 199 bytes are added to the note whole; 200 bytes or more add
                // only the first 35.
                if (this.bytesRead > 10) {
                    this.request.note = this.request.note + "\n";
                    if (this.bytesRead < 200) {
                        this.request.note = this.request.note + new String(buffer, 0, this.bytesRead);
                    } else {
                        this.request.note = this.request.note + new String(buffer, 0, 35);
                    }
                }
            }

            // An empty body, or a non-positive length left over from a cancelled or failed read,
            // counts as a broken transfer.
            if (this.contentLength < 1) {
                this.request.note = "IO Error: Server Communication cut. Please try again.";
                this.state = 4;
                return -1;
            }

            // A cancel that arrives after the read leaves request.data and dataLength unchanged.
            if (!this.cancelled) {
                this.request.data = buffer;
                this.request.dataLength = this.contentLength;
            }
        } catch (NullPointerException e) {
            this.running = false;
            this.state = 4;
            this.request.note = "IO Error: Please try again.";
        } catch (SecurityException e) {
            this.running = false;
            this.state = 4;
            this.request.note = "Connection not allowed.  Please allow and try again.\n";
            // The request carries AppConfig.exitOnSecurityException so its handler can decide what
            // to do after a refused connection.
            this.request.exitOnSecurity = AppConfig.exitOnSecurityException;
        } catch (IOException e) {
            this.running = false;
            if (e.getMessage() != null && e.getMessage().trim().length() != 0) {
                this.request.note = "IO Error: Please try again.  " + e.getMessage();
            } else {
                this.request.note = "IO Error: No further details.  Please try again.";
            }

            this.state = 4;
        } catch (Exception e) {
            this.running = false;
            this.state = 4;
        } finally {
            // Both resources are closed and cleared on every path, including the early returns for
            // cancel.
            if (this.inputStream != null) {
                try {
                    this.inputStream.close();
                } catch (IOException e) {
                }
                this.inputStream = null;
            }

            if (this.connection != null) {
                try {
                    this.connection.close();
                } catch (IOException e) {
                }
                this.connection = null;
            }
        }

        return this.contentLength;
    }

    /**
     * Starts a new thread running an AnimationRunner for this fetcher, except while connecting
     * (state 1) when noCancelConnecting is set.
     */
    public final void notifyListener() {
        if (this.state != 1 || !AppConfig.noCancelConnecting) {
            Thread thread;
            (thread = new Thread(new AnimationRunner(this))).start();
        }
    }

    /**
     * Closes the stream and connection without clearing the fields; fetch's finally block closes
     * them again and sets them to null.
     */
    static void closeQuietly(DataFetcher fetcher) {
        if (fetcher.inputStream != null) {
            try {
                fetcher.inputStream.close();
            } catch (IOException e) {
            }
        }

        if (fetcher.connection != null) {
            try {
                fetcher.connection.close();
            } catch (IOException e) {
            }
        }

    }
}
