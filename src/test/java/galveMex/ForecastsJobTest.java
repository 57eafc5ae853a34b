package galveMex;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.Emulator;
import testsupport.StandIn;

/**
 * Job 1, forecasts, as a new user: register with a zipcode, open Forecasts (getForecasts), the 12-hour panels and
 * their help (view), the graph (getForecastGraph), the tabular MML page, expand to the chosen location (update), and
 * panels drawn on selection (DCI-DelayFcstPanelCreation), against the /ms2 stand-in.
 */
public class ForecastsJobTest {

    private static final int FIRE = -5, DOWN = -2;

    /** Moves down the forecast menu, opens the row, waits for its screen (holding the texts given) and goes Back to the menu. */
    private static void openAndBack(int downs, String what, String state, long timeoutMillis, String... texts) throws Exception {
        for (int i = 0; i < downs; i++) {
            Emulator.key(DOWN);
        }
        Emulator.key(FIRE);
        assertTrue(what, Emulator.waitForState(state, timeoutMillis));
        for (String text : texts) {
            assertTrue(what + ": " + text, Emulator.canvasText().contains(text + "|"));
        }
        assertTrue(Emulator.command("Back"));
        assertTrue(Emulator.waitForState("ForecastMenuState", 5000));
    }

    @Test
    public void forecastMenuPanelsGraphAndDetails() throws Exception {
        StandIn.start();
        Emulator.startFresh("galveMex.GalveMexMidlet", false, "MIDlet-1: GalveMex, , galveMex.GalveMexMidlet");

        assertTrue("registration form", Emulator.waitForState("LoginScreen", 15000));
        Emulator.type("31401");
        Emulator.key(DOWN);
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("main menu after register and update", Emulator.waitForState("MenuPage", 15000));

        Emulator.key(FIRE);
        assertTrue("forecast menu", Emulator.waitForState("ForecastMenuState", 15000));
        assertTrue("hourly and outlook rows", Emulator.stateText().contains("Next hours|") && Emulator.stateText().contains("Today|"));

        Emulator.key(FIRE);
        assertTrue("12-hour panels", Emulator.waitForState("ForecastGraphState", 5000));
        assertTrue(Emulator.command("Go"));
        assertTrue("help page", Emulator.waitForState("MessageDialog", 10000));
        assertTrue(Emulator.stateText().contains("<title>Forecasts</title>"));
        assertTrue(Emulator.command("Back"));
        assertTrue(Emulator.command("Back"));
        assertTrue(Emulator.waitForState("ForecastMenuState", 5000));

        openAndBack(1, "outlook panels", "ForecastGraphState", 5000);
        openAndBack(2, "graph", "ForecastScreen", 10000);
        openAndBack(1, "tabular details under the location's name", "ForecastDetailScreen", 5000, "Savannah, GA");

        // expand: the help menu's location chooser, then the same forecast menu rebuilt for the chosen location
        assertTrue(Emulator.command("Help"));
        assertTrue(Emulator.waitForState("CommandMenu", 5000));
        Emulator.key(FIRE);
        assertTrue("location chooser", Emulator.waitForState("LocationsScreen", 5000));
        Emulator.key(DOWN);
        Emulator.key(FIRE);
        assertTrue("forecast menu after update", Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                try {
                    return Emulator.states().startsWith("galveMex.state.forecast.ForecastMenuState|unnamed.MenuPage");
                } catch (Exception e) {
                    return false;
                }
            }
        }, 15000));
        assertTrue(Emulator.stateText().contains("Next hours|"));

        // panels drawn on selection (DCI-DelayFcstPanelCreation)
        Emulator.startFresh("galveMex.GalveMexMidlet", true, "MIDlet-1: GalveMex, , galveMex.GalveMexMidlet",
                "DCI-DelayFcstPanelCreation: true");
        assertTrue(Emulator.waitForState("MenuPage", 15000));
        Emulator.key(FIRE);
        assertTrue(Emulator.waitForState("ForecastMenuState", 15000));
        Emulator.key(FIRE);
        assertTrue("delayed 12-hour panels", Emulator.waitForState("ForecastGraphState", 5000));
        Emulator.stop();
    }
}
