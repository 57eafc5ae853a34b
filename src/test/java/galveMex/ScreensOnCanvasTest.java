package galveMex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Constructor;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testsupport.Emulator;

/**
 * The galveMex screens on the StateCanvas: once the MIDlet has reached its main menu against the /ms2 stand-in, each
 * screen is pushed over the menu as its parent, painted, driven with keys and closed with Back.
 */
public class ScreensOnCanvasTest {

    static final int DOWN = -2, FIRE = -5;
    static final long WAIT = 20000;

    @BeforeClass
    public static void startServers() throws Exception {
        GalveMexJobsTest.startServers();
    }

    @AfterClass
    public static void stop() {
        GalveMexJobsTest.stop();
    }

    /** @return a new screen of the running MIDlet's class unnamed.name, made from these arguments */
    static Object screen(String name, Object... args) throws Exception {
        for (Constructor<?> c : Emulator.current().getClass().getClassLoader().loadClass("unnamed." + name).getConstructors()) {
            boolean fits = c.getParameterTypes().length == args.length;
            for (int i = 0; fits && i < args.length; i++) {
                fits = args[i] == null || c.getParameterTypes()[i].isInstance(args[i])
                        || c.getParameterTypes()[i] == int.class && args[i] instanceof Integer;
            }
            if (fits) {
                return c.newInstance(args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /** Pushes the screen onto the canvas and checks that it is the top state and that the canvas paints it. */
    static void push(Object screen, String topState) throws Exception {
        final Object canvas = Emulator.current();
        canvas.getClass().getMethod("pushState", screen.getClass().getClassLoader().loadClass("unnamed.BaseScreen"))
                .invoke(canvas, screen);
        assertTrue(topState, Emulator.waitForState(topState, WAIT));
        // a paint that fails on the way leaves the canvas's repaint flag set (GameScreen.paint)
        assertTrue(topState + " paints", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    canvas.getClass().getMethod("paint", Graphics.class).invoke(canvas, Image.createImage(176, 208).getGraphics());
                    return !(Boolean) GalveMexJobsTest.field(canvas, "repaintNeeded");
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }, WAIT));
    }

    @Test
    public void markupDialogPaintsAndTakesTheKeys() throws Exception {
        GalveMexJobsTest.registered();
        Object menu = GalveMexJobsTest.topScreen();
        StringBuilder text = new StringBuilder("<title>Storm</title><b>Storm warning</b><p>");
        for (int i = 0; i < 20; i++) {
            text.append("<li>Gusts of <i>60 mph</i> in zone ").append(i).append("<br>");
        }
        Object dialog = screen("MessageDialog", menu, "Alert", text.toString(), 2);
        push(dialog, "MessageDialog");
        assertTrue(Emulator.canvasText().contains("Alert|"));
        Object form = GalveMexJobsTest.field(dialog, "form");
        Object pane = ((java.util.Vector<?>) GalveMexJobsTest.field(form, "children")).get(0);
        assertEquals("the text has the focus", "RichTextLayout", GalveMexJobsTest.field(form, "focused2").getClass().getSimpleName());
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        int scrolled = (Integer) GalveMexJobsTest.field(pane, "scrollY");
        assertTrue("DOWN scrolls the focused text", scrolled > 0);
        Emulator.key(-1);
        assertTrue("UP scrolls it back", (Integer) GalveMexJobsTest.field(pane, "scrollY") < scrolled);

        // Back gives the keys to the menu again
        assertTrue(Emulator.command("Back"));
        assertTrue(Emulator.waitForState("MenuPage", WAIT));
        Object list = GalveMexJobsTest.field(menu, "itemList");
        Object row = GalveMexJobsTest.field(list, "selected");
        Emulator.key(DOWN);
        assertNotEquals("DOWN moves the menu's selection", row, GalveMexJobsTest.field(list, "selected"));
    }

    @Test
    public void eachNewScreenOpensOverTheMainMenu() throws Exception {
        GalveMexJobsTest.registered();
        Object menu = GalveMexJobsTest.topScreen();
        Object[] screens = {
            screen("DialogScreen", menu, "Tips", menu.getClass().getClassLoader().loadClass("galveMex.UiConfig")
                    .getField("mmlThemeStyle").get(null), "<title>Tips</title><p><b>Press</b> the help key.</p>", null),
            screen("MenuScreen", menu),
            screen("SettingsScreen", menu),
            screen("LanguageScreen", menu),
            screen("ActionScreen", menu, "Timeout", "The server did not answer."),
        };
        for (Object s : screens) {
            push(s, s.getClass().getSimpleName());
            assertTrue(Emulator.command("Back"));
            assertTrue(s.getClass().getSimpleName() + " goes back", Emulator.waitForState("MenuPage", WAIT));
        }
        // the quiz row asks for a display name first, then its splash fetches the quiz into a RecordBook and opens
        // the quiz's intro form over the menu
        for (int i = 0; i < 4; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForState("DisplayNameScreen", WAIT));
        Emulator.type("2");
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForState("QuizHeaderForm", WAIT));
        Object book = GalveMexJobsTest.field(GalveMexJobsTest.topScreen(), "quiz");
        assertTrue("the quiz's questions", ((Object[]) GalveMexJobsTest.field(book, "entries")).length > 0);
    }
}
