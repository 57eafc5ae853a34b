/*
 * JUnit tests that drive GalveMexMidlet through the Emulator helper as a user would: each test
 * starts the MIDlet, presses keys, picks list entries and soft-key commands, and polls the screen
 * text with a 20 s limit. registered() brings a new user to the main menu, and many tests build on
 * it. Some checks read the MIDlet's record stores ("base", "brand") and its private fields by
 * reflection. StandIn starts once for the class and runs across all tests, so a later run in the
 * same test can rely on an account registered earlier. Some tests point http.proxyPort at a
 * one-reply testServer and restore the old port in finally.
 */
package phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;
import testsupport.StandIn;

/**
 * The phone MIDlet's jobs, each run as a new user would, through the MIDlet as it runs against the server
 * stand-in (stubserver.StubServer) started in this JVM and reached through the JVM's proxy settings.
 */
public class PhoneJobsTest {

    /**
     * Device key codes as Emulator.key takes them: -1 to -4 are the arrows and -5 is fire, so UP,
     * DOWN and LEFT are -1, -2 and -3.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, FIRE = -5;
    /**
     * Timeout in milliseconds (20 s) for every poll, matching the limit Emulator.choose uses
     * internally.
     */
    static final long WAIT = 20000;

    /**
     * Runs once before any test, so every MIDlet started by this class reaches the same StandIn
     * through the proxy settings.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        StandIn.start();
    }

    /**
     * Destroys whichever MIDlet the last test left running; Emulator.stop does nothing when none
     * runs.
     */
    @AfterClass
    public static void stopMidlet() {
        Emulator.stop();
    }

    /** Starts the MIDlet as a new user with these JAD lines and registers with a zipcode up to the main menu. */
    static void registered(String... jad) throws Exception {
        // Passing a String and a String[] selects the two-argument overload below, not this
        // varargs one again, so there is no recursion.
        registered("30301", jad);
        // Pauses 1.5 s after the main menu shows, so callers start from a settled menu; the
        // two-argument form returns as soon as "Manage Locs" appears.
        Thread.sleep(1500);
    }

    /** The same with another home zipcode, at the main menu at once. */
    static void registered(String zip, String[] jad) throws Exception {
        // keepStores false gives empty record stores, so the MIDlet starts unregistered and shows
        // the zipcode form.
        Emulator.startFresh("phone.GalveMexMidlet", false, jad);
        assertTrue("the zipcode form shows", Emulator.waitForText("Home location:", WAIT));
        Emulator.type(zip);
        // DOWN then FIRE leaves the field and submits the form; an empty field at this point gets
        // the form's own message instead, as the next test shows.
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the main menu shows", Emulator.waitForText("Manage Locs", WAIT));
    }

    @Test
    public void registrationChecksTheZipcodeAndStoresCodeAndPin() throws Exception {
        Emulator.startFresh("phone.GalveMexMidlet", false);
        assertTrue(Emulator.waitForText("Home location:", WAIT));
        // Submits with nothing typed, to reach the form's local check before any request is made.
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("an empty zipcode gets the form's own message", Emulator.waitForText("Enter a 5-digit zipcode", WAIT));
        Emulator.command("Back");
        // UP moves focus back to the zipcode field after Back closes the message.
        Emulator.key(UP);
        Emulator.type("99999");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("an unknown zipcode gets the server's message", Emulator.waitForText("99999 was not found", WAIT));
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForText("Home location:", WAIT));
        Emulator.key(UP);
        // Five LEFT presses, one for each digit of 99999, come before the valid zipcode is typed.
        for (int i = 0; i < 5; i++) {
            Emulator.key(LEFT);
        }
        Emulator.type("30301");
        Emulator.key(FIRE);
        assertTrue("the start-up request follows and the main menu shows", Emulator.waitForText("Manage Locs", WAIT));
        // "base" holds UTF strings in order; the first is skipped, and the second and third must
        // be an 8-digit code and a 4-digit pin.
        java.io.DataInputStream base = new java.io.DataInputStream(new java.io.ByteArrayInputStream(Emulator.record("base")));
        base.readUTF();
        assertTrue("the code is stored", base.readUTF().matches("[0-9]{8}"));
        assertTrue("the pin is stored", base.readUTF().matches("[0-9]{4}"));
    }

    @Test
    public void registrationByPhoneNumberAsksBeforeOverwriting() throws Exception {
        // A first run registers with DCI-SubNo. The second run starts with fresh stores, but
        // StandIn still knows the number from the first run, which is why it asks before replacing
        // the settings.
        registered("DCI-SubNo: 5551230001");
        Emulator.startFresh("phone.GalveMexMidlet", false, "DCI-Nolws: true");
        assertTrue("the phone number form shows", Emulator.waitForText("Done", WAIT));
        Emulator.type("5551230001");
        Emulator.key(FIRE);
        assertTrue("the server asks to overwrite", Emulator.waitForText("Replace its settings", WAIT));
        assertTrue(Emulator.command("Yes"));
        assertTrue("the registration is renewed", Emulator.waitForText("Manage Locs", WAIT));
    }

    /** The theme (colours and bar images) of the running MIDlet's screen. */
    static Object theme() throws Exception {
        // Calls the public getTheme method on whatever Displayable is current, so this only works
        // when the menu screen is showing.
        return Emulator.current().getClass().getMethod("getTheme").invoke(Emulator.current());
    }

    static int width(Object owner, String image) throws Exception {
        // getField reads public fields only. The field's value is taken as an lcdui Image and its
        // pixel width is returned.
        Object img = owner.getClass().getField(image).get(owner);
        return ((javax.microedition.lcdui.Image) img).getWidth();
    }

    @Test
    public void startupAppliesThemeAndStoresBrandForTheNextStart() throws Exception {
        registered();
        // Compared against the exact colour value, so this checks that the theme from the start-up
        // reply was applied.
        assertEquals("the theme's fill colour", 0xF8F8A8, theme().getClass().getField("fillColor").getInt(theme()));
        assertEquals("the theme's bar", 12, width(theme(), "barImage"));
        assertTrue("the right menu", Emulator.screenText().contains("Radar & Maps"));
        // The brand record is written after the menu shows, so it is polled. record() throws while
        // the store does not exist yet, and that counts as not yet.
        assertTrue("the brand is stored", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return Emulator.record("brand") != null;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        // Restarts on the same phone (keepStores true). The bar widths below are checked before
        // the menu shows, so they can only come from the stored brand.
        Emulator.startFresh("phone.GalveMexMidlet", true);
        Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return Emulator.current() != null;
            }
        }, WAIT);
        assertEquals("the stored bar", 12, width(theme(), "barImage"));
        assertEquals("the stored bar start", 2, width(theme(), "barStartImage"));
        assertEquals("the stored bar end", 3, width(theme(), "barEndImage"));
        assertTrue(Emulator.waitForText("Manage Locs", WAIT));
    }

    @Test
    public void startupTellsWhenTheStoredLocationIsGone() throws Exception {
        registered();
        // Pausing the MIDlet leaves "base" holding Atlanta, GA as the current location, while the
        // test changes the account behind its back.
        org.microemu.MIDletBridge.getMIDletAccess().pauseApp(); // the phone pauses it: "base" keeps Atlanta, GA
        java.io.DataInputStream base = new java.io.DataInputStream(new java.io.ByteArrayInputStream(Emulator.record("base")));
        base.readUTF();
        // Builds the account part of a query from the stored code and pin, which are the second
        // and third UTF strings in "base".
        String account = "&code=" + base.readUTF() + "&pin=" + base.readUTF() + "&msid=null"; // the JAD names no DCI-SuiteID
        // another session on the same account adds Savannah and deletes Atlanta
        String server = "http://127.0.0.1:" + System.getProperty("http.proxyPort") + "/m_idx?";
        new java.net.URL(server + "req=aloc2&uloc=31401" + account).openStream().close();
        new java.net.URL(server + "req=dlocpersonll&hoid=Atlanta,+GA" + account).openStream().close();
        // The restart still has Atlanta stored as current. The assertion expects the pending text
        // naming it, and then Savannah becomes current.
        Emulator.startFresh("phone.GalveMexMidlet", true);
        assertTrue("the pending text", Emulator.waitForText("Atlanta, GA is no longer in your list of locations. "
                + "Press the OK button to view the weather at your last known location.", WAIT));
        assertTrue(current("Savannah, GA"));
    }

    @Test
    public void helpAboutAndExit() throws Exception {
        registered();
        assertTrue(Emulator.choose("Help"));
        assertTrue("Help shows the intro text", Emulator.waitForText("GalveMex brings you", WAIT));
        Emulator.command("Back");
        assertTrue(Emulator.choose("About"));
        assertTrue("About shows the version and brand text", Emulator.waitForText("Version", WAIT));
        assertTrue("with the brand text", Emulator.waitForText("Weather where you are", WAIT));
        Emulator.command("Back");
        assertTrue(Emulator.command("Exit"));
        assertTrue("Exit asks", Emulator.waitForText("Exit?", WAIT));
        // screenText joins strings with '|', so "Yes|No" means the two choices are stored next to
        // each other.
        assertTrue(Emulator.screenText().contains("Yes|No"));
    }

    @Test
    public void newMessageShowsInMessagesPopup() throws Exception {
        registered();
        assertTrue(Emulator.choose("New Message"));
        assertTrue("the messages show", Emulator.waitForText("Messages Hurricane season", WAIT));
        // Skips four UTF strings and a boolean in "base" to reach the id of the last message
        // received.
        java.io.DataInputStream base = new java.io.DataInputStream(new java.io.ByteArrayInputStream(Emulator.record("base")));
        for (int i = 0; i < 4; i++) {
            base.readUTF();
        }
        base.readBoolean();
        assertEquals("the last message id is kept", "3", base.readUTF());
        Emulator.command("Back");
        assertTrue(Emulator.choose("New Message"));
        // The second request sends that kept id, so the reply holds no newer messages.
        assertTrue("asked again, it sends that id and gets none", Emulator.waitForText("Messages No Data", WAIT));
    }

    /** The label of the current location, read from the running MIDlet's settings. */
    static String currentLocation() throws Exception {
        // owner is a private field of the current screen; it leads to the settings, which hold the
        // locations array and currentIndex.
        Object settings = get(Emulator.current(), "owner");
        // Array.get is used because the array's element type belongs to the MIDlet's classes; the
        // boxed Integer index is unboxed here.
        Object current = java.lang.reflect.Array.get(get(settings, "locations"), (Integer) get(settings, "currentIndex"));
        return (String) get(current, "code");
    }

    /** Waits until the location with this label is the current one. */
    static boolean current(final String label) throws Exception {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // Any reflection failure while the screen is being rebuilt counts as not yet,
                    // so polling goes on until WAIT runs out.
                    return label.equals(currentLocation());
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT);
    }

    /** Waits until the running MIDlet's locations are these labels, each followed by '|'. */
    static boolean locations(final String labels) throws Exception {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    Object all = get(get(Emulator.current(), "owner"), "locations");
                    StringBuilder out = new StringBuilder();
                    // Builds "label|label|", so an empty list gives "" and the comparison is exact
                    // about both the order and the count of locations.
                    for (int i = 0; i < java.lang.reflect.Array.getLength(all); i++) {
                        out.append(get(java.lang.reflect.Array.get(all, i), "code")).append('|');
                    }
                    return labels.equals(out.toString());
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT);
    }

    static Object get(Object o, String name) throws Exception {
        // getDeclaredField looks only at the runtime class, not its superclasses, so the field
        // must be declared there. Otherwise NoSuchFieldException is thrown, which the polling
        // conditions treat as false.
        java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
        // Needed because the fields read here are not public.
        f.setAccessible(true);
        return f.get(o);
    }

    @Test
    public void manageLocations() throws Exception {
        // the permission prompt, before a location-based request, and its Help
        Emulator.startFresh("phone.GalveMexMidlet", false, "DCI-HasSprintLbs: true");
        // DCI-HasSprintLbs makes the MIDlet ask for location permission before the zipcode form.
        assertTrue("the permission prompt", Emulator.waitForText("May we obtain your location? Allow once Allow always Do not allow Help", WAIT));
        assertTrue(Emulator.choose("Help"));
        assertTrue("its help", Emulator.waitForText("With your permission", WAIT));
        // FIRE closes the Help text and returns to the prompt.
        Emulator.key(FIRE);
        assertTrue(Emulator.choose("Do not allow"));
        assertTrue("not allowed: the zipcode form", Emulator.waitForText("Home location:", WAIT));
        // the first location is the "Mobile Location": allowed, it moves to where the carrier places the phone
        Emulator.type("77550");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue(Emulator.choose("Forecast"));
        boolean menu = false;
        // Tries for the Menu command up to 50 times, 200 ms apart, about 10 s in all, because the
        // forecast screen gets its commands only after loading.
        for (int i = 0; i < 50 && !(menu = Emulator.command("Menu")); i++) Thread.sleep(200);
        assertTrue(menu);
        assertTrue(Emulator.choose("Locations"));
        assertTrue(Emulator.choose("Mobile Location"));
        assertTrue(Emulator.waitForText("Press the OK button to continue.", WAIT));
        Emulator.key(FIRE);
        assertTrue(Emulator.choose("Allow once"));
        // With Allow once, the Mobile Location moves to the place StandIn reports for the phone.
        assertTrue("the located place becomes current", current("Atlanta, GA"));

        // the list and its Help; add by zipcode and by City/State, up to the limit
        registered("DCI-LocLimit: 3");
        assertTrue(Emulator.choose("Manage Locs"));
        assertTrue("the list with Add New... and the alert mark", Emulator.waitForText("Add New...!Atlanta, GA", WAIT));
        assertTrue(Emulator.command("Help"));
        assertTrue("its help", Emulator.waitForText("You may add up to 3 locations.", WAIT));
        Emulator.key(FIRE);
        assertTrue(Emulator.choose("Add New..."));
        assertTrue(Emulator.choose("Zipcode"));
        assertTrue(Emulator.waitForText("New Location", WAIT));
        Emulator.type("31401");
        Emulator.key(FIRE);
        assertTrue("the added location becomes current", current("Savannah, GA"));
        assertTrue(Emulator.choose("Manage Locs"));
        assertTrue(Emulator.waitForText("Add New...!Atlanta, GASavannah, GA", WAIT));
        assertTrue(Emulator.choose("Add New..."));
        assertTrue(Emulator.choose("City/State"));
        assertTrue(Emulator.waitForText("City:", WAIT));
        // The keys typed into the City field and the field below it must produce Tampa, FL, which
        // is the third and last location allowed.
        Emulator.type("82672");
        Emulator.key(DOWN);
        Emulator.type("333333555555");
        Emulator.key(FIRE);
        assertTrue("added by city and state", current("Tampa, FL"));
        assertTrue(Emulator.choose("Manage Locs"));
        assertTrue(Emulator.choose("Add New..."));
        // A fourth Add New... is refused with the limit message instead of opening the form.
        assertTrue("the location limit", Emulator.waitForText("You have reached your limit of 3 locations.", WAIT));
        Emulator.key(FIRE);
        // rename, switch to, delete
        assertTrue(Emulator.choose("Savannah, GA"));
        assertTrue(Emulator.choose("Rename"));
        Emulator.type("4");
        // Thirty more '0' presses after "4" would go past 30 characters, so the length check shows
        // the field stops at 30.
        Emulator.type("000000000000000000000000000000");
        Object form = PhoneContentTest.topWidget(), field = form.getClass().getMethod("getFocused").invoke(form);
        assertEquals("'0' adds spaces only up to the field's 30 characters", 30,
                ((String) field.getClass().getMethod("getText").invoke(field)).length());
        assertTrue(Emulator.command("Back"));
        // Rename is still offered after Back, which shows Back left the location list as it was.
        assertTrue("Back closes the form", Emulator.choose("Rename"));
        Emulator.type("488555333");
        Emulator.key(FIRE);
        assertTrue("renamed", Emulator.waitForText("Add New...!Atlanta, GAGulfTampa, FL", WAIT));
        assertTrue(Emulator.choose("Atlanta, GA"));
        assertTrue(Emulator.choose("Switch To"));
        assertTrue("switched", current("Atlanta, GA"));
        assertTrue(Emulator.choose("Manage Locs"));
        assertTrue(Emulator.choose("Gulf"));
        assertTrue(Emulator.choose("Delete"));
        // Gulf is not the current location after Switch To, so without DCI-LocDeletePrompt it is
        // removed with no question.
        assertTrue("deleted at once", locations("Atlanta, GA|Tampa, FL|"));

        // with DCI-LocDeletePrompt, deleting the current location
        Emulator.startFresh("phone.GalveMexMidlet", true, "DCI-LocDeletePrompt: true");
        assertTrue(Emulator.waitForText("Manage Locs", WAIT));
        Thread.sleep(1500);
        assertTrue(Emulator.choose("Manage Locs"));
        assertTrue(Emulator.choose("Atlanta, GA"));
        assertTrue(Emulator.choose("Delete"));
        assertTrue("asked first", Emulator.waitForText("Delete? Yes No", WAIT));
        assertTrue(Emulator.choose("Yes"));
        // Deleting the current location first makes the other one current, then removes it,
        // leaving only Tampa, FL.
        assertTrue("the current one goes after switching away", locations("Tampa, FL|"));
        assertTrue(current("Tampa, FL"));
    }

    /** Moves the hour of the first save, kept in "base", back by these hours, as if they had passed. */
    static void age(int hours) throws Exception {
        // Opens the store directly, with no MIDlet running, and edits record 1 in place.
        javax.microedition.rms.RecordStore base = org.microemu.MIDletBridge.getRecordStoreManager().openRecordStore("base", false);
        byte[] record = base.getRecord(1);
        java.io.DataInputStream in = new java.io.DataInputStream(new java.io.ByteArrayInputStream(record));
        // Reads past four UTF strings, a boolean, a UTF and an int, so that the next four bytes
        // are the stored hour.
        for (int i = 0; i < 4; i++) {
            in.readUTF();
        }
        in.readBoolean();
        in.readUTF();
        in.readInt();
        // record.length minus the unread bytes is the offset of the hour. wrap sets the buffer's
        // position to that offset, and getInt/putInt take absolute indexes, so only those four
        // bytes change.
        java.nio.ByteBuffer hour = java.nio.ByteBuffer.wrap(record, record.length - in.available(), 4);
        // For example, age(48) lowers the stored hour by 48, which is the full two days of
        // TRIAL_PERIOD_DAYS: 2.
        hour.putInt(hour.position(), hour.getInt(hour.position()) - hours);
        base.setRecord(1, record, 0, record.length);
    }

    @Test
    public void trialMessageThenExpiredWithBuyOnly() throws Exception {
        String buy = "VENDING_MACHINE_BUY: http://buy.example/galvemex";
        registered("DCI-DemoMode: true", "TRIAL_PERIOD_DAYS: 2", buy);
        assertTrue(Emulator.choose("Help"));
        assertTrue("Help shows the trial message", Emulator.waitForText("Welcome to the trial version of GalveMex.", WAIT));
        Emulator.command("Back");
        assertTrue(Emulator.command("Exit"));
        assertTrue(Emulator.choose("Yes"));
        assertTrue("Exit shows it with Buy", Emulator.waitForText("This version of GalveMex expires in 2 days.", WAIT));
        assertTrue(Emulator.commands().contains("Buy|"));
        Emulator.stop();
        // Runs after stop and before the restart, so the MIDlet reads the moved hour when it
        // starts.
        age(48);
        // Saved so that finally can point http.proxyPort back at StandIn for the tests that
        // follow.
        String stand = System.getProperty("http.proxyPort");
        try {
            // Reset so that the later check of zero counts only requests from this expired start.
            hits[0] = 0;
            System.setProperty("http.proxyPort", String.valueOf(testServer(200, "6\nprepaid over\0")));
            Emulator.startFresh("phone.GalveMexMidlet", true, "DCI-DemoMode: true", "TRIAL_PERIOD_DAYS: 2", buy, "DCI-FullVersionName: GalveMex Full");
            assertTrue("after the period", Emulator.waitForText("Application Expired", WAIT));
            Emulator.key(FIRE);
            Thread.sleep(1500);
            // Whitespace runs collapse to one space; the exact string shows that the expired
            // screen holds nothing but its title and text.
            assertEquals("it is all that remains", "Application Expired|This version of GalveMex has expired. Select 'Buy' to purchase GalveMex Full. |",
                    Emulator.screenText().replaceAll("\\s+", " "));
            assertEquals("nothing is asked of the server", 0, hits[0]);
            assertTrue(Emulator.command("Buy"));
            // Emulator's platformRequest records each URL and returns false, so the test can see
            // where Buy goes.
            assertTrue("Buy goes to the platform request", Emulator.waitFor(new Emulator.Condition() {
                public boolean holds() {
                    return Emulator.platformRequests.contains("http://buy.example/galvemex");
                }
            }, WAIT));
            // A prepaid run of the same stores; the screen shows the DCI-PrepaidExpireMsg text,
            // and the test names this case status 6.
            Emulator.startFresh("phone.GalveMexMidlet", true, "DCI-Prepaid: true", "DCI-PrepaidExpireMsg: Your prepaid time is over.", buy);
            assertTrue("status 6", Emulator.waitForText("Application Expired Your prepaid time is over.", WAIT));
            assertTrue(Emulator.commands().contains("Buy|"));
            System.setProperty("http.proxyPort", String.valueOf(testServer(200, "4\nnot paid\0")));
            String[] convertible = {"DCI-IsConvertible: true", "TRIAL_PERIOD_DAYS: 2", "DCI-FullVersionName: GalveMex Full", buy};
            Emulator.startFresh("phone.GalveMexMidlet", true, convertible);
            assertTrue("status 4 turns a convertible build to the expired demo", Emulator.waitForText(
                    "Application Expired not paid Select 'Buy' to purchase GalveMex Full.", WAIT));
            // A second start with the same server and stores must still show the expired screen.
            Emulator.startFresh("phone.GalveMexMidlet", true, convertible);
            assertTrue("and it stays so", Emulator.waitForText("Application Expired", WAIT));
        } finally {
            System.setProperty("http.proxyPort", stand);
        }
    }

    @Test
    public void convertibleBuyWithNoPurchaseTurnsBackIntoTheTrial() throws Exception {
        String[] convertible = {"DCI-IsConvertible: true", "DCI-DemoMode: true", "TRIAL_PERIOD_DAYS: 2", "DCI-SuiteID: 7",
                "DCI-SuiteIDDemo: 7", "DCI-SuiteIDFull: 8", "VENDING_MACHINE_BUY: http://buy.example/galvemex"};
        registered(convertible);
        assertTrue(Emulator.choose("Help"));
        // Buy is pressed on the Help screen; the restart below checks what StandIn answers when no
        // purchase followed.
        assertTrue(Emulator.command("Buy"));
        Thread.sleep(1500);
        Emulator.startFresh("phone.GalveMexMidlet", true, convertible);
        assertTrue("the stand-in's status 4 and a new start request", Emulator.waitForText("Manage Locs", WAIT));
        assertTrue(Emulator.choose("Help"));
        assertTrue("Help shows the trial again", Emulator.waitForText("This version of GalveMex expires in 2 days.", WAIT));
    }

    /** A test-only server: it answers every request with the status and body, or not at all when status is 0. */
    static int[] hits = new int[1];

    /**
     * hits is a one-element array so the handler class can increment it. It is shared by every
     * test and counts the requests reaching any server made here.
     */
    static int testServer(final int status, final String body) throws Exception {
        // Port 0 lets the system choose a free port, which is returned so a test can set it as
        // http.proxyPort.
        com.sun.net.httpserver.HttpServer server = com.sun.net.httpserver.HttpServer.create(
                new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new com.sun.net.httpserver.HttpHandler() {
            public void handle(com.sun.net.httpserver.HttpExchange ex) throws java.io.IOException {
                hits[0]++;
                // With status 0 the exchange is neither answered nor closed, so the client waits
                // until its own timeout.
                if (status == 0) {
                    return;
                }
                // ISO-8859-1 gives one byte per character, so the Content-Length header matches
                // the body, trailing \0 included.
                byte[] b = body.getBytes("ISO-8859-1");
                ex.sendResponseHeaders(status, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            }
        });
        // A cached pool gives each exchange its own thread, so an unanswered exchange does not
        // hold up the next request.
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        return server.getAddress().getPort();
    }

    @Test
    public void errorsShowPopupsWithDetailsAndTimeoutResends() throws Exception {
        String stand = System.getProperty("http.proxyPort");
        // One-second network timeouts keep the timeout case, with its retries, well within WAIT.
        registered("DCI-NetworkTimeout: 1000", "DCI-NetworkTimeout2: 1000", "DCI-NetworkTimeout3: 1000");
        try {
            System.setProperty("http.proxyPort", String.valueOf(testServer(500, "Internal error")));
            assertTrue(Emulator.choose("Forecast"));
            assertTrue("an HTTP error shows the error popup", Emulator.waitForText("Problem", WAIT));
            assertTrue("with the HTTP error", Emulator.waitForText("HTTP response code: 500", WAIT));
            // '#' shows the details of the error popup, and a second '#' hides them again.
            Emulator.key('#');
            assertTrue("'#' shows its details", Emulator.waitForText("Details: IO Error", WAIT));
            Emulator.key('#');
            Emulator.key(FIRE);
            // A 200 reply whose body the MIDlet cannot read as a forecast, to reach the
            // parse-error popup.
            System.setProperty("http.proxyPort", String.valueOf(testServer(200, "0\n0\n1\n0\n8\n0\n3\n0\0not a forecast")));
            Emulator.key(FIRE);
            assertTrue("an unparsable reply shows the error popup", Emulator.waitForText("problem reading the response", WAIT));
            Emulator.key('#');
            assertTrue("'#' shows the details", Emulator.waitForText("Details:Parse error", WAIT));
            Emulator.key('#');
            Emulator.key(FIRE);
            hits[0] = 0;
            // A server that never replies, so each try runs into the one-second timeouts.
            System.setProperty("http.proxyPort", String.valueOf(testServer(0, null)));
            Emulator.key(FIRE);
            assertTrue("a timeout shows after the retries", Emulator.waitForText("Timeout", WAIT));
            // Stores the request count when Timeout shows, so the check after OK can only pass if
            // OK made a new request.
            int tries = hits[0];
            Emulator.key(FIRE);
            Thread.sleep(1500);
            assertTrue("OK resends", hits[0] > tries);
        } finally {
            System.setProperty("http.proxyPort", stand);
        }
    }

    @Test
    public void hiddenKeysWhileTheSplashIsArmed() throws Exception {
        registered("DCI-OverrideAvailable: true");
        // Keys typed right after a restart reach the splash screen, where the hidden keys are
        // armed.
        Emulator.startFresh("phone.GalveMexMidlet", true, "DCI-OverrideAvailable: true");
        Emulator.type("9#");
        assertTrue("'9' '#' wipes the stores", Emulator.waitForText("Wiping user data clean.", WAIT));
        // After the wipe, the restart finds no registration and shows the zipcode form.
        Emulator.startFresh("phone.GalveMexMidlet", true, "DCI-OverrideAvailable: true");
        assertTrue("a new registration follows", Emulator.waitForText("Home location:", WAIT));
        registered("DCI-OverrideAvailable: true");
        Emulator.startFresh("phone.GalveMexMidlet", true, "DCI-OverrideAvailable: true");
        // The hidden keys need a registered user again, so the test registers and restarts once
        // more first.
        Emulator.type("1#");
        assertTrue("'1' '#' switches the server", Emulator.waitForText("Now using stage server", WAIT));
    }
}
