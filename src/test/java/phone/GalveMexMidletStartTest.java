package phone;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testsupport.Emulator;
import ui.Checkbox;
import ui.Screen;
import ui.TextField;

/** A first start (no stored registration) shows the splash and then the "Home location" zipcode form. */
public class GalveMexMidletStartTest {

    @Test
    public void firstStartShowsHomeLocationForm() throws Exception {
        Emulator.start("phone.GalveMexMidlet");

        boolean splash = Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Screen screen = (Screen) Emulator.current();
                return screen.peekWidget() != null && !(screen.peekWidget() instanceof Checkbox);
            }
        }, 10000);
        assertTrue("the splash shows", splash);

        boolean zipForm = Emulator.waitFor(new Emulator.Condition() {
            public boolean holds() {
                Screen screen = (Screen) Emulator.current();
                // LocationForm's zip form: a popup whose focus is the 5-digit zipcode field
                return screen.peekWidget() instanceof Checkbox
                        && ((TextField) screen.peekWidget().getFocused()).maxLength == 5;
            }
        }, 15000);
        assertTrue("the \"Home location\" zipcode form shows", zipForm);
    }
}
