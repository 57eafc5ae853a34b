/*
 * Expands bracketed switch words in text, using a property table loaded once from the resources.
 * init must run first, since expandSwitches reads both the table and the MIDlet from static
 * fields. A lookup tries the locale-specific key first, then the plain key, then the inline
 * default. The value it picks is expanded again, so switches nested in the table values or the
 * defaults also resolve.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class SwitchWords {
    private static Hashtable switchWords;
    private static MIDlet midlet;

    public static void init(MIDlet app) {
        try {
            midlet = app;
            // If loading fails, midlet is still set, but switchWords keeps its previous value.
            switchWords = AppUtil.loadProperties("/res/switchwords.prop");
            return;
        } catch (IOException unused) {
        }
        System.out.println("ERROR: Cannot find switchwords.prop");
    }

    // Replaces each "[key:default]" with the locale-specific or plain switch word for key, expanded recursively.
    public static String expandSwitches(String value, int localeIdx) {
        // A null input gives an empty string, not null.
        if (value == null) {
            return "";
        }
        try {
            StringBuffer sb = new StringBuffer();
            int charIdx = 0;
            while (charIdx < value.length()) {
                char ch = value.charAt(charIdx);
                int idx;
                if (ch != '[') {
                    sb.append(ch);
                } else {
                    idx = charIdx + 1;
                    int cl;
                    // A '[' with no later ':', or with an empty key as in "[:", is copied
                    // literally.
                    if ((cl = value.indexOf(':', idx)) == -1 || cl == idx) {
                        sb.append(ch);
                    } else {
                        String key = value.substring(idx, cl);
                        idx = cl + 1;
                        // Scans from the colon for the matching ']', counting nested '['
                        // characters. In "[a:x[b:y]z]", the key is "a" and the default is
                        // "x[b:y]z".
                        int level = 0;
                        while (true) {
                            // An unclosed bracket sets cl to -1, so the '[' is copied literally
                            // and scanning resumes at the next character.
                            if (cl + 1 >= value.length()) { cl = -1; break; }
                            char inner;
                            if ((inner = value.charAt(cl + 1)) == '[') {
                                level++;
                            }
                            cl++;
                            if (inner == ']') {
                                if (level != 0) {
                                    level--;
                                } else {
                                    break;
                                }
                            }
                        }
                        if (cl != -1) {
                            // The plain key's value, or the inline default, becomes the fallback
                            // for the key "key-<locale>".
                            String defVal = AppUtil.getStringPropertyOr(key, switchWords, value.substring(idx, cl), midlet);
                            // charIdx is left on the closing ']', and the increment below steps
                            // past it.
                            charIdx = cl;
                            sb.append(expandSwitches(AppUtil.getStringPropertyOr(new StringBuffer().append(key).append("-").append(Locales.locales[localeIdx]).toString(), switchWords, defVal, midlet), localeIdx));
                        } else {
                            sb.append(ch);
                        }
                    }
                }
                charIdx++;
            }
            return sb.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return value;
    }
}
