package galveMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;
import testsupport.StandIn;

/**
 * The galveMex MIDlet's map jobs, each run as a new user would (register, then pick the menu row), through the
 * MIDlet as it runs against the server stand-in started in this JVM (or the one an earlier test started).
 */
public class MapJobsTest {

    /**
     * Key codes fed to Emulator.key: the negative values drive navigation and select, and choose
     * and open depend on DOWN and FIRE.
     */
    static final int DOWN = -2, RIGHT = -4, FIRE = -5;
    /**
     * Timeout handed to every Emulator.waitFor in this class.
     */
    static final long WAIT = 30000;

    @BeforeClass
    public static void startServer() throws Exception {
        if (System.getProperty("http.proxyPort") == null) {
            StandIn.start();
        }
    }

    @AfterClass
    public static void stopMidlet() {
        // Runs once after the last test; between tests nothing is stopped here, because each open
        // starts the MIDlet fresh.
        Emulator.stop();
    }

    /** A field of the object or of its superclasses (read without Method.invoke, which the MIDlet class loader refuses). */
    static Object field(Object o, String name) throws Exception {
        // When o is itself a Class, the walk starts at that class to read a static field;
        // otherwise it starts at o's runtime class. It then climbs each superclass, and the
        // nearest declaring class wins, so a subclass field hides a parent field of the same name.
        for (Class<?> c = o instanceof Class ? (Class<?>) o : o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                // A null receiver reads the static value; an instance receiver reads that object's
                // value.
                return f.get(o instanceof Class ? null : o);
            } catch (NoSuchFieldException next) {
                // look further up
            }
        }
        // Reached only when no class in the chain declares the name; the polling conditions below
        // catch this and treat it as not yet true.
        throw new NoSuchFieldException(name);
    }

    /** The screen on top of the MIDlet's state stack. */
    static Object top() throws Exception {
        // GameScreen is loaded through the running MIDlet's own class loader, so its static
        // instance is the one the MIDlet uses and not a copy under the test's loader.
        Class<?> screen = Class.forName("unnamed.GameScreen", true, Emulator.current().getClass().getClassLoader());
        // instance is static, so it is read from the Class with a null receiver; topState is then
        // read from that object.
        return field(field(screen, "instance"), "topState");
    }

    /**
     * Polls until the top state's simple class name equals the one given, for up to WAIT. Any
     * exception while reading counts as no match, so a MIDlet that is still starting only prolongs
     * the wait.
     */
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
        // Same path with no JAD lines.
        open(screen, new String[0], keys);
    }

    static void open(String screen, String[] jad, int... keys) throws Exception {
        // Every call starts the MIDlet anew with these JAD lines, so no test inherits another
        // test's registration or saved locations.
        Emulator.startFresh("galveMex.GalveMexMidlet", false, jad);
        assertTrue("the registration form shows", onTop("LoginScreen"));
        // onTop only shows that the form has become the top state; the pause comes before the
        // zipcode is typed into it.
        Thread.sleep(500);
        Emulator.type("30301");
        // Three DOWNs then FIRE go from the zipcode field to the item that submits the form, so
        // this count depends on the order of the form's items.
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the main menu shows", onTop("MenuPage"));
        for (int key : keys) {
            Emulator.key(key);
            // A FIRE is followed by a one-second pause before the next key, while other keys go
            // back to back. For example, DOWN, FIRE, FIRE waits twice.
            Thread.sleep(key == FIRE ? 1000 : 0);
        }
        // Checks the screen that the keys finally reach, such as LoadingScreen for DOWN, FIRE,
        // FIRE.
        assertTrue(screen + " shows", onTop(screen));
    }

    /** Opens the screen's help (context) menu and picks the command held in this AppUtil field, as a user does. */
    static void choose(String command) throws Exception {
        // The command is read through the top screen's class loader and later compared by identity
        // with each menu item's command, so it must be the very object the screen registered.
        Object wanted = field(Class.forName("unnamed.AppUtil", true, top().getClass().getClassLoader()), command);
        assertTrue(Emulator.command("Help"));
        assertTrue("the context menu shows", onTop("CommandMenu"));
        // downs counts the rows before the wanted one that are not selected. For [A selected, B,
        // C] with C wanted, A adds 0, B adds 1, and the loop stops at C with downs at 1.
        int downs = 0;
        for (Object item : (Object[]) field(top(), "commands")) {
            if (field(item, "command") == wanted) {
                break;
            }
            downs += (Boolean) field(item, "selected") ? 0 : 1;
        }
        for (int i = 0; i < downs; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
        // Gives the chosen command time to act before the caller starts checking its effect.
        Thread.sleep(500);
    }

    /** The number of the user's locations the MIDlet holds. */
    static int locations() throws Exception {
        // locationsEntity is a static of GalveMexMidlet, loaded through the MIDlet's loader. If it
        // or its reports array is null, the exception reaches the test.
        Class<?> midlet = Class.forName("galveMex.GalveMexMidlet", true, top().getClass().getClassLoader());
        return ((Object[]) field(field(midlet, "locationsEntity"), "reports")).length;
    }

    /**
     * what is a dot-separated path read from the top screen. For "origin.name" it reads
     * top().origin, then that object's name. The result is compared with equals, so a boxed
     * Integer 3 matches an int field holding 3.
     */
    static boolean holds(final String what, final Object value) throws InterruptedException {
        return Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    Object o = top();
                    for (String name : what.split("\\.")) {
                        // A segment starting with "static " reads a static field of the current
                        // object's class; substring(7) strips that seven-character prefix.
                        o = name.startsWith("static ") ? field(o.getClass(), name.substring(7)) : field(o, name);
                    }
                    return value.equals(o);
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT);
    }

    /** Tiles are loaded (no request pending, the zoom levels known and the map enabled). */
    static boolean tilesLoaded() throws InterruptedException {
        // All three must hold on the same poll: no pendingRequest, the screen class's static
        // zoomCount at 5, and mapLayer.enabled true.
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
    public void tiledWeatherMapLoadsPansZoomsSavesAndExpands() throws Exception {
        // The DCI-MaxLocs JAD line sets the location limit to 3, and the third save later in this
        // test runs into it.
        open("LoadingScreen", new String[] {"DCI-MaxLocs: 3"}, DOWN, FIRE, FIRE);
        assertTrue("the first tiles load", tilesLoaded());
        // Here skipCommand zooms in and trashCommand zooms out, and the asserts expect currentZoom
        // to be 3 and then 2.
        choose("skipCommand");
        assertTrue("zoom in", holds("static currentZoom", 3) && tilesLoaded());
        choose("trashCommand");
        assertTrue("zoom out", holds("static currentZoom", 2) && tilesLoaded());
        choose("viewCommand");
        assertTrue("view shows the map help", onTop("MessageDialog") && Emulator.stateText().contains("Radar shows"));
        Emulator.command("Back");
        // Saving before the map has moved brings up a MessageDialog instead of the name prompt.
        choose("yesCommand");
        assertTrue("an unmoved map is not saved", onTop("MessageDialog"));
        Emulator.command("Back");
        // The layer is kept so the check after undoCommand can confirm that the reset reuses the
        // same layer object.
        final Object map = field(top(), "mapLayer");
        Emulator.key(RIGHT);
        assertTrue("the map pans east", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // posX2 turning positive after RIGHT shows that the pan has taken effect.
                    return (Integer) field(map, "posX2") > 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        assertTrue("the tiles come into view load", tilesLoaded());
        choose("undoCommand");
        assertTrue("reset loads the view again", tilesLoaded() && field(top(), "mapLayer") == map);
        // Two locations before the save; the save that follows must make it three.
        assertEquals(2, locations());
        choose("yesCommand");
        assertTrue("a moved map asks for a name", onTop("InputDialog"));
        Emulator.type("2");
        Thread.sleep(1500);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        // The name confirmed in the InputDialog is expected to come back as the origin's name "a".
        assertTrue("the map opens again at the saved place", holds("origin.name", "a") && tilesLoaded());
        assertEquals(3, locations());
        // The map is moved again so that yesCommand tries one more save, which the limit of 3
        // refuses.
        Emulator.key(RIGHT);
        choose("yesCommand");
        assertTrue("no more locations than the limit", onTop("MessageDialog")
                && Emulator.stateText().contains("most locations allowed"));
        Emulator.command("Back");
        choose("expandCommand");
        assertTrue("the location chooser shows", onTop("LocationsScreen"));
        // DOWN then FIRE picks the chooser's second row, which must open the map at Atlanta, GA.
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("the map opens at the chosen location", holds("origin.name", "Atlanta, GA") && tilesLoaded());
    }

    @Test
    public void tiledLightningMapLoadsTilesThenStrikeAnimationAndReplays() throws Exception {
        open("MapImageScreen", DOWN, FIRE, DOWN, FIRE);
        // Waits in turn for state 103, then for the layer to play, then for it to stop; the
        // frameIndex at the stop counts as the animation's end.
        assertTrue("the strike animation loads after the tiles and plays to its end", holds("state", 103)
                && holds("mapLayer.playing", true) && holds("mapLayer.playing", false));
        final int end = (Integer) field(field(top(), "mapLayer"), "frameIndex");
        choose("actionCommand");
        // Replay passes as soon as frameIndex falls below the recorded end.
        assertTrue("replay starts the strikes again", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return (Integer) field(field(top(), "mapLayer"), "frameIndex") < end;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
    }

    @Test
    public void tiledLoopMapLoadsTilesThenPlaysPausesAndStepsTheLoop() throws Exception {
        open("ImageStripScreen", DOWN, FIRE, DOWN, DOWN, FIRE);
        // A non-null frameTask on the map layer stands for the loop playing, and a null one for it
        // being paused.
        assertTrue("the loop strip loads after the tiles and plays", holds("phase", 103) && Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return field(field(top(), "mapLayer"), "frameTask") != null;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        Emulator.key(FIRE);
        // Read without polling, so the pause must already show when Emulator.key returns.
        assertTrue("fire pauses", field(field(top(), "mapLayer"), "frameTask") == null);
        int frame = (Integer) field(field(top(), "mapLayer"), "frameIndex");
        Emulator.key('3');
        // The expected frame wraps modulo 5. For example, frame 4 stepped with '3' must give 0.
        assertEquals("3 steps a frame on", (frame + 1) % 5, field(field(top(), "mapLayer"), "frameIndex"));
        Emulator.key(FIRE);
        assertTrue("fire plays again", field(field(top(), "mapLayer"), "frameTask") != null);
    }

    @Test
    public void bubbleMapShowsBubblesLegendAndReportsABadObservation() throws Exception {
        open("BubbleListScreen", DOWN, DOWN, DOWN, FIRE, FIRE);
        assertTrue("the bubbles of the observations in view arrive", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // More than one hotspot is needed so that '3' below has another bubble to move
                    // to; no pending request means none are still loading.
                    return ((java.util.Vector<?>) field(field(top(), "mapLayer"), "hotspots")).size() > 1
                            && field(top(), "pendingRequest") == null;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        choose("writeCommand");
        assertTrue("the legend shows", onTop("MessageDialog") && Emulator.stateText().contains("Key|"));
        Emulator.command("Back");
        assertTrue(onTop("BubbleListScreen"));
        // The cursor is compared by identity, so '3' must point it at a different hotspot object.
        Object first = field(field(top(), "mapLayer"), "cursor");
        Emulator.key('3');
        assertTrue("3 selects the next bubble", field(field(top(), "mapLayer"), "cursor") != first);
        Emulator.key(FIRE);
        // Emulator.command returns whether the command ran, so finding "Report" on the bubble's
        // dialog is part of the check.
        assertTrue("fire opens the bubble, with more to do", onTop("MessageDialog") && Emulator.command("Report"));
        assertTrue("a report is confirmed first", onTop("MessageDialog") && Emulator.command("Confirm"));
        assertTrue("the server's answer shows", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return Emulator.stateText().contains("flagged for review");
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
    }

    @Test
    public void stormWatchMapShowsAlertsWithoutSaveOrExpand() throws Exception {
        open("BubbleListScreen", DOWN, DOWN, FIRE, FIRE, DOWN, DOWN, FIRE);
        assertTrue("the alert areas in view arrive", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return ((java.util.Vector<?>) field(field(top(), "mapLayer"), "hotspots")).size() > 0;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        assertTrue(Emulator.command("Help") && onTop("CommandMenu"));
        String menu = Emulator.stateText();
        // The menu text is the assertion message, so a failure prints what the menu offered.
        assertTrue(menu, menu.contains("Zoom in|") && !menu.contains("Locations|") && !menu.contains("Save location|"));
    }

    @Test
    public void hurricanePlaysTheStormTrack() throws Exception {
        open("PreviewScreen", DOWN, DOWN, FIRE, FIRE, FIRE);
        assertTrue("the track animates", holds("player.playing", true) && Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // A frameIndex above 1 shows that the track is advancing and has not merely
                    // started.
                    return ((Integer) field(field(top(), "player"), "frameIndex")) > 1;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT));
        Emulator.key(FIRE);
        assertTrue("fire pauses", holds("player.playing", false));
    }

    @Test
    public void hurricaneLoopStepsThroughScales() throws Exception {
        open("PhotoViewScreen", DOWN, DOWN, FIRE, FIRE, DOWN, FIRE);
        // The loop screen opens at frameIndex 2.
        assertEquals(2, field(top(), "frameIndex"));
        Object view = field(top(), "imageView");
        choose("nextCommand");
        assertTrue("next asks for the next scale", holds("frameIndex", 3));
        choose("prevCommand");
        // previous must both return to 2 and replace imageView, so it has to load a new image
        // rather than keep the old one.
        assertTrue("previous asks for the one before", holds("frameIndex", 2) && field(top(), "imageView") != view);
        final Object shown = field(top(), "imageView");
        choose("undoCommand");
        assertTrue("undo asks for the same scale again", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    // undo passes once imageView is a new object while frameIndex stays at 2.
                    return field(top(), "imageView") != shown;
                } catch (Exception e) {
                    return false;
                }
            }
        }, WAIT) && holds("frameIndex", 2));
    }
}
