package galveMex;

import static galveMex.GalveMexJobsTest.registered;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;
import testsupport.StandIn;

/**
 * The galveMex MIDlet's form jobs (MML pages, locations, display name, observations, Notify Me, quiz, language),
 * each run as a new user would through the MIDlet as it runs against the /ms2 stand-in started in this JVM.
 */
public class FormsJobsTest {

    /**
     * Key codes handed to Emulator.key for moving down a list and for selecting; open and nameBob
     * build on them.
     */
    static final int DOWN = -2, FIRE = -5;
    static final long WAIT = 20000;
    static String proxyPort;

    @BeforeClass
    public static void startServer() throws Exception {
        proxyPort = System.getProperty("http.proxyPort");
        StandIn.tee();
        StandIn.start();
    }

    @AfterClass
    public static void stop() {
        Emulator.stop();
        StandIn.untee();
        if (proxyPort != null) {
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    /** @return the stand-in's request lines since the last call */
    static String requests() {
        // Because take returns only the lines since its last call, tests call this once to clear
        // old lines and again after an action.
        return StandIn.take();
    }

    /** The same user started again, at the main menu (the JAD lines as given). */
    static void restarted(String... jadLines) throws Exception {
        // The true flag, unlike the false used by the first registration, starts the same stored
        // user again; "Weather Reports" on the canvas marks a finished start-up.
        Emulator.startFresh(GalveMexJobsTest.MIDLET, true, jadLines);
        assertTrue("the main menu shows", Emulator.waitForCanvasText("Weather Reports", WAIT));
    }

    /** Moves down the current list n rows and fires. */
    static void open(int n) throws Exception {
        // open(0) only fires the current row; open(6) presses DOWN six times and then FIRE. The
        // half-second sleep lets the next screen appear before further keys are sent.
        for (int i = 0; i < n; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
        Thread.sleep(500);
    }

    /** Types letters on the phone keys, one multi-tap group at a time. */
    static void typeKeys(String... groups) throws Exception {
        for (String g : groups) {
            // The pause lets multi-tap commit a letter, so a following group on the same key
            // starts a new letter; "22", "666", "22" give B, O, B.
            Emulator.type(g);
            Thread.sleep(1500);
        }
    }

    /** Sets the display name "Bob" on the name form the screen shows. */
    static void nameBob() throws Exception {
        assertTrue(Emulator.waitForState("DisplayNameScreen", WAIT));
        typeKeys("22", "666", "22");
        // DOWN leaves the text field and FIRE submits the form.
        Emulator.key(DOWN);
        Emulator.key(FIRE);
    }

    @Test
    public void mmlPagesInlineAndFetched() throws Exception {
        registered();
        // Row six opens a submenu: its second row shows an inline page, its third fetches one
        // (helpItem=tips), its fourth the log, its first the language list.
        open(6);
        open(1);
        assertTrue("the inline page", Emulator.waitForState("DialogScreen", WAIT));
        assertTrue("its <img> laid out", Emulator.canvasWidgets().contains("|ImageItem|"));
        restarted();
        open(6);
        // Cleared here so the check below sees only the fetch of the page.
        requests();
        open(2);
        assertTrue("the fetched page", Emulator.waitForState("DialogScreen", WAIT));
        assertTrue(requests().contains("helpItem=tips"));
        assertTrue("its <li> bullets", Emulator.canvasWidgets().contains("DotIndicator"));
    }

    /** Opens Locations and waits for the list. */
    static void locations() throws Exception {
        open(5);
        assertTrue(Emulator.waitForState("LocationsScreen", WAIT));
    }

    @Test
    public void manageLocations() throws Exception {
        registered();
        locations();
        assertTrue(Emulator.stateText().contains("Atlanta, GA"));
        Emulator.key(FIRE);
        assertTrue("the add methods", Emulator.waitForState("ChoiceMenuState", WAIT));
        assertTrue(Emulator.stateText().contains("City and state"));
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForState("PostalCodeScreen", WAIT));
        // Digits typed into the postal code screen come back in the request as uloc=77550.
        Emulator.type("77550");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("back at the main menu", Emulator.waitForState("MenuPage", WAIT));
        assertTrue(requests().contains("uloc=77550"));

        // by city and state: "Tampa", "FL"
        restarted();
        locations();
        assertTrue("the new location is listed", Emulator.stateText().contains("Galveston, TX"));
        Emulator.key(FIRE);
        open(1);
        assertTrue(Emulator.waitForState("ComposeScreen", WAIT));
        // Each of T, A, M, P, A is the first letter on its key, so one unbroken string works; F
        // and L need typeKeys because they take repeated presses.
        Emulator.type("82672");
        Emulator.key(DOWN);
        typeKeys("333", "555");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForState("MenuPage", WAIT));
        assertTrue(requests().contains("req=GalveMex.addLocation"));

        // by search: "mia" finds Miami
        restarted();
        locations();
        assertTrue(Emulator.stateText().contains("Tampa, FL"));
        Emulator.key(FIRE);
        open(2);
        assertTrue(Emulator.waitForState("InputScreen", WAIT));
        // 6, 444, 2 give M, I, A, and the search is sent as SearchString=MIA.
        typeKeys("64442");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the matches", Emulator.waitForState("ChoiceMenuState", WAIT));
        assertTrue(Emulator.stateText().contains("Miami, FL"));
        assertTrue(requests().contains("SearchString=MIA"));
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForState("MenuPage", WAIT));

        // rename Galveston (row 2) to "Work", then delete it after the prompt, then show Atlanta (row 1)
        restarted("DCI-LocDeletePrompt: true");
        locations();
        assertTrue(Emulator.stateText().contains("Miami, FL"));
        open(2);
        assertTrue(Emulator.waitForCanvasText("Rename", WAIT));
        open(1);
        assertTrue(Emulator.waitForState("InputDialog", WAIT));
        // One group is enough because the keys change between letters (9, 666, 777, 55 give W, O,
        // R, K), and a new key commits the previous letter.
        typeKeys("966677755");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("renamed", Emulator.waitForCanvasText("work", WAIT));
        assertTrue(requests().contains("req=GalveMex.renameLocation"));
        // Row two of the list, then row two of its menu, asks to delete; open(0) below answers the
        // prompt that the JAD line turned on.
        open(2);
        open(2);
        assertTrue("the delete prompt", Emulator.waitForCanvasText("Delete?", WAIT));
        open(0);
        // Polls StandIn.log() rather than requests(), since take would consume the lines on every
        // poll; the next requests() call then drops them before Atlanta is shown.
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return StandIn.log().contains("req=GalveMex.deleteLocation");
            }
        }, WAIT));
        assertTrue(Emulator.waitForState("LocationsScreen", WAIT));
        requests();
        open(1);
        open(0);
        assertTrue("shown", Emulator.waitForState("MenuPage", WAIT));
        assertTrue(requests().contains("req=GalveMex.update"));

        // the limit, and help
        restarted("DCI-MaxLocs: 2");
        locations();
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForCanvasText("You have the most locations allowed.", WAIT));
        restarted();
        locations();
        requests();
        // The Go command on the locations list fetches its help page, helpItem=managelocations.
        assertTrue(Emulator.command("Go"));
        assertTrue("help", Emulator.waitForState("MessageDialog", WAIT));
        assertTrue(requests().contains("helpItem=managelocations"));
    }

    @Test
    public void themeChooserAndLog() throws Exception {
        registered("DCI-ShowThemeChooser: true");
        open(10);
        assertTrue("the theme chooser", Emulator.waitForState("SettingsScreen", WAIT));
        requests();
        open(1);
        assertTrue(Emulator.waitForState("MenuPage", WAIT));
        assertTrue(requests().contains("brand=1"));
        // The theme is read by reflection through public fields of the running screen, showing the
        // choice took effect on screen and not only in the brand=1 request.
        Object theme = Emulator.current().getClass().getField("theme").get(Emulator.current());
        assertTrue("the chosen theme applies", theme.getClass().getField("background").getInt(theme) == 0x2E6B30);

        restarted();
        open(6);
        open(3);
        assertTrue("the log", Emulator.waitForState("MessageDialog", WAIT));
        assertTrue(Emulator.stateText().contains("Log"));
    }

    @Test
    public void displayNameObservationAndQuiz() throws Exception {
        registered();
        open(3);
        open(2);
        assertTrue(Emulator.waitForState("DisplayNameScreen", WAIT));
        // Submitting without typing a name must show the form's own message rather than send a
        // request.
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("an empty name gets the form's message", Emulator.waitForCanvasText("Please enter a display name.", WAIT));
        restarted();
        open(3);
        open(2);
        requests();
        nameBob();
        assertTrue(Emulator.waitForState("MenuPage", WAIT));
        assertTrue(requests().contains("displayName=Bob"));

        // the observation: a condition chosen, confirmed, sent
        restarted();
        open(3);
        open(1);
        assertTrue("the report form", Emulator.waitForState("RequestForm", WAIT));
        // Two FIREs choose a condition; Finish then shows it for confirmation, and Confirm sends
        // condition=1.
        Emulator.key(FIRE);
        Emulator.key(FIRE);
        assertTrue(Emulator.command("Finish"));
        assertTrue(Emulator.waitForCanvasText("Condition: Clear", WAIT));
        requests();
        assertTrue(Emulator.command("Confirm"));
        assertTrue("the server's receipt", Emulator.waitForCanvasText("Reports sent: 1", WAIT));
        assertTrue(requests().contains("condition=1"));

        // the quiz: three questions answered, the score sent
        restarted();
        open(4);
        assertTrue("the quiz header", Emulator.waitForState("QuizHeaderForm", WAIT));
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForState("QuizScreen", WAIT));
        // Six FIRE presses cover the three questions, each after a pause so the next question is
        // on screen.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(700);
            Emulator.key(FIRE);
        }
        assertTrue("the quiz result", Emulator.waitForState("ImagePickerScreen", WAIT));
        assertTrue(requests().contains("req=GalveMex.wxQuizSubmitScore"));
    }

    @Test
    public void notifyMeInDemoOffersTheFullVersion() throws Exception {
        registered();
        open(2);
        open(1);
        // In the demo, the Notify Me row offers the full version with a Buy command.
        assertTrue(Emulator.waitForCanvasText("Weather alerts come with the full version.", WAIT));
        assertTrue(Emulator.commands().contains("Buy"));
    }

    @Test
    public void languageChangesTheRequestsLanguage() throws Exception {
        registered();
        open(6);
        open(0);
        assertTrue(Emulator.waitForState("LanguageScreen", WAIT));
        requests();
        open(1);
        assertTrue(Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                return StandIn.log().contains("rspTextLang=fr");
            }
        }, WAIT));
        restarted();
        // After the restart the chosen language is kept: row eight's screen shows the French
        // strings.
        open(8);
        assertTrue("the French strings", Emulator.waitForCanvasText("propos", WAIT));
    }
}
