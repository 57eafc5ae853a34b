/*
 * Holds the application's user-facing text as public static fields: help pages, menu and button
 * labels, prompts and error messages. Most lists are arrays in which position matters. Null
 * entries keep later strings at fixed indexes, and several lists run in parallel, so one index
 * picks both a label and its help text. Two messages are built at class initialization from
 * AppConfig.midletName.
 */
package app.ui;

import app.weather.AppConfig;

public class MainScreen {

  /**
   * Label for the help entry; it is not final, so other code can reassign it at run time.
   */
  public static String helpLabel = "Help";
  /**
   * Starts as null until something assigns it; being static and non-final, one value is shared by
   * every user of the class.
   */
  public static String selectedLocation = null;
  /**
   * Describes each main menu section, then explains the "!" and hurricane markers. Sections are
   * separated by "\n\n", and each is a heading ending in " --" followed by its description.
   */
  public static String introText =
    "brings you up to the minute weather imagery, forecasts, and severe weather tracking for your locations.\n\n" +
    "Use the direction pad and the OK button to navigate the menus and the entire application. Select from the following options:" +
    "\n\nRadar & Maps --\nLooping radar, satellite image loops, and a panning weather map with temps, conditions, winds, and more." +
    "\n\nForecast --\nGet the 12-hour & 7-day outlook, currents, almanac & textual forecast." +
    "\n\nSevere Weather --\nSelect from graphical StormWatch, graphical lightning, hurricane tracker, severe weather bulletins for " +
    "your location, and Notify Me, a weather alert notification system (may not be available on some carriers)." +
    "\n\nManage Locations --\nSwitch to another location, delete or add a new one." +
    "\n\nA \"!\" in front of Severe Weather indicates an active warning or watch for your current location.  A \"!\" in front of " +
    "Manage Locations indicates an active warning or watch for one of your other locations.  A hurricane icon in front of Severe " +
    "Weather indicates that there is an active hurricane listed. ";;

  /**
   * Thirty-eight labels held by position, with null slots reserving indexes: "Switch Loc" sits at
   * 4, "Radar" at 10 and "Zoom out" at 36. Inserting or removing an entry shifts every later
   * index.
   */
  public static final String[] menuCommands = {
    "Registration", "Startup", "Add Loc", "Remove Loc",
    "Switch Loc", null, null, null,
    null, null, "Radar", "Wx Map",
    "Vis Clouds", "IR Clouds", "Lightning", "StormWatch",
    "Alerts", "Forecast", "Alert-setup", "Alert-confirm",
    "alert-snooze", "Messages", "GPS", "DNR info",
    "Baro plot", "Fish&Game", "Export fish", "Hurricane Path",
    "Hurricane Text", null, null, null,
    null, null, "Reload", "Zoom in",
    "Zoom out", null
  };
  /**
   * Nineteen entries: named views at 0-7, "Baro Plot" at 14, "Activity" at 15 and "Hurricane
   * Tracker" at 17, with null elsewhere. Positions 0 and 2-7 describe the same views, in the same
   * order, as the help pages in mapHelpTexts.
   */
  public static final String[] mapOptions = {
    "Radar Loop", "Weather Map", "Vis Clouds", "IR Clouds",
    "Lightning", "StormWatch", "Alert Text", "Forecast",
    null, null, null, null,
    null, null, "Baro Plot", "Activity",
    null, "Hurricane Tracker", null
  };

  // The local arrays and strings in the static blocks below are built but never stored.
  static {
    String[] menuTitles = {
      "Radar & Maps", "Forecast", "Severe Weather", "Help", "About",
      "Radar", "Infrared Clouds", "Visible Clouds", "Currents",
      "2-Day", "7-Day", "Lightning", "StormWatch", "Alert Text",
      "Notify Me", "Manage Locations", "Weather Map", "New Message",
      "Help & About"
    };
  }

  /**
   * Five tab names, in the order that the forecast help page (mapHelpTexts[7]) explains them.
   */
  public static final String[] forecastTabs = {
    "Currents", "Almanac", "Hourly", "7-Day", "Forecast Text"
  };

  static {
    String[] buttonLabels = {
      "Zoom In", "Zoom Out",
      "Reload", "Locations",
      "Help", "Color Key",
      "View Text", "Replay",
      "Back", "Animate",
      "Text Info", "Stop Anim"
    };
  }

  /**
   * Three actions offered for a saved location.
   */
  public static final String[] locationActions = { "Switch To", "Delete", "Rename" };
  /**
   * Three ways offered for choosing a location.
   */
  public static final String[] locationMethods = { "Zipcode", "City/State", "Locate Me" };

  static {
    String[] currentLabels = {
      "Temperature: ", "Winds: ", "RH: ", "Pressure: ", "Feels Like: ",
      "Conditions: ", "Dew point: ", "Moon: ", "Barometer: "
    };
  }

  /**
   * Eight almanac labels, each ending in ": " so a value can be appended directly. The first four
   * are temperature figures and the last four are sun and moon times.
   */
  public static final String[] recordLabels = {
    "Record Hi: ", "Record Low: ", "Avg Hi: ", "Avg Low: ",
    "Sunset: ", "Sunrise: ", "Moonset: ", "Moonrise: "
  };
  /**
   * Non-final, so the array reference can be replaced; five notification menu entries ending with
   * "Help".
   */
  public static String[] notifyOptions = { "Notify Me For...", "Review Settings", "Enable Notify", "Snooze", "Help" };
  /**
   * Four answers to a permission prompt, with "Help" last as in notifyOptions.
   */
  public static String[] permissionChoices = { "Allow once", "Allow always", "Do not allow", "Help" };

  /**
   * Built once when the class initializes, with AppConfig.midletName placed inside the sentence.
   */
  public static final String lowMemoryMessage = "System resources have run low.  Exit out of " + AppConfig.midletName +
                                                " and begin again.";

  /**
   * Help pages by position: 0 radar, 2 visible clouds, 3 infrared clouds, 4 lightning, 5 the alert
   * map, 6 the alert list, 7 the forecast tabs and 19 hurricanes; 1 and 8-18 are null. The three
   * loop pages (0, 2, 3) end with identical direction-pad instructions, so a wording change there
   * has to be repeated in each.
   */
  public static final String[] mapHelpTexts = {
"Radar shows type and intensity of precipitation.  \n\n" +
"Green colors indicate light to moderate rainfall.  " +
"Yellows and oranges indicate heavier rain and reds and purples indicate very intense rain with possible hail." +
"\n\nLight blues indicate snow with darker tones indicating heavier snowfall.  " +
"Light reds (pinks) indicate a mix of rain, snow, sleet, and/or ice.\n\n" +
"Control the loop feature with the direction pad:\n\n" +
"LEFT = back one frame\nRIGHT = fwd one frame" +
"\n\nMoving left or right shuts off the auto-loop. \n\n" +
"To stop or reactivate auto-loop, press the OK button.\n\n",
null,


"The visible image shows a detailed photo of cloud cover.  " +
"The image dims as the sun goes down & shows nothing at night.  " +
"Darker grays depict thin clouds.  White usually depicts thick clouds. " +
"Control the loop feature with the direction pad:\n\n" +
"LEFT = back one frame\nRIGHT = fwd one frame" +
"\n\nMoving left or right shuts off the auto-loop. \n\n" +
"To stop or reactivate auto-loop, press the OK button.\n\n",


"The infrared image depicts temperature of the cloud tops, day and night.  " +
"Higher (and thus cooler) cloud tops usually indicate more intense precipitation and will appear whiter " +
"in the image, with the very highest shown as light blue.  " +
"Lower clouds appear grayer.\n\n" +
"Control the loop feature with the direction pad:\n\n" +
"LEFT = back one frame\nRIGHT = fwd one frame" +
"\n\nMoving left or right shuts off the auto-loop. \n\n" +
"To stop or reactivate auto-loop, press the OK button.\n\n",

"Recent lightning strikes appear on the map in a time-sequence animation ending at the present time." +
"\n\n  Select 'Replay' to start the time-sequence again.  " +
"Press the OK button to start or stop the time sequence at any time.  " +
"Press left and right  to move backward and forward one frame." +
"\n\n Strikes occurring in the current minute of the time sequence are depicted as bold white on the image.  " +
"As they get older during the time sequence, they change color and disappear." +
"\n\n  1-5 minutes old = yellow, 6-10 minutes = orange-red, and 11-15 minutes = black. \n\n",

"Current National Weather Service alerts (warnings, watches, and advisories) are depicted as colored regions over the map.  " +
"Warnings blink while watches and advisories remain a solid color." +
"\n\nThe current selected alert is labeled; scroll through the alerts with the direction pad.  " +
"Select the OK button to view the National Weather Service text of the selected alert." +
"\n\n'Color Key' (if present) identifies all alert colors on the map." +
"\n\nShaded areas within warnings such as Severe Thunderstorm and Tornado indicate areas of high alert." +
"\n\n",

"Shows all National Weather Service alerts for your current location.  " +
"Note that the NWS may issue updates to an existing alert and all versions of that alert are presented here. " +
"Alerts of the same type are organized with the most recent at the top.",

"Select from:\n\n" +
"Currents -- current conditions.\n" +
"Almanac -- historical data.\n" +
"Hourly -- forecast temp and winds by the hour.\n" +
"7-Day -- forecast highs and lows.\n" +
"Forecast Text -- the National Weather Service outlook for the next several days." +
"\n\nScroll right to view all the panels in the Hourly and 7-Day forecasts.  Scroll down to view the entire Forecast Text.\n\n" +
"Select Locations to get the forecast for a different location.",

null,
null,
null,
null,
null,
null,
null,
null,
null,
null,
null,


"Hurricane help goes here\n\n"
  };

  /**
   * Eighteen slots, with names only at 4, 5, 12, 13 and 14. pageHelpTexts has the same length and
   * is non-null at exactly those indexes.
   */
  public static final String[] pageLabels = {
    null, null, null, null, "Temps", "Dew Points", null, null, null, null, null, null, "Conditions", "Winds", "Wind Speed", null, null, null
  };

  /**
   * Entry i explains pageLabels[i]. Every non-null page ends with the same panning and paging
   * paragraph.
   */
  public static final String[] pageHelpTexts = {
    null, null, null, null,
    "Temperature in degrees Fahrenheit.\n\nUse the direction pad to pan the map, and  use the OK button to page through the weather maps.\n\nThe pages show various current readings over the base map.  An 'NA' indicates data not available.\n\n",
    "Dew point in degrees Fahrenheit.\n\nUse the direction pad to pan the map, and  use the OK button to page through the weather maps.\n\nThe pages show various current readings over the base map.  An 'NA' indicates data not available.\n\n",
    null, null, null, null, null, null,
    "This page shows current conditions:  clear, hazy, partly cloudy, mostly cloudy, overcast, fog, drizzle, rain, storm, snow, or mix.\n\nUse the direction pad to pan the map, and  use the OK button to page through the weather maps.\n\nThe pages show various current readings over the base map.  An 'NA' indicates data not available.\n\n",
    "Direction and speed of sustained winds, in mph.\n\nGreen =  4 - 9 mph\nYellow = 10-19 mph\nRed = 20-29 mph\nWhite = 30 mph & over\n\nA dot instead of an arrow indicates calm or variable winds, or winds less than 4 mph.\n\nWinds of 15 mph or greater are bold arrows; winds over 25 mph are longer arrows.\n\nUse the direction pad to pan the map, and  use the OK button to page through the weather maps.\n\nThe pages show various current readings over the base map.  An 'NA' indicates data not available.\n\n",
    "Wind speed, in miles per hour.\n\nUse the direction pad to pan the map, and  use the OK button to page through the weather maps.\n\nThe pages show various current readings over the base map.  An 'NA' indicates data not available.\n\n",
    null, null, null
  };

  static {
    String locationError = "Unable to find current location. Please move to an open area and try again. You may also press Continue to load " +
                           AppConfig.midletName + " at your last known location.";
  }

  public static final String emptyTextA = null;
  public static final String emptyTextB = null;

  /**
   * Begins with a newline and includes AppConfig.midletName, read when the class initializes.
   */
  public static final String zipcodePrompt = "\nPlease supply a zipcode to initialize " + AppConfig.midletName + ". " +
                                             "Press the OK button to continue.";


  /**
   * Two choices, with "Yes" at index 0.
   */
  public static final String[] yesNoOptions = { "Yes", "No" };

  static {
    String[] weekdays = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat" };
  }

  /**
   * Four map menu actions; "Text Info" also appears in MenuText.radarButtonLabels.
   */
  public static final String[] mapMenuOptions = { "Show Path", "Satellite View", "StormWatch View", "Text Info" };

  public static final String[] unusedList = null;
}
