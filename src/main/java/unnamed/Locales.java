package unnamed;

import java.io.IOException;
import java.util.Vector;

/** 
 * This class provides access to the locales supported by the application.
 * A static data block describes the locale codes and language names.
 */

public final class Locales {
    //These contain the indices of the locale and the resource set in parallel
    public static String[] locales =      { "en-US",     "en-CA",      "fr-FR",
                                            "fr-CA",     "es-ES",      "de-DE",
                                            "it-IT" };
    /**
     * Parallel to locales by index, so an entry added to one must be added to the other at the
     * same position.
     */
    public static String[] localeNames =  { "English",   "English",    "French",
                                            "French",    "Spanish",    "German",
                                            "Italian" };

    /**
     * A locale counts as available when its string resource opens. IOException is taken to mean
     * the locale is absent, and out-of-range indices return false.
     */
    public static boolean isAvailable(int localeIndex) {
        if (localeIndex < 0 || localeIndex >= locales.length)
            return false;

        //if this resource can be found, the locale is available
        try {
            String localeCode = "/res/" + locales[localeIndex] + "/appstrings.prop";
            java.io.InputStream in = AppUtil.openResource(localeCode);
            if (in != null)
                in.close();
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Filled on the first call and then returned as-is, so resources added later are not picked
     * up.
     */
    private static int[] availableIndices;

    public static int[] getAvailableIndices () {
        if (availableIndices != null)
            return availableIndices;

        //iterate for each possible locale, making a list of available indices
        Vector indices = new Vector();

        for (int i = 0; i < locales.length; i++) {
            try {
                String localeCode = "/res/" + locales[i] + "/appstrings.prop";
                java.io.InputStream in = AppUtil.openResource(localeCode);
                if (in != null)
                    in.close();
                indices.addElement(new Integer(i));
            } catch (IOException e) {
                continue;
            }
        }

        //copy values over
        availableIndices = new int[indices.size()];
        for (int i = 0; i < indices.size(); i++) {
            availableIndices[i] = ((Integer) indices.elementAt(i)).intValue();
        }

        return availableIndices;
    }

    public static int indexOf(String localeName) {
        for (int i = 0; i < locales.length; i++) {
            if (localeName.equals(locales[i]))
                return i;
        }

        // An unknown code falls back to index 0, which is "en-US".
        return 0;
    }
}
