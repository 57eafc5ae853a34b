/*
 * Stand-in for the weather servers that the MIDlets call, which cannot be had: one small HTTP server on this
 * machine. The MIDlets reach it through the JVM settings -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>,
 * so requests arrive with absolute URIs naming the host the code names; they are routed on the path.
 * Usage: java -cp target/classes stubserver.StubServer [port, default 8080]
 * Data files: -Dstubserver.data (default stubs/data); accounts: -Dstubserver.state (default target/stubserver.state).
 */
package stubserver;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

public final class StubServer {

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        Data data = new Data(new File(System.getProperty("stubserver.data", "stubs/data")));
        Accounts accounts = new Accounts(new File(System.getProperty("stubserver.state", "target/stubserver.state")));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        PhoneHandler phone = new PhoneHandler(data, accounts);
        server.createContext("/m_idx", phone);
        server.createContext("/sprintlbs/m_idx", phone);
        server.createContext("/ms2", new Ms2Handler(data));
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        System.out.println("stubserver: listening on 127.0.0.1:" + port + " (/m_idx, /sprintlbs/m_idx, /ms2)");
    }
}
