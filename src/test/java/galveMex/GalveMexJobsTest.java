package galveMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;
import testsupport.StandIn;

/**
 * The galveMex MIDlet's start-up, menu, admin and trial jobs, each run as a new user would, through the MIDlet as it
 * runs against the server stand-in (stubserver.StubServer) started in this JVM and reached through the proxy settings.
 * The stand-in's request log (its standard output) shows which requests reached it.
 */
public class GalveMexJobsTest {

    static final int DOWN = -2, FIRE = -5;
    static final long WAIT = 20000;
    static final String MIDLET = "galveMex.GalveMexMidlet";

    static int port, expiredPort;

    @BeforeClass
    public static void startServers() throws Exception {
        StandIn.tee();
        port = StandIn.start();
        // the same data with a trial period that is over as soon as the phone has registered
        File expired = Files.createTempDirectory("ms2data").toFile();
        for (File f : new File("stubs/data").listFiles()) {
            Files.copy(f.toPath(), new File(expired, f.getName()).toPath());
        }
        File ms2 = new File(expired, "ms2.txt");
        Files.write(ms2.toPath(), new String(Files.readAllBytes(ms2.toPath()), "UTF-8").replace("trialDays=14", "trialDays=0").getBytes("UTF-8"));
        expiredPort = StandIn.server(expired);
    }

    @AfterClass
    public static void stop() {
        Emulator.stop();
        StandIn.untee();
        StandIn.use(port);
    }

    /** @return the stand-in's log lines since the last call */
    static String requests() {
        StringBuilder lines = new StringBuilder();
        for (String line : StandIn.take().split("\n")) {
            if (line.startsWith("stubserver: ")) {
                lines.append(line).append('\n');
            }
        }
        return lines.toString();
    }

    /** A first start up to the main menu: the zipcode typed on the registration form. */
    static void registered(String... jadLines) throws Exception {
        Emulator.startFresh(MIDLET, false, jadLines);
        if (!Emulator.waitForCanvasText("Zip code:", WAIT)) {
            // MicroEmulator's paint queue can fail a repaint from a request thread (EventDispatcher.put); start again
            Emulator.startFresh(MIDLET, false, jadLines);
        }
        assertTrue("the registration form shows", Emulator.waitForCanvasText("Zip code:", WAIT));
        Emulator.type("30301");
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the main menu shows", Emulator.waitForCanvasText("Weather Reports", WAIT));
    }

    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException notHere) {
                // look in the superclass
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** Calls a static method of the running MIDlet's class (its own class loader). */
    static Object call(String className, String method, Object... args) throws Exception {
        Class<?> c = Emulator.current().getClass().getClassLoader().loadClass(className);
        for (java.lang.reflect.Method m : c.getMethods()) {
            if (m.getName().equals(method) && m.getParameterTypes().length == args.length) {
                return m.invoke(null, args);
            }
        }
        throw new NoSuchMethodException(method);
    }

    static Object topScreen() throws Exception {
        return field(Emulator.current(), "topState");
    }

    @Test
    public void firstStartRegistersAndOpensTheServersMenuWithItsTheme() throws Exception {
        Emulator.startFresh(MIDLET, false);
        assertTrue("getPromotions leads to the registration form", Emulator.waitForCanvasText("Told by a friend", WAIT));
        assertTrue(requests().contains("req=GalveMex.getPromotions"));
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("an empty location gets the form's own message", Emulator.waitForCanvasText("Please enter your zip code.", WAIT));
        Emulator.command("Back");
        Emulator.type("30301");
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the main menu shows", Emulator.waitForCanvasText("Weather Reports", WAIT));
        String sent = requests();
        assertTrue(sent, sent.contains("req=GalveMex.register") && sent.contains("uloc=30301") && sent.contains("promoId=none"));
        assertTrue(sent, sent.contains("req=GalveMex.update") && sent.contains("req=GalveMex.getBrand"));
        assertNotNull("the settings are saved", Emulator.record("galvemex7"));
        assertNotNull("the brand is saved", Emulator.record("galvemex7.brand"));
        Object settings = call("unnamed.MainMidlet", "getSettings");
        assertTrue((Boolean) field(settings, "started"));
        assertTrue(sent.contains("code=" + field(settings, "nickname")) && sent.contains("pin=" + field(settings, "password")));
        assertNotNull("menu icons", call("galveMex.GalveMexMidlet", "getIcon", 1));

        // the server's theme is applied and the properties' slots stay: readable text, bars present
        Object theme = field(Emulator.current(), "theme");
        assertEquals(0x1E3C78, field(theme, "background"));
        assertEquals(0xFFFFFF, field(theme, "foreground"));
        assertEquals(0xE0E0E0, field(theme, "backgroundPopup"));
        assertEquals(0x000000, field(theme, "foregroundPopup"));
        assertNotNull(field(theme, "barRightImage"));
        assertNotNull(field(theme, "barFillImage"));
        javax.microedition.lcdui.Image screen = javax.microedition.lcdui.Image.createImage(176, 208);
        ((javax.microedition.lcdui.Canvas) Emulator.current()).getClass().getMethod("paint", javax.microedition.lcdui.Graphics.class)
                .invoke(Emulator.current(), screen.getGraphics());
    }

    @Test
    public void laterStartUpdatesWithCodeAndPinAndUsesTheStoredBrand() throws Exception {
        registered();
        requests();
        Emulator.startFresh(MIDLET, true);
        assertTrue("the main menu shows", Emulator.waitForCanvasText("Weather Reports", WAIT));
        Object settings = call("unnamed.MainMidlet", "getSettings");
        String sent = requests();
        assertTrue(sent, sent.contains("req=GalveMex.update") && sent.contains("code=" + field(settings, "nickname")));
        assertFalse("no new registration", sent.contains("register") || sent.contains("getPromotions"));
        assertFalse("the stored brand is the server's", sent.contains("getBrand"));
        Object brand = call("galveMex.GalveMexMidlet", "getBrand");
        assertTrue((Boolean) field(brand, "valid"));
        assertEquals("7", field(brand, "code"));
        assertTrue("the brand's splash", field(Emulator.current(), "background") == null
                || field(Emulator.current(), "background") == field(brand, "image"));
        assertEquals("the brand's colours", field(brand, "backColor"), field(field(Emulator.current(), "theme"), "backColor"));
    }

    @Test
    public void menuRowsReachTheirDispatchers() throws Exception {
        registered();
        java.util.Hashtable<?, ?> dispatchers = (java.util.Hashtable<?, ?>) call("galveMex.GalveMexMidlet", "getDispatchers");
        Object root = call("galveMex.GalveMexMidlet", "getMainMenu");
        java.util.Vector<Object> nodes = new java.util.Vector<Object>();
        nodes.add(root);
        for (int i = 0; i < nodes.size(); i++) {
            Object[] children = (Object[]) field(nodes.get(i), "children");
            if (children != null) {
                for (Object child : children) {
                    String key = field(child, "scope") + "." + field(child, "target");
                    assertTrue(key, dispatchers.containsKey(key) || key.equals("Label.Label") || key.equals("UI.Video"));
                    nodes.add(child);
                }
            }
        }
        assertTrue("demo mode shows the demo row", Emulator.canvasText().contains("Demo|"));
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("Maps opens its submenu", Emulator.waitForCanvasText("Weather maps", WAIT));
        Object maps = topScreen();
        assertNotNull(field(maps, "parent"));
        Object selected = maps.getClass().getMethod("getSelectedItem").invoke(maps);
        assertEquals("the label row is passed over", "Radar", field(selected, "title"));
        Emulator.command("Back");
        for (int i = 1; i < 8; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
        assertTrue("About opens its dialog", Emulator.waitForCanvasText("GalveMex weather: forecasts", WAIT));
        Emulator.command("Back");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("a row with no dispatcher gets the unsupported dialog", Emulator.waitForCanvasText("This item is not available", WAIT));
    }

    @Test
    public void adminStartChoosesServerAndMethodAndTheTrialStaysInForce() throws Exception {
        Emulator.startFresh(MIDLET, false);
        Emulator.type("*#*#");
        assertTrue("the admin start shows", Emulator.waitForCanvasText("Alternate server", WAIT));
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        requests();
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForCanvasText("Told by a friend", WAIT));
        String sent = requests();
        assertTrue(sent, sent.contains("POST alt.galvemex.example.com/ms2") && sent.contains("req=GalveMex.getPromotions"));

        // a demo whose trial is over: the expired alert, whose Buy goes to the platform, and nothing passes it
        StandIn.use(expiredPort);
        try {
            registered0();
            Emulator.startFresh(MIDLET, true, "VENDING_MACHINE_BUY: http://buy.galvemex.example.com/");
            assertTrue("the expired alert shows", Emulator.waitForCanvasText("Your trial has expired", WAIT));
            assertTrue(Emulator.commands().contains("Buy"));
            Emulator.key(FIRE);
            Emulator.key(FIRE);
            Thread.sleep(1000);
            assertFalse("no menu behind it", Emulator.canvasText().contains("Weather Reports"));
            Emulator.startFresh(MIDLET, true, "VENDING_MACHINE_BUY: http://buy.galvemex.example.com/");
            assertTrue(Emulator.waitForCanvasText("Your trial has expired", WAIT));
            Emulator.platformRequests.clear();
            assertTrue(Emulator.command("Buy"));
            assertEquals("http://buy.galvemex.example.com/", Emulator.platformRequests.get(0));
        } finally {
            StandIn.use(port);
        }
    }

    static final String BUY = "VENDING_MACHINE_BUY: http://buy.galvemex.example.com/";

    @Test
    public void aboutDemoInfoAndExitWithBuy() throws Exception {
        registered(BUY);
        for (int i = 0; i < 8; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
        assertTrue("About shows its text", Emulator.waitForCanvasText("GalveMex weather: forecasts", WAIT));
        Emulator.key(FIRE);
        assertTrue("fire closes it", Emulator.waitForCanvasText("Weather Reports", WAIT));
        Emulator.key(-1);
        Emulator.key(FIRE);
        assertTrue("Demo info shows the trial message", Emulator.waitForCanvasText("This is a demo version", WAIT));
        Emulator.platformRequests.clear();
        assertTrue(Emulator.commands(), Emulator.command("Buy"));
        assertEquals("Buy goes to the platform", BUY.substring(21), Emulator.platformRequests.get(0));

        registered(BUY);
        Emulator.platformRequests.clear();
        assertTrue(Emulator.commands(), Emulator.command("Exit"));
        assertTrue("the yes/no screen", Emulator.waitForCanvasText("Exit Yes No", WAIT));
        Emulator.key(FIRE);
        assertTrue("a demo shows the trial message, not an exit", Emulator.waitForCanvasText("This is a demo version", WAIT));
        assertTrue(Emulator.commands(), Emulator.command("Buy"));
        assertEquals(BUY.substring(21), Emulator.platformRequests.get(0));
        assertNotNull("a convertible build stores the credentials first", Emulator.record("galvemex7.credentials"));
        assertTrue("and quits", Emulator.current() == null || Emulator.canvasText().length() == 0);
    }

    /**
     * Test-only server in front of the stand-in: the next request for an action gets the scripted answer ("500",
     * "stall", or an ERR code), every other request goes on to the stand-in.
     */
    static final java.util.Map<String, java.util.Deque<String>> script = new java.util.concurrent.ConcurrentHashMap<String, java.util.Deque<String>>();
    static final java.util.Map<String, Integer> hits = new java.util.concurrent.ConcurrentHashMap<String, Integer>();
    static int faultyPort;

    static void answer(String action, String... replies) {
        script.put("GalveMex." + action, new java.util.concurrent.ConcurrentLinkedDeque<String>(java.util.Arrays.asList(replies)));
    }

    /** A BTP2 record: 0x02 TAG 0x1F LEN 0x1F body 0x03 */
    static String record(String tag, String body) {
        return "\u0002" + tag + "\u001f" + body.length() + "\u001f" + body + "\u0003";
    }

    static synchronized int faultyServer() throws Exception {
        if (faultyPort == 0) {
            com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
            server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
                public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
                    byte[] body = ex.getRequestBody().readAllBytes();
                    String query = ex.getRequestURI().getRawQuery() + "&" + new String(body, "UTF-8");
                    java.util.regex.Matcher m = java.util.regex.Pattern.compile("(^|&)req=([^&]*)").matcher(query);
                    String action = m.find() ? java.net.URLDecoder.decode(m.group(2), "UTF-8") : "";
                    hits.merge(action, 1, Integer::sum);
                    java.util.Deque<String> replies = script.get(action);
                    String reply = replies == null ? null : replies.poll();
                    if ("500".equals(reply)) {
                        ex.sendResponseHeaders(500, -1);
                    } else if ("stall".equals(reply)) {
                        try {
                            Thread.sleep(8000);
                        } catch (InterruptedException e) {
                            // answer nothing
                        }
                        ex.sendResponseHeaders(500, -1);
                    } else if (reply != null) {
                        byte[] err = record("ERR", reply + "\u001f" + record("STR", "refused")).getBytes("UTF-8");
                        ex.sendResponseHeaders(200, err.length);
                        ex.getResponseBody().write(err);
                    } else {
                        java.net.HttpURLConnection c = (java.net.HttpURLConnection) ex.getRequestURI().toURL()
                                .openConnection(new java.net.Proxy(java.net.Proxy.Type.HTTP, new java.net.InetSocketAddress("127.0.0.1", port)));
                        c.setRequestMethod(ex.getRequestMethod());
                        if (body.length > 0) {
                            c.setDoOutput(true);
                            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                            c.getOutputStream().write(body);
                        }
                        byte[] out = c.getInputStream().readAllBytes();
                        ex.sendResponseHeaders(c.getResponseCode(), out.length);
                        ex.getResponseBody().write(out);
                    }
                    ex.close();
                }
            });
            server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
            server.start();
            faultyPort = server.getAddress().getPort();
        }
        return faultyPort;
    }

    @Test
    public void errorsTimeoutsAndServerCodes() throws Exception {
        StandIn.use(faultyServer());
        try {
            // -4 on the promotions: the registration form without promotions
            answer("getPromotions", "-4");
            Emulator.startFresh(MIDLET, false);
            assertTrue(Emulator.waitForCanvasText("Zip code:", WAIT));
            assertFalse(Emulator.canvasText().contains("Told by a friend"));
            Emulator.type("30301");
            Emulator.key(DOWN);
            Emulator.key(DOWN);
            Emulator.key(FIRE);
            assertTrue(Emulator.waitForCanvasText("Weather Reports", WAIT));
            Emulator.command("Exit");
            Emulator.key(FIRE);
            assertTrue(Emulator.waitForCanvasText("This is a demo version", WAIT));
            Emulator.command("Buy");

            // 4 on the update: the kept credentials are restored and the update goes again
            answer("update", "4");
            hits.clear();
            Emulator.startFresh(MIDLET, true);
            assertTrue("the update is sent again", Emulator.waitForCanvasText("Weather Reports", WAIT));
            assertEquals(Integer.valueOf(2), hits.get("GalveMex.update"));
            answer("update", "4");
            Emulator.startFresh(MIDLET, true);
            assertTrue("the kept credentials serve once", Emulator.waitForCanvasText("The server could not complete", WAIT));

            // an HTTP error: the communications error
            answer("update", "500");
            Emulator.startFresh(MIDLET, true);
            assertTrue(Emulator.waitForCanvasText("The server could not be reached", WAIT));

            // no answer: the automatic retries, then the timeout alert, whose Retry sends it again
            answer("update", "stall", "stall", "stall", "stall");
            hits.clear();
            Emulator.startFresh(MIDLET, true, "DCI-NetworkTimeout: 1000");
            assertTrue("the timeout alert", Emulator.waitForCanvasText("Timeout:", WAIT));
            assertTrue("retried before the alert: " + hits, hits.get("GalveMex.update") > 1);
            script.clear();
            assertTrue(Emulator.commands(), Emulator.command("Retry"));
            assertTrue(Emulator.waitForCanvasText("Weather Reports", WAIT));
        } finally {
            script.clear();
            StandIn.use(port);
        }
    }

    /** A first start on a server that refuses the update (trial over): registration, then the refusal. */
    static void registered0() throws Exception {
        Emulator.startFresh(MIDLET, false);
        assertTrue(Emulator.waitForCanvasText("Zip code:", WAIT));
        Emulator.type("30301");
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return requests().contains("ERR 3");
            }
        }, WAIT));
    }
}
