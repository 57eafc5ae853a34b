/*
 * UI tuning values with built-in defaults that loadProperties overrides. Each value is looked up
 * by its DCI- key through AppUtil, which is given both the bundled property table and the MIDlet.
 * GalveMexMidlet.initApp calls loadProperties once after setting the locale, so anything read
 * before that sees only the defaults.
 */
package galveMex;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.midlet.MIDlet;

import unnamed.AppUtil;

public final class UiConfig
{
    public static int tileSize = 64;
    public static int tileCacheSize = 0;
    public static int precipFillOffsetX = 2;
    public static int precipFillOffsetY = 2;
    public static int fcstIconSize = 48;
    public static int severeIconSize = 48;
    /**
     * GalveMexMidlet copies this default into its own field when that class loads; applyConfig
     * reads this field after loading.
     */
    public static boolean showThemeChooser = false;
    public static int maxLocs = 50;
    public static int fcstRowSpacer = 4;
    public static int fcstDescSpacer = 1;
    public static boolean zeroSprites = false;
    private static int quizContentStartY = 43;
    public static int quizTimerNumberModX = 2;
    public static int quizTimerNumberModY = -5;
    public static boolean noQuizHeader = false;
    public static boolean showQuizInfo = false;
    public static boolean tileCacheEnabled = true;
    public static int fcstGraphMaxWidth = 1000;
    public static int fcstGraphMaxHeight = 1000;
    public static boolean serverDrawnHurrTimestamp = true;
    public static int mapThemeStyle = 14;
    public static int menuThemeStyle = 19;
    public static int forecastThemeStyle = 14;
    public static int forecastGraphThemeStyle = 14;
    public static int mmlThemeStyle = 14;
    public static int quizThemeStyle = 42;
    public static int locationsThemeStyle = 3;
    public static int obsThemeStyle = 14;
    
    public static void loadProperties(MIDlet midlet) {
        Hashtable properties;
        try {
            properties = AppUtil.loadProperties("/res/galvemex.prop");
        } catch (IOException ex) {
            System.out.println("WARNING: Unable to load ui.prop file.");
            // If the file cannot be read, an empty table is used, and every value is still looked
            // up through the MIDlet.
            properties = new Hashtable();
        }
        
        // Each lookup passes the field's current value, the default above, as its fallback.
        tileSize = AppUtil.getIntPropertyOrTable("DCI-TileSize", properties, tileSize, midlet);
        tileCacheEnabled = AppUtil.getBooleanProperty("DCI-TileCacheEnabled", properties, tileCacheEnabled, midlet);
        tileCacheSize = AppUtil.getIntPropertyOrTable("DCI-TileCacheSize", properties, tileCacheSize, midlet);
        precipFillOffsetX = AppUtil.getIntPropertyOrTable("DCI-PrecipFillOffsetX", properties, precipFillOffsetX, midlet);
        precipFillOffsetY = AppUtil.getIntPropertyOrTable("DCI-PrecipFillOffsetY", properties, precipFillOffsetY, midlet);
        fcstIconSize = AppUtil.getIntPropertyOrTable("DCI-FcstIconSize", properties, fcstIconSize, midlet);
        severeIconSize = AppUtil.getIntPropertyOrTable("DCI-SevereIconSize", properties, severeIconSize, midlet);
        showThemeChooser = AppUtil.getBooleanProperty("DCI-ShowThemeChooser", properties, showThemeChooser, midlet);
        quizContentStartY = AppUtil.getIntPropertyOrTable("DCI-QuizContentStartY", properties, quizContentStartY, midlet);
        quizTimerNumberModX = AppUtil.getIntPropertyOrTable("DCI-QuizTimerNumberModX", properties, quizTimerNumberModX, midlet);
        quizTimerNumberModY = AppUtil.getIntPropertyOrTable("DCI-QuizTimerNumberModY", properties, quizTimerNumberModY, midlet);
        maxLocs = AppUtil.getIntPropertyOrTable("DCI-MaxLocs", properties, maxLocs, midlet);
        fcstRowSpacer = AppUtil.getIntPropertyOrTable("DCI-FcstRowSpacer", properties, fcstRowSpacer, midlet);
        fcstDescSpacer = AppUtil.getIntPropertyOrTable("DCI-FcstDescSpacer", properties, fcstDescSpacer, midlet);
        zeroSprites = AppUtil.getBooleanProperty("DCI-ZeroSprites", properties, zeroSprites, midlet);
        noQuizHeader = AppUtil.getBooleanProperty("DCI-NoQuizHeader", properties, noQuizHeader, midlet);
        showQuizInfo = AppUtil.getBooleanProperty("DCI-ShowQuizInfo", properties, showQuizInfo, midlet);
        fcstGraphMaxHeight = AppUtil.getIntPropertyOrTable("DCI-FcstGraphMaxHeight", properties, fcstGraphMaxHeight, midlet);
        fcstGraphMaxWidth = AppUtil.getIntPropertyOrTable("DCI-FcstGraphMaxWidth", properties, fcstGraphMaxWidth, midlet);
        // Theme style values go through getLayoutFlags rather than the plain integer lookup.
        mapThemeStyle = AppUtil.getLayoutFlags("DCI-MapThemeStyle", properties, mapThemeStyle, midlet);
        menuThemeStyle = AppUtil.getLayoutFlags("DCI-MenuThemeStyle", properties, menuThemeStyle, midlet);
        forecastThemeStyle = AppUtil.getLayoutFlags("DCI-ForecastThemeStyle", properties, forecastThemeStyle, midlet);
        forecastGraphThemeStyle = AppUtil.getLayoutFlags("DCI-ForecastGraphThemeStyle", properties, forecastGraphThemeStyle, midlet);
        mmlThemeStyle = AppUtil.getLayoutFlags("DCI-MmlThemeStyle", properties, mmlThemeStyle, midlet);
        quizThemeStyle = AppUtil.getLayoutFlags("DCI-QuizThemeStyle", properties, quizThemeStyle, midlet);
        locationsThemeStyle = AppUtil.getLayoutFlags("DCI-LocationsThemeStyle", properties, locationsThemeStyle, midlet);
        obsThemeStyle = AppUtil.getLayoutFlags("DCI-ObsThemeStyle", properties, obsThemeStyle, midlet);
        serverDrawnHurrTimestamp = AppUtil.getBooleanProperty("DCI-ServerDrawnHurrTimestamp", properties, serverDrawnHurrTimestamp, midlet);
    }
}
