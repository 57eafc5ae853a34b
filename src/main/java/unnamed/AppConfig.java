package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * Build and descriptor configuration. The protocol settings and the location services can be set
 * in the application descriptor; loadProperties reads them before anything else uses this class.
 * The servers, the product ids and the demo flags are fixed by the build.
 */
public final class AppConfig {
    /* servers and protocol */
    public static String serverUrl = "http://galvemex.example.com";
    public static String altServerUrl = "http://alt.galvemex.example.com";
    public static String testServerUrl = "http://test.galvemex.example.com";
    /** Prefix of every request action, e.g. "GalveMex.update" */
    public static String scopePrefix = "GalveMex";
    /** Sent as ver; the stored settings are only read back when it matches */
    public static String version = "5.0";
    public static String locale = "en-US";
    public static String encoding = "UTF-8";
    public static boolean doPost = false;
    /** Extra request parameters, "name=value" parts joined by '&' */
    public static String extraArgs = null;
    public static String brand = null;
    public static int networkTimeout = 30000;
    public static int bufSize = 65500;
    /** Whether replies are read in blocks rather than byte by byte */
    public static boolean bufferIO = true;
    public static boolean hasLbs = false;

    /* product ids and demo, fixed by the build */
    /** Product id, also the name of the settings record store */
    public static final String msid = "galvemex7";
    public static final String demoMsid = "galvemex7demo";
    public static final boolean isDemo = true;
    public static final boolean isConvertible = true;
    public static final String appName = "GalveMex";

    /* registration */
    public static String key = null;
    public static String subNo = null;
    public static String carrierDeviceId = null;
    public static boolean randomSubscriberNumber = false;
    public static boolean forceTcp = false;
    public static java.util.Hashtable tcpOptionalParams = null;
    public static int defaultNetworkType = 0;

    /* start-up and exit */
    public static boolean adminStartup = false;
    public static boolean platformRequestExit = false;
    public static boolean showExit = true;

    /* maps and animations */
    public static int maxFrames = 5;
    public static int bubbleMaxFrames = 5;
    public static int bubbleTileMaxChars = 100;
    public static int maxForecastPanels = 4;
    public static boolean hasTranslucent = true;
    /** Corner of the map that frame time stamps are drawn in, "NE" or "NW" */
    public static String timestampAnchor = "NW";

    /* location entry methods */
    public static boolean zipEntry = true;
    public static boolean cityStateEntry = true;
    public static boolean postalEntry = false;
    public static boolean searchEntry = true;
    public static int postalLength = 7;
    /** TextInput character classes: 4 digits, 2 lower case, 1 upper case */
    public static int postalConstraints = 7;
    public static boolean postalAllowSpaces = true;
    public static String postalSpecialChars = "";

    /* keys, commands and screens */
    public static boolean reverseSoftKeyOrder = false;
    public static boolean useBlankCommand = false;
    public static boolean mapOkKey = false;
    public static boolean mapOkKeyBB = false;
    public static boolean useBbKeyCodes = false;
    public static boolean extraSoftKeyButtons = false;
    public static boolean connShowNotify = false;
    public static boolean stateChangeGc = false;
    public static int stateEntranceDelay = 0;
    public static int stateExitDelay = 0;
    public static int statePaintDelay = 0;
    public static int scrollLines = 3;
    public static int iconPalettePadding = 2;
    public static boolean listsCentered = false;
    public static boolean dualInputTextFields = false;
    public static boolean contextMenuLeft = false;
    public static boolean activePopupCentering = false;
    public static boolean europeSymbols = false;

    /**
     * Reads the descriptor values. Each lookup falls back to the value above.
     */
    public static void loadProperties(MIDlet midlet) {
        version = AppUtil.getStringPropertyOr("MIDlet-Version", null, version, midlet);
        doPost = AppUtil.getBooleanProperty("DCI-DoPost", null, doPost, midlet);
        extraArgs = AppUtil.getStringPropertyOr("DCI-ExtraArgs", null, extraArgs, midlet);
        networkTimeout = AppUtil.getIntProperty("DCI-NetworkTimeout", networkTimeout, midlet);
        bufSize = AppUtil.getIntProperty("DCI-BufSize", bufSize, midlet);
        bufferIO = AppUtil.getBooleanProperty("DCI-BufferIO", null, bufferIO, midlet);
        hasLbs = AppUtil.getBooleanProperty("DCI-HasLbs", null, hasLbs, midlet);
    }
}
