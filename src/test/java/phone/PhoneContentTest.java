package phone;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;

/**
 * The phone MIDlet's content screens (issue 5), each run as a new user would, through the MIDlet as it runs
 * against the server stand-in started in this JVM and reached through the JVM's proxy settings.
 */
public class PhoneContentTest {

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -8;
    static final long WAIT = 20000;

    @BeforeClass
    public static void startServer() throws Exception {
        ServerSocket free = new ServerSocket(0);
        int port = free.getLocalPort();
        free.close();
        File state = File.createTempFile("stubserver", ".state");
        state.delete();
        state.deleteOnExit();
        System.setProperty("stubserver.state", state.getPath());
        stubserver.StubServer.main(new String[] {String.valueOf(port)});
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port));
    }

    @AfterClass
    public static void stopMidlet() {
        Emulator.stop();
    }

    /** A new user registers with a Galveston zipcode and opens a main menu entry (and a submenu entry). */
    static void open(String[] jad, int mainIndex, int subIndex) throws Exception {
        Emulator.startFresh("phone.GalveMexMidlet", false, jad);
        assertTrue("the zipcode form shows", Emulator.waitForText("Home location:", WAIT));
        Emulator.type("77550");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the main menu shows", Emulator.waitForText("Manage Locs", WAIT));
        Thread.sleep(3000); // the brand update (type 6) follows the start-up
        // New Message comes first while the stand-in has unread messages
        for (int i = 0; i <= mainIndex; i++) Emulator.key(DOWN);
        Emulator.key(FIRE);
        for (int i = 0; i < subIndex; i++) Emulator.key(DOWN);
        if (subIndex >= 0) Emulator.key(FIRE);
    }

    static String top() throws Exception {
        Object screen = Emulator.current();
        java.lang.reflect.Field f = screen.getClass().getSuperclass().getDeclaredField("stack");
        f.setAccessible(true);
        java.util.Vector<?> stack = (java.util.Vector<?>) f.get(screen);
        return stack.lastElement().getClass().getName();
    }

    static boolean shows(final String screenClass) throws InterruptedException {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return top().equals(screenClass);
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT) || fail(screenClass);
    }

    static boolean fail(String wanted) throws InterruptedException {
        try {
            System.out.println("wanted " + wanted + ", shows " + top() + ": " + Emulator.screenText());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    @Test
    public void forecastPagesAndScrolls() throws Exception {
        open(new String[0], 1, -1);
        assertTrue(shows("phone.WeatherForecastScreen"));
        Emulator.key(FIRE);
        Emulator.key(RIGHT);
        Emulator.key(BACK);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("Currents, its second page and Almanac", shows("phone.WeatherForecastScreen"));
    }

    @Test
    public void radarLoopStepsWithAndWithoutSeparateImages() throws Exception {
        String[][] jads = {{}, {"DCI-SeparateImages: true"}};
        for (String[] jad : jads) {
            open(jad, 0, 0);
            assertTrue("the radar loop shows", shows("phone.LoopingFrameScreen"));
            Emulator.key(RIGHT);
            Emulator.key(FIRE);
            Thread.sleep(1000);
            assertTrue("still the loop after stepping and playing", shows("phone.LoopingFrameScreen"));
        }
    }

    @Test
    public void weatherMapCyclesLayers() throws Exception {
        open(new String[0], 0, 1);
        assertTrue("the weather map's help shows", shows("ui.Checkbox"));
        for (int i = 0; i < 6; i++) Emulator.key(FIRE);
        assertTrue(shows("phone.WeatherMapScreen"));
    }

    @Test
    public void lightningShowsStrikeCount() throws Exception {
        open(new String[0], 2, 1);
        assertTrue("the strikes popup", Emulator.waitForText("strikes in your area", WAIT));
        Emulator.key(FIRE);
        assertTrue(shows("phone.LightningScreen"));
    }

    @Test
    public void stormWatchShowsAlertText() throws Exception {
        open(new String[0], 2, 0);
        assertTrue(shows("ui.Checkbox"));
        Emulator.key(FIRE);
        assertTrue(shows("phone.AlertListScreen"));
        Emulator.key(RIGHT);
        Emulator.key(FIRE);
        assertTrue("the alert text", shows("ui.Checkbox"));
    }

    @Test
    public void alertTextListsAlerts() throws Exception {
        open(new String[0], 2, 2);
        assertTrue("the alert list", shows("phone.AlertScreen"));
    }
}
