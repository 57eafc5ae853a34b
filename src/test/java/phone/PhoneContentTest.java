package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;
import testsupport.StandIn;

/**
 * The phone MIDlet's content screens, each run as a new user would, through the MIDlet as it runs
 * against the server stand-in started in this JVM and reached through the JVM's proxy settings.
 */
public class PhoneContentTest {

    /**
     * Key codes for Emulator.key; BACK is sent as a key here, unlike the Back command used
     * elsewhere.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, BACK = -8;
    static final long WAIT = 20000;

    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.tee();
        StandIn.start();
    }

    @AfterClass
    public static void stopMidlet() {
        Emulator.stop();
        StandIn.untee();
    }

    /** A new user registers with a Galveston zipcode and opens a main menu entry (and a submenu entry). */
    static void open(String[] jad, int mainIndex, int subIndex) throws Exception {
        // Defaults the home zipcode to 77550.
        open("77550", jad, mainIndex, subIndex);
    }

    /** The same with another home zipcode. */
    static void open(String zip, String[] jad, int mainIndex, int subIndex) throws Exception {
        PhoneJobsTest.registered(zip, jad);
        Thread.sleep(3000); // the brand update (type 6) follows the start-up
        // New Message comes first while the stand-in has unread messages
        for (int i = 0; i <= mainIndex; i++) Emulator.key(DOWN);
        Emulator.key(FIRE);
        for (int i = 0; i < subIndex; i++) Emulator.key(DOWN);
        // subIndex -1 stops on the main entry and sends nothing in its submenu; subIndex 0 sends
        // FIRE on the first submenu row.
        if (subIndex >= 0) Emulator.key(FIRE);
    }

    static String top() throws Exception {
        // Full class name, such as "phone.LoopingFrameScreen", which is the form shows compares
        // against.
        return topWidget().getClass().getName();
    }

    static Object topWidget() throws Exception {
        Object screen = Emulator.current();
        // stack is declared on the direct superclass of the current screen object, so
        // getDeclaredField is called there rather than on the object's own class.
        java.lang.reflect.Field f = screen.getClass().getSuperclass().getDeclaredField("stack");
        f.setAccessible(true);
        java.util.Vector<?> stack = (java.util.Vector<?>) f.get(screen);
        // An empty stack throws here; the polling callers catch that and keep waiting.
        return stack.lastElement();
    }

    /** Waits until a content screen other than the one given is on top (a reload shows a new one). */
    static boolean replaced(final Object old) throws InterruptedException {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    Object now = topWidget();
                    // Requires a different object of the same class, so a reload or zoom that
                    // builds a new screen of the same kind passes, and a switch to another screen
                    // type does not.
                    return now != old && now.getClass() == old.getClass();
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT) || fail("a new " + old.getClass().getName());
    }

    /** Opens the content screen's Menu and chooses the entry with this label (the list follows its title). */
    static void choose(String label) throws Exception {
        // The menu's text items follow its title, so a label at index n needs n - 1 DOWNs. For
        // [title, Zoom In, Zoom Out], choosing Zoom Out sends one DOWN.
        Emulator.command("Menu");
        assertTrue("the menu offers " + label, Emulator.waitForText(label, WAIT));
        java.util.List<String> items = java.util.Arrays.asList(Emulator.screenText().split("\\|"));
        for (int i = 1; i < items.indexOf(label); i++) Emulator.key(DOWN);
        Emulator.key(FIRE);
    }

    /** Waits until the stand-in has logged a line holding the text. */
    static boolean logged(final String text) throws InterruptedException {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return StandIn.log().contains(text);
            }
        }, WAIT);
    }

    static boolean shows(final String screenClass) throws InterruptedException {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // Compares exact class names as returned by top().
                    return top().equals(screenClass);
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT) || fail(screenClass);
    }

    /**
     * Always returns false so it can end an || chain after a timed-out wait. An exception while
     * describing the screen is printed, not thrown.
     */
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
        // subIndex -1 opens the main entry itself, with no submenu row chosen.
        open(new String[0], 1, -1);
        assertTrue(shows("phone.WeatherForecastScreen"));
        Emulator.key(FIRE);
        Emulator.key(RIGHT);
        // pageIndex is read right after the key, without waiting.
        assertEquals("Right shows the next page", 1, PhoneJobsTest.get(topWidget(), "pageIndex"));
        Emulator.key(LEFT);
        assertEquals("Left goes back", 0, PhoneJobsTest.get(topWidget(), "pageIndex"));
        // BACK, DOWN, FIRE opens the next entry, which must also show as WeatherForecastScreen.
        Emulator.key(BACK);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("Currents, its second page and Almanac", shows("phone.WeatherForecastScreen"));
    }

    @Test
    public void radarLoopStepsWithAndWithoutSeparateImages() throws Exception {
        String[][] jads = {{}, {"DCI-SeparateImages: true"}};
        // Each JAD set gets its own run as a new user: first with no lines, then with
        // DCI-SeparateImages: true.
        for (String[] jad : jads) {
            open(jad, 0, 0);
            assertTrue("the radar loop shows", shows("phone.LoopingFrameScreen"));
            Emulator.key(RIGHT);
            Emulator.key(FIRE);
            Thread.sleep(1000);
            assertTrue("still the loop after stepping and playing", shows("phone.LoopingFrameScreen"));
        }
        // Indexed by the submenu row: rows 2 and 3 must log "srv=ir&" and "srv=vis&", and slots 0
        // and 1 are never read.
        String[] services = {null, null, "srv=ir&", "srv=vis&"};
        for (int sub = 2; sub <= 3; sub++) {
            open(new String[0], 0, sub);
            assertTrue("the infrared and visible loops", shows("phone.LoopingFrameScreen") && logged(services[sub]));
            Emulator.key(LEFT);
            assertTrue(shows("phone.LoopingFrameScreen"));
        }
    }

    @Test
    public void weatherMapCyclesLayers() throws Exception {
        open(new String[0], 0, 1);
        assertTrue("the weather map's help shows", shows("ui.Checkbox"));
        // Six FIREs are sent to leave the help screen before the map is expected.
        for (int i = 0; i < 6; i++) Emulator.key(FIRE);
        assertTrue(shows("phone.WeatherMapScreen"));
        choose("Animate");
        Emulator.command("Menu");
        assertTrue("animating, the menu offers to stop", Emulator.waitForText("Stop Anim", WAIT));
        // FIRE on the open menu must leave the map on top.
        Emulator.key(FIRE);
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
    public void popupTextKeepsEveryLetterOfAWordWiderThanTheLine() throws Exception {
        PhoneJobsTest.registered();
        for (int maxLines : new int[] {-1, 2}) {
            String lines = wrapped(maxLines).toString();
            // Removing spaces and '|' must give the text back letter for letter, so wrap keeps
            // every character of the long word that cannot fit in 60 px.
            assertEquals("Seewww.galvemexforecasts.exampletoday", lines.replace(" ", "").replace("|", ""));
            // a line limit puts the words past it on the last line
            assertTrue(lines, maxLines < 0 || lines.split("\\|").length == maxLines);
        }
    }

    /** TextWrapper.wrap of a text with a word wider than the line, its lines joined by '|'. */
    private static StringBuilder wrapped(int maxLines) throws Exception {
        // wrap is called by reflection through the MIDlet's loader with the default font, a 60 px
        // width, the line limit and true. Its result is read with size and get, also by
        // reflection.
        Object lines = Emulator.current().getClass().getClassLoader().loadClass("app.ui.TextWrapper")
                .getMethod("wrap", String.class, javax.microedition.lcdui.Font.class, int.class, int.class, boolean.class)
                .invoke(null, "See www.galvemexforecasts.example today", javax.microedition.lcdui.Font.getDefaultFont(), 60, maxLines, true);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < (Integer) lines.getClass().getMethod("size").invoke(lines); i++) {
            // '|' goes only between lines, never before the first.
            text.append(i > 0 ? "|" : "").append(lines.getClass().getMethod("get", int.class).invoke(lines, i));
        }
        return text;
    }

    @Test
    public void stormWatchShowsAlertText() throws Exception {
        // The alert help shows as ui.Checkbox; FIRE opens the list, and RIGHT then FIRE opens one
        // alert's text, which shows as ui.Checkbox again.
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
        // Zipcode 30301 is expected to list two alerts, and 98101 later none.
        open("30301", new String[0], 2, 2);
        assertTrue("Atlanta's two alerts are listed", shows("phone.AlertScreen") && Emulator.waitForContentText("Select Alert", WAIT));
        Emulator.key(FIRE);
        assertTrue("the first alert's text", Emulator.waitForContentText("issued a Severe Thunderstorm Warning", WAIT));
        Emulator.command("Back");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the second alert's text", Emulator.waitForContentText("A Tornado Watch is in effect", WAIT));
        open("98101", new String[0], 2, 2);
        assertTrue("Seattle has none", Emulator.waitForContentText("There are currently no alerts at this location.", WAIT));
    }

    @Test
    public void contentMenuZoomsReloadsAndChangesLocation() throws Exception {
        open(new String[0], 0, 0);
        assertTrue(shows("phone.LoopingFrameScreen"));
        // Each content-menu step records the current loop so replaced can require a fresh screen
        // of the same class.
        Object loop = topWidget();
        choose("Zoom In");
        // Zoom In must request s=3 and Zoom Out s=2 in the logged request lines.
        assertTrue("zoomed in", replaced(loop) && logged("srv=rdr&f=png&a=3&s=3&"));
        loop = topWidget();
        choose("Zoom Out");
        assertTrue("zoomed out", replaced(loop) && logged("srv=rdr&f=png&a=3&s=2&"));
        loop = topWidget();
        choose("Reload");
        assertTrue("reloaded", replaced(loop));
        loop = topWidget();
        choose("Locations");
        assertTrue(Emulator.waitForText("Change Location", WAIT));
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the location is switched to (type 4), then the loop reloads", replaced(loop) && logged("req=theme&l=&hoid=Galveston"));
        choose("Help");
        assertTrue(Emulator.waitForText("Radar Loop Help", WAIT));
    }

    @Test
    public void hurricaneTrackMenu() throws Exception {
        open(new String[0], 2, 4);
        assertTrue("the track menu of the first active storm", Emulator.waitForText("Track: Bonnie", WAIT));
        Emulator.key(FIRE);
        // RIGHT on the path strip comes before its menu's Text Info entry is chosen.
        assertTrue("Show Path", shows("phone.ScrollStripItem") && logged("srv=ht&"));
        Emulator.key(RIGHT);
        choose("Text Info");
        assertTrue(Emulator.waitForText("Max Winds: 105 mph", WAIT));
        Emulator.key(FIRE);
        Emulator.command("Back");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        // Satellite View must log the whole request line, with the storm's name as hurr.
        assertTrue("Satellite View", shows("phone.LoopingFrameScreen") && logged("srv=ir&f=png&a=3&s=2&w=170&h=140&nl=4&buf=65500&header=all&hurr=Bonnie"));
        Emulator.command("Back");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("StormWatch View", shows("ui.Checkbox") && logged("req=sw2&buf=65500&header=all&hurr=Bonnie"));
        Emulator.key(FIRE);
        assertTrue(shows("phone.AlertListScreen"));
        Emulator.command("Back");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("Text Info", Emulator.waitForText("Movement -WNW at 12 mph", WAIT));
    }

    @Test
    public void notifyMeRegistersAndSetsAlerts() throws Exception {
        open(new String[0], 2, 3);
        assertTrue(Emulator.waitForText("Enter your phone number", WAIT));
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        assertTrue("Set Phone #", Emulator.waitForText("Phone #:", WAIT));
        Emulator.type("5551234567");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForText("Your phone number has been sent", WAIT) && logged("confirmation code is "));
        String log = StandIn.log();
        // 21 is the length of "confirmation code is ". lastIndexOf takes the newest code, and the
        // code runs to the end of that log line, trimmed.
        log = log.substring(log.lastIndexOf("confirmation code is ") + 21);
        String code = log.substring(0, log.indexOf('\n')).trim();
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        assertTrue("Confirm", Emulator.waitForText("Confirm Number:", WAIT));
        Emulator.type(code);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForText("successfully registered", WAIT));
        Emulator.command("Next");
        Emulator.key(FIRE);
        assertTrue("the alert types of the location", Emulator.waitForText("Lightning:", WAIT));
        Emulator.key(FIRE);
        // Four DOWNs from the first alert type reach the row whose choice must log the Warnings
        // setting for Galveston, TX.
        for (int i = 0; i < 4; i++) Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("Warnings set (type 18)", logged("req=alertset&locGalveston, TX=1&") && Emulator.waitForText("*Galveston", WAIT));
        Emulator.command("Back");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("Review Settings", Emulator.waitForText("Galveston, TX: - Warnings", WAIT));
        Emulator.key(FIRE);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("Disable Notify", Emulator.waitForText("Notifications are now disabled.", WAIT));
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        assertTrue("Enable Notify", Emulator.waitForText("Notifications are now enabled.", WAIT));
        Emulator.key(FIRE);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("Snooze", Emulator.waitForText("Notifications are snoozed until", WAIT));

        // A second run as a new user with DCI-NotifyMeSimpleReg: true takes the simple
        // registration, which goes straight to the settings.
        open(new String[] {"DCI-NotifyMeSimpleReg: true"}, 2, 3);
        assertTrue(Emulator.waitForText("text messaging charges may apply", WAIT));
        Emulator.key(FIRE);
        assertTrue("simple registration (type 19) opens the settings", Emulator.waitForText("Review Settings", WAIT)
                && logged("req=alertcfg&switch=1&") );
    }
}
