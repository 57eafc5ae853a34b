package galveMex;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;

/**
 * The galveMex MIDlet's map jobs, each run as a new user would (register, then pick the menu row), through the
 * MIDlet as it runs against the server stand-in started in this JVM (or the one an earlier test started).
 */
public class MapJobsTest {

    static final int DOWN = -2, RIGHT = -4, FIRE = -5;
    static final long WAIT = 30000;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("http.proxyPort") != null) {
            return;
        }
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        File state = File.createTempFile("stubserver", ".state");
        state.delete();
        state.deleteOnExit();
        System.setProperty("stubserver.state", state.getPath());
        System.setProperty("stubserver.ms2state", state.getPath() + "2");
        stubserver.StubServer.main(new String[] {String.valueOf(port)});
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopMidlet() {
        Emulator.stop();
    }

    /** A field of the object or of its superclasses (read without Method.invoke, which the MIDlet class loader refuses). */
    static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException next) {
                // look further up
            }
        }
        throw new NoSuchFieldException(name);
    }

    /** The screen on top of the MIDlet's state stack. */
    static Object top() throws Exception {
        Class<?> screen = Class.forName("unnamed.GameScreen", true, Emulator.current().getClass().getClassLoader());
        return field(field(screen, "instance"), "topState");
    }

    static boolean onTop(final String simpleName) throws InterruptedException {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return top().getClass().getSimpleName().equals(simpleName);
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT);
    }

    /** Starts the MIDlet as a new user, registers with a zipcode and waits for the main menu, then presses the keys. */
    static void open(String screen, int... keys) throws Exception {
        Emulator.startFresh("galveMex.GalveMexMidlet", false);
        assertTrue("the registration form shows", onTop("LoginScreen"));
        Thread.sleep(500);
        Emulator.type("30301");
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the main menu shows", onTop("MenuPage"));
        for (int key : keys) {
            Emulator.key(key);
            Thread.sleep(key == FIRE ? 1000 : 0);
        }
        assertTrue(screen + " shows", onTop(screen));
    }

    /** Tiles are loaded (no request pending, the zoom levels known and the map enabled). */
    static boolean tilesLoaded() throws InterruptedException {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    Object s = top();
                    return field(s, "pendingRequest") == null && ((Integer) field(s.getClass(), "zoomCount")) == 5
                            && (Boolean) field(field(s, "mapLayer"), "enabled");
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT);
    }

    @Test
    public void tiledWeatherMapLoadsTilesAndPans() throws Exception {
        open("LoadingScreen", DOWN, FIRE, FIRE);
        assertTrue("the first tiles load", tilesLoaded());
        final Object map = field(top(), "mapLayer");
        Emulator.key(RIGHT);
        assertTrue("the map pans east", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return (Integer) field(map, "posX2") > 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        assertTrue("the tiles come into view load", tilesLoaded());
    }

    @Test
    public void tiledLightningMapLoadsTilesThenStrikeAnimation() throws Exception {
        open("MapImageScreen", DOWN, FIRE, DOWN, FIRE);
        assertTrue("the strike animation loads after the tiles", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    Object s = top();
                    return ((Integer) field(s, "state")) == 103 && field(field(s, "mapLayer"), "frames") != null;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
    }

    @Test
    public void bubbleMapShowsObservationBubbles() throws Exception {
        open("BubbleListScreen", DOWN, DOWN, DOWN, FIRE, FIRE);
        assertTrue("the bubbles of the observations in view arrive", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return ((java.util.Vector<?>) field(field(top(), "mapLayer"), "hotspots")).size() > 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
    }
}
