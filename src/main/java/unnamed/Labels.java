/*
 * Loads localized UI text into static fields. loadTable reads a base property table from the
 * resources and applies the chosen locale's file on top. init then copies each value into a named
 * field: alert messages, command labels and a few string arrays. Some keys use
 * getRequiredProperty, others getStringPropertyOr with a null fallback and the MIDlet. The
 * text-field message is also passed through SwitchWords expansion. Every field is null until init
 * runs, so init must be called before any label is read.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

public final class Labels {
    /* alert messages */
    public static String alertTimeoutTitle;
    /**
     * Assigned by init from the table; null before then.
     */
    public static String expiredTitle;
    public static String processing;
    public static String gpsPermission;
    public static String gpsError;
    public static String uncaughtException;
    public static String uncaughtExceptionTitle;
    public static String serverError;
    public static String communicationsError;
    public static String connectionPermission;
    public static String noticeTitle;
    public static String techDetailsTitle;
    public static String notAllowed;
    public static String rmsDeleted;
    public static String unsupportedTitle;
    public static String unsupportedError;
    /* commands */
    public static String done;
    /**
     * The three symbol labels are required keys, read near the end of init.
     */
    public static String localeSymbols;
    public static String europeSymbols;
    public static String symbols;
    public static String test;
    /**
     * After init this holds the switch-expanded text, not the raw table entry.
     */
    public static String textfieldMessage;
    public static String exit;
    public static String skip;
    public static String skipGps;
    public static String back;
    public static String file;
    public static String confirm;
    public static String cancel;
    public static String close;
    public static String menu;
    public static String options;
    public static String go;
    public static String call;
    public static String info;
    public static String next;
    public static String reset;
    public static String quit;
    public static String giveUp;
    public static String pause;
    public static String zoomIn;
    public static String zoomOut;
    public static String reload;
    public static String help;
    public static String showKey;
    public static String reverseView;
    public static String locations;
    public static String retry;
    public static String replay;
    public static String capture;
    public static String share;
    public static String addNew;
    public static String addMapLocation;
    public static String buy;
    public static String showStats;
    public static String resume;
    public static String report;
    public static String finish;
    public static String start;
    public static String clear;
    /* labels */
    public static String[] yesNoElements;
    /**
     * String arrays are parsed from a single table entry per key, with null passed as the
     * fallback.
     */
    public static String[] adminElements;
    public static String[] requestStatus;

    /**
     * The app's string table for a locale: /res/appstrings.prop, overlaid by the locale's own file.
     * localeIdx must be a valid index into Locales.locales.
     */
    public static Hashtable loadTable(int localeIdx) {
        Hashtable table = null;
        try {
            // A missing base file yields an empty table, so the locale file can still supply every
            // key.
            table = AppUtil.loadProperties("/res/appstrings.prop");
        } catch (IOException e) {
            System.out.println("ERROR: Cannot find base appstrings.prop file");
            e.printStackTrace();
            table = new Hashtable();
        }

        try {
            // The locale path is built from the locale name, e.g. /res/<name>/appstrings.prop. The
            // returned table replaces the base reference.
            table = AppUtil.readProperties(table, new StringBuffer().append("/res/").append(Locales.locales[localeIdx]).append("/appstrings.prop").toString());

        } catch (IOException e) {
            // Without a locale file, the table from the base step is returned unchanged.
            System.out.println(new StringBuffer().append("ERROR: Cannot find appstrings.prop for locale ").append(Locales.locales[localeIdx]).toString());
        }
        return table;
    }

    /**
     * localeIdx is passed straight to loadTable and indexes Locales.locales there.
     */
    public static void init(MIDlet app, int localeIdx) {
        Locales.getAvailableIndices();
        Hashtable table = loadTable(localeIdx);
        // Required keys go through getRequiredProperty; how a missing key is handled is left to
        // AppUtil.
        alertTimeoutTitle = AppUtil.getRequiredProperty(table, "ALERT_TIMEOUT_TITLE");
        expiredTitle = AppUtil.getRequiredProperty(table, "EXPIRED_TITLE");
        processing = AppUtil.getRequiredProperty(table, "PROCESSING");
        gpsPermission = AppUtil.getRequiredProperty(table, "GPS_PERMISSION");
        gpsError = AppUtil.getRequiredProperty(table, "GPS_ERROR");
        uncaughtException = AppUtil.getRequiredProperty(table, "UNCAUGHT_EXCEPTION");
        uncaughtExceptionTitle = AppUtil.getRequiredProperty(table, "UNCAUGHT_EXCEPTION_TITLE");
        serverError = AppUtil.getRequiredProperty(table, "SERVER_ERROR");
        communicationsError = AppUtil.getRequiredProperty(table, "COMMUNICATIONS_ERROR");
        connectionPermission = AppUtil.getRequiredProperty(table, "CONNECTION_PERMISSION");
        techDetailsTitle = AppUtil.getRequiredProperty(table, "TECH_DETAILS_TITLE");
        notAllowed = AppUtil.getRequiredProperty(table, "NOT_ALLOWED");
        AppUtil.getStringPropertyOr("USING_DEFAULT_SERVER", table, null, app);
        AppUtil.getStringPropertyOr("USING_ALTERNATE_SERVER", table, null, app);
        AppUtil.getStringPropertyOr("USING_TEST_SERVER", table, null, app);
        // Optional keys are read with getStringPropertyOr, which also receives the MIDlet.
        noticeTitle = AppUtil.getStringPropertyOr("NOTICE_TITLE", table, null, app);
        AppUtil.getStringPropertyOr("USING_POST", table, null, app);
        AppUtil.getStringPropertyOr("USING_GET", table, null, app);
        rmsDeleted = AppUtil.getStringPropertyOr("RMS_DELETED", table, null, app);
        unsupportedTitle = AppUtil.getStringPropertyOr("UNSUPPORTED_TITLE", table, null, app);
        unsupportedError = AppUtil.getStringPropertyOr("UNSUPPORTED_ERROR", table, null, app);
        AppUtil.getStringPropertyOr("VIDEO_LOAD", table, null, app);
        AppUtil.getStringPropertyOr("VIDEO_STOP", table, null, app);
        AppUtil.getStringPropertyOr("VIDEO_PROBLEM_TITLE", table, null, app);
        AppUtil.getStringPropertyOr("VIDEO_PROBLEM", table, null, app);
        // Arrays are read between the alert texts and the command labels; the order has no effect
        // on the results.
        yesNoElements = AppUtil.getStringArray(table, "YES_NO_ELEMENTS", null);
        adminElements = AppUtil.getStringArray(table, "ADMIN_ELEMENTS", null);
        requestStatus = AppUtil.getStringArray(table, "REQUEST_STATUS", null);
        done = AppUtil.getRequiredProperty(table, "DONE");
        exit = AppUtil.getRequiredProperty(table, "EXIT");
        skip = AppUtil.getRequiredProperty(table, "SKIP");
        skipGps = AppUtil.getRequiredProperty(table, "SKIP_GPS");
        back = AppUtil.getRequiredProperty(table, "BACK");
        file = AppUtil.getRequiredProperty(table, "FILE");
        confirm = AppUtil.getRequiredProperty(table, "CONFIRM");
        cancel = AppUtil.getRequiredProperty(table, "CANCEL");
        close = AppUtil.getRequiredProperty(table, "CLOSE");
        menu = AppUtil.getRequiredProperty(table, "MENU");
        options = AppUtil.getRequiredProperty(table, "OPTIONS");
        go = AppUtil.getRequiredProperty(table, "GO");
        call = AppUtil.getRequiredProperty(table, "CALL");
        info = AppUtil.getRequiredProperty(table, "INFO");
        next = AppUtil.getRequiredProperty(table, "NEXT");
        reset = AppUtil.getRequiredProperty(table, "RESET");
        quit = AppUtil.getRequiredProperty(table, "QUIT");
        giveUp = AppUtil.getRequiredProperty(table, "GIVE_UP");
        pause = AppUtil.getRequiredProperty(table, "PAUSE");
        zoomIn = AppUtil.getRequiredProperty(table, "ZOOM_IN");
        zoomOut = AppUtil.getRequiredProperty(table, "ZOOM_OUT");
        reload = AppUtil.getRequiredProperty(table, "RELOAD");
        help = AppUtil.getRequiredProperty(table, "HELP");
        showKey = AppUtil.getRequiredProperty(table, "SHOW_KEY");
        reverseView = AppUtil.getRequiredProperty(table, "REVERSE_VIEW");
        locations = AppUtil.getRequiredProperty(table, "LOCATIONS");
        retry = AppUtil.getRequiredProperty(table, "RETRY");
        replay = AppUtil.getRequiredProperty(table, "REPLAY");
        capture = AppUtil.getRequiredProperty(table, "CAPTURE");
        share = AppUtil.getRequiredProperty(table, "SHARE");
        addNew = AppUtil.getRequiredProperty(table, "ADD_NEW");
        addMapLocation = AppUtil.getRequiredProperty(table, "ADD_MAP_LOCATION");
        buy = AppUtil.getRequiredProperty(table, "BUY");
        showStats = AppUtil.getRequiredProperty(table, "SHOW_STATS");
        resume = AppUtil.getRequiredProperty(table, "RESUME");
        finish = AppUtil.getRequiredProperty(table, "FINISH");
        report = AppUtil.getRequiredProperty(table, "REPORT");
        localeSymbols = AppUtil.getRequiredProperty(table, "LOCALE_SYMBOLS");
        europeSymbols = AppUtil.getRequiredProperty(table, "EUROPE_SYMBOLS");
        symbols = AppUtil.getRequiredProperty(table, "SYMBOLS");
        textfieldMessage = AppUtil.getRequiredProperty(table, "TEXTFIELD_MESSAGE");
        test = AppUtil.getRequiredProperty(table, "TEST");
        AppUtil.getRequiredProperty(table, "BB_BES_QUESTION_TITLE");
        AppUtil.getRequiredProperty(table, "BB_BES_QUESTION");
        AppUtil.getRequiredProperty(table, "BB_BES_FAILED_TITLE");
        AppUtil.getRequiredProperty(table, "BB_BES_FAILED");
        AppUtil.getRequiredProperty(table, "BB_BES_CHANGED_TO_TITLE");
        AppUtil.getRequiredProperty(table, "BB_BES_CHANGED_TO");
        AppUtil.getRequiredProperty(table, "BB_BES_RESET_TITLE");
        AppUtil.getRequiredProperty(table, "BB_BES_RESET");
        // Expansion must come after the raw text is assigned above. unitIndex from the settings is
        // passed as expandSwitches' locale index, where it indexes Locales.locales, so it must be
        // in range for that array.
        textfieldMessage = SwitchWords.expandSwitches(textfieldMessage, MainMidlet.getSettings().unitIndex);
        // These two labels are read after the expansion; none of the lines after it depend on
        // them.
        start = AppUtil.getRequiredProperty(table, "START");
        clear = AppUtil.getRequiredProperty(table, "CLEAR");
    }
}
