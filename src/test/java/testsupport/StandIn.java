package testsupport;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;

/**
 * The server stand-in (stubserver.StubServer) started in the test JVM on a free port, with fresh account state, and
 * reached through the JVM's proxy settings; and what it prints on System.out (its requests, its text messages).
 */
public final class StandIn {

    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();
    private static PrintStream console;

    private StandIn() {
    }

    /** Starts a stand-in on the data files of stubs/data and points the proxy settings at it. @return its port */
    public static int start() throws Exception {
        int port = server(new File("stubs/data"));
        use(port);
        return port;
    }

    /** Starts a stand-in on these data files, with state of its own. @return its port */
    public static int server(File data) throws Exception {
        int port;
        try (ServerSocket free = new ServerSocket(0)) {
            port = free.getLocalPort();
        }
        File state = File.createTempFile("stubserver", ".state");
        state.delete();
        state.deleteOnExit();
        System.setProperty("stubserver.data", data.getPath());
        System.setProperty("stubserver.state", state.getPath() + ".phone");
        System.setProperty("stubserver.ms2state", state.getPath());
        stubserver.StubServer.main(new String[] {String.valueOf(port)});
        return port;
    }

    /** Points the JVM's proxy settings at the stand-in on this port. */
    public static void use(int port) {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    /** From now on System.out is also kept in the log (emptied here) until untee. */
    public static void tee() {
        final PrintStream out = System.out;
        console = out;
        synchronized (log) {
            log.reset();
        }
        System.setOut(new PrintStream(new OutputStream() {
            public void write(int b) {
                out.write(b);
                synchronized (log) {
                    log.write(b);
                }
            }
        }, true));
    }

    /** Gives System.out back its own stream. */
    public static void untee() {
        System.setOut(console);
    }

    /** @return what System.out has printed since tee or the last take, which stays in the log */
    public static String log() {
        synchronized (log) {
            return log.toString();
        }
    }

    /** @return the same, taken out of the log */
    public static String take() {
        synchronized (log) {
            String text = log.toString();
            log.reset();
            return text;
        }
    }
}
