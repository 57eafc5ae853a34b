/*
 * Inherits every MainScreen field and adds menu titles, current-condition labels and radar button
 * labels with shorter wording in places, such as "Manage Locs", "Temp: " and "Return".
 */
package app.ui;

/**
 * Menu and label strings with shorter variants of some entries.
 */
public final class MenuText extends MainScreen {

  public static final String nullValue = null;

  /**
   * Nineteen titles, with "Manage Locs" at index 15.
   */
  public static final String[] menuTitles = {
    "Radar & Maps", "Forecast", "Severe Weather", "Help", "About",
    "Radar", "Infrared Clouds", "Visible Clouds", "Currents",
    "2-Day", "7-Day", "Lightning", "StormWatch", "Alert Text",
    "Notify Me", "Manage Locs", "Weather Map", "New Message",
    "Help & About"
  };

  public static final String[] currentLabels = {
    "Temp: ", "Winds: ", "RH: ", "Pressure: ", "Feels Like: ",
    "Conditions: ", "Dew point: ", "Moon: ", "Barometer: "
  };

  public static final String[] radarButtonLabels = {
    "Zoom In", "Zoom Out",
    "Reload", "Locations",
    "Help", "Color Key",
    "View Text", "Replay",
    "Return", "Animate",
    "Text Info", "Stop Anim"
  };

}
