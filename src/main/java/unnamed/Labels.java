package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

/**
 * Static UI strings are filled by init from a base property file plus a per-locale file. Every
 * field is null until init has run.
 */
public final class Labels {
    /* alert messages */
    public static String alertTimeoutTitle;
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
    public static String localeSymbols;
    public static String europeSymbols;
    public static String symbols;
    public static String test;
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
    public static String[] adminElements;
    public static String[] requestStatus;

    /**
     * Called once at startup. localeIdx must be a valid index into Locales.locales.
     */
    public static void init(MIDlet app, int localeIdx) {
        // Runs before Locales.locales is indexed below; its return value is not kept.
        Locales.getAvailableIndices();
        Hashtable table = null;
        try {
            table = Commands.loadProperties("/res/appstrings.prop");
        } catch (IOException e) {
            System.out.println("ERROR: Cannot find base appstrings.prop file");
            e.printStackTrace();
            // A missing base file falls back to an empty table, so the lookups below still have a
            // table to query.
            table = new Hashtable();
        }

        try {
            // The locale file is read with the base table as its starting point. A missing locale
            // file is only logged, and the base table stays in effect.
            table = Commands.readProperties(table, new StringBuffer().append("/res/").append(Locales.locales[localeIdx]).append("/appstrings.prop").toString());

        } catch (IOException e) {
            System.out.println(new StringBuffer().append("ERROR: Cannot find appstrings.prop for locale ").append(Locales.locales[localeIdx]).toString());
        }
        // Required keys. Each of these entries must be present in the base or locale file.
        alertTimeoutTitle = Commands.getRequiredProperty(table, "ALERT_TIMEOUT_TITLE");
        expiredTitle = Commands.getRequiredProperty(table, "EXPIRED_TITLE");
        processing = Commands.getRequiredProperty(table, "PROCESSING");
        gpsPermission = Commands.getRequiredProperty(table, "GPS_PERMISSION");
        gpsError = Commands.getRequiredProperty(table, "GPS_ERROR");
        uncaughtException = Commands.getRequiredProperty(table, "UNCAUGHT_EXCEPTION");
        uncaughtExceptionTitle = Commands.getRequiredProperty(table, "UNCAUGHT_EXCEPTION_TITLE");
        serverError = Commands.getRequiredProperty(table, "SERVER_ERROR");
        communicationsError = Commands.getRequiredProperty(table, "COMMUNICATIONS_ERROR");
        connectionPermission = Commands.getRequiredProperty(table, "CONNECTION_PERMISSION");
        techDetailsTitle = Commands.getRequiredProperty(table, "TECH_DETAILS_TITLE");
        notAllowed = Commands.getRequiredProperty(table, "NOT_ALLOWED");
        // These lookups are made but their results are not stored.
        Commands.getStringPropertyOr("USING_DEFAULT_SERVER", table, null, app);
        Commands.getStringPropertyOr("USING_ALTERNATE_SERVER", table, null, app);
        Commands.getStringPropertyOr("USING_TEST_SERVER", table, null, app);
        // Optional keys. The default passed here is null, so absent entries leave their fields
        // null.
        noticeTitle = Commands.getStringPropertyOr("NOTICE_TITLE", table, null, app);
        Commands.getStringPropertyOr("USING_POST", table, null, app);
        Commands.getStringPropertyOr("USING_GET", table, null, app);
        rmsDeleted = Commands.getStringPropertyOr("RMS_DELETED", table, null, app);
        unsupportedTitle = Commands.getStringPropertyOr("UNSUPPORTED_TITLE", table, null, app);
        unsupportedError = Commands.getStringPropertyOr("UNSUPPORTED_ERROR", table, null, app);
        Commands.getStringPropertyOr("VIDEO_LOAD", table, null, app);
        Commands.getStringPropertyOr("VIDEO_STOP", table, null, app);
        Commands.getStringPropertyOr("VIDEO_PROBLEM_TITLE", table, null, app);
        Commands.getStringPropertyOr("VIDEO_PROBLEM", table, null, app);
        // Each of these arrays may be null when its key is absent.
        yesNoElements = Commands.getStringArray(table, "YES_NO_ELEMENTS", null);
        adminElements = Commands.getStringArray(table, "ADMIN_ELEMENTS", null);
        requestStatus = Commands.getStringArray(table, "REQUEST_STATUS", null);
        done = Commands.getRequiredProperty(table, "DONE");
        exit = Commands.getRequiredProperty(table, "EXIT");
        skip = Commands.getRequiredProperty(table, "SKIP");
        skipGps = Commands.getRequiredProperty(table, "SKIP_GPS");
        back = Commands.getRequiredProperty(table, "BACK");
        file = Commands.getRequiredProperty(table, "FILE");
        confirm = Commands.getRequiredProperty(table, "CONFIRM");
        cancel = Commands.getRequiredProperty(table, "CANCEL");
        close = Commands.getRequiredProperty(table, "CLOSE");
        menu = Commands.getRequiredProperty(table, "MENU");
        options = Commands.getRequiredProperty(table, "OPTIONS");
        go = Commands.getRequiredProperty(table, "GO");
        call = Commands.getRequiredProperty(table, "CALL");
        info = Commands.getRequiredProperty(table, "INFO");
        next = Commands.getRequiredProperty(table, "NEXT");
        reset = Commands.getRequiredProperty(table, "RESET");
        quit = Commands.getRequiredProperty(table, "QUIT");
        giveUp = Commands.getRequiredProperty(table, "GIVE_UP");
        pause = Commands.getRequiredProperty(table, "PAUSE");
        zoomIn = Commands.getRequiredProperty(table, "ZOOM_IN");
        zoomOut = Commands.getRequiredProperty(table, "ZOOM_OUT");
        reload = Commands.getRequiredProperty(table, "RELOAD");
        help = Commands.getRequiredProperty(table, "HELP");
        showKey = Commands.getRequiredProperty(table, "SHOW_KEY");
        reverseView = Commands.getRequiredProperty(table, "REVERSE_VIEW");
        locations = Commands.getRequiredProperty(table, "LOCATIONS");
        retry = Commands.getRequiredProperty(table, "RETRY");
        replay = Commands.getRequiredProperty(table, "REPLAY");
        capture = Commands.getRequiredProperty(table, "CAPTURE");
        share = Commands.getRequiredProperty(table, "SHARE");
        addNew = Commands.getRequiredProperty(table, "ADD_NEW");
        addMapLocation = Commands.getRequiredProperty(table, "ADD_MAP_LOCATION");
        buy = Commands.getRequiredProperty(table, "BUY");
        showStats = Commands.getRequiredProperty(table, "SHOW_STATS");
        resume = Commands.getRequiredProperty(table, "RESUME");
        finish = Commands.getRequiredProperty(table, "FINISH");
        report = Commands.getRequiredProperty(table, "REPORT");
        localeSymbols = Commands.getRequiredProperty(table, "LOCALE_SYMBOLS");
        europeSymbols = Commands.getRequiredProperty(table, "EUROPE_SYMBOLS");
        symbols = Commands.getRequiredProperty(table, "SYMBOLS");
        textfieldMessage = Commands.getRequiredProperty(table, "TEXTFIELD_MESSAGE");
        test = Commands.getRequiredProperty(table, "TEST");
        // These lookups are required but their results are discarded.
        Commands.getRequiredProperty(table, "BB_BES_QUESTION_TITLE");
        Commands.getRequiredProperty(table, "BB_BES_QUESTION");
        Commands.getRequiredProperty(table, "BB_BES_FAILED_TITLE");
        Commands.getRequiredProperty(table, "BB_BES_FAILED");
        Commands.getRequiredProperty(table, "BB_BES_CHANGED_TO_TITLE");
        Commands.getRequiredProperty(table, "BB_BES_CHANGED_TO");
        Commands.getRequiredProperty(table, "BB_BES_RESET_TITLE");
        Commands.getRequiredProperty(table, "BB_BES_RESET");
        // Switches are expanded only after the raw message has been read. The settings value is
        // passed as the locale index, so it must index Locales.locales.
        textfieldMessage = SwitchWords.expandSwitches(textfieldMessage, MainMidlet.getSettings().rightCommandPriority);
        start = Commands.getRequiredProperty(table, "START");
        clear = Commands.getRequiredProperty(table, "CLEAR");
    }
}
