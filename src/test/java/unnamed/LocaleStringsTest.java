package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import galveMex.AppStrings;

public class LocaleStringsTest {

    /** The fr-FR file overlays the base strings for both string tables. */
    @Test
    public void loadsSecondLocale() throws Exception {
        int french = Locales.indexOf("fr-FR");
        MainMidlet.settings = new SaveData();
        MainMidlet.settings.unitIndex = french;
        Labels.init(new JadMidlet(""), french);
        AppStrings.setLocale(french);
        assertEquals("Retour", Labels.back);
        assertArrayEquals(new String[] {"Oui", "Non"}, Labels.yesNoElements);
        assertEquals("À propos", AppStrings.aboutTitle);
        assertArrayEquals(new String[] {"Afficher", "Renommer", "Supprimer"}, AppStrings.locationActions);
    }
}
