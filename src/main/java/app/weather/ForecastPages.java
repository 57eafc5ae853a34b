/*
 * Parses a forecast item from a token stream in one pass: a 31-entry header, counted daily rows,
 * counted extended rows, counted text lines and then counted icons. As each icon is read, its
 * index is appended to the daily or extended rows whose code matches, and the icon coded 99
 * becomes the one getCurrentIcon returns. An empty daily or extended list is then replaced by
 * seven placeholder rows.
 */
package app.weather;

import javax.microedition.lcdui.Image;
import app.ui.StringTable;
import app.ui.TokenReader;

/**
 * Forecast data: a header table, daily and extended forecast rows,
 * forecast text lines and their icons.
 */
public final class ForecastPages extends Item {

  private int currentIndex;
  public StringTable header;
  public int dayCount;
  public StringTable[] dailyForecasts;
  public int extendedCount;
  public StringTable[] extendedForecasts;
  public StringTable textForecast;
  public Image[] icons;


  public final void parseItem(TokenReader data) {

    // Two tokens come before an advance and 29 more follow, giving 31 entries.
    header = new StringTable(31);

    header.add(data.nextToken());
    header.add(data.nextToken());

    data.advance();

    for (int i = 2; i < 31; i++) {
      String line = data.nextToken();
      header.add(line);
    }
    data.advance();

    dayCount = Integer.parseInt(data.nextToken());

    dailyForecasts = new StringTable[dayCount];
    for (int day = 0; day < dayCount; day++) {
      // Sized for eight: seven parsed fields plus the icon index added during icon matching.
      dailyForecasts[day] = new StringTable(8);
      data.advance();
      for (int i = 0; i < 7; i++)
        dailyForecasts[day].add(data.nextToken());
    }

    data.advance();
    extendedCount = Integer.parseInt(data.nextToken());

    extendedForecasts = new StringTable[extendedCount];
    for (int day = 0; day < extendedCount; day++) {
      data.advance();
      extendedForecasts[day] = new StringTable(8);
      for (int i = 0; i < 7; i++) {
        extendedForecasts[day].add(data.nextToken());
      }
    }

    data.advance();
    int lineCount = Integer.parseInt(data.nextToken());

    textForecast = new StringTable(lineCount);
    for (int line = 0; line < lineCount; line++) {
      data.advance();
      textForecast.add(data.nextToken());
    }

    data.advance();
    int iconCount = Integer.parseInt(data.nextToken());
    icons = new Image[iconCount];

    for (int i = 0; i < iconCount; i++) {
      data.advance();
      String codeText;
      // The first character is the prefix and the rest must parse as an integer, so "D12" gives
      // prefix "D" and number 12.
      String prefix = (codeText = data.nextToken()).substring(0, 1);


      int number;
      // If no icon is numbered 99, currentIndex keeps its default of 0.
      if ((number = Integer.parseInt(codeText.substring(1))) == 99)
        currentIndex = i;

      // A daily row matches when its field 1 equals the prefix and its field 2 equals the number.
      // Each matched row gains the icon index as a string.
      for (int day = 0; day < dailyForecasts.length; day++)
        if ((prefix.equals(dailyForecasts[day].get(1))) &&
            (number == Integer.parseInt(dailyForecasts[day].get(2))))
          dailyForecasts[day].add(String.valueOf(i));

      // Extended rows match on field 1 only, and only for the prefix "0".
      for (int day = 0; day < extendedForecasts.length; day++)
        if ((number == Integer.parseInt(extendedForecasts[day].get(1))) && ("0".equals(prefix)))
          extendedForecasts[day].add(String.valueOf(i));

      icons[i] = data.readImage();
    }

    // Runs after icon matching, so placeholder rows never receive an icon index.
    if (dayCount == 0) {
      dayCount = 7;
      dailyForecasts = new StringTable[dayCount];
      for (int day = 0; day < dayCount; day++) {
        (dailyForecasts[day] = new StringTable(8)).add("N/A");
        dailyForecasts[day].add("N/A");
        dailyForecasts[day].add("N/A");
        dailyForecasts[day].add("N/A");
        dailyForecasts[day].add("N/A");
        dailyForecasts[day].add("N/A");
        dailyForecasts[day].add("");
        dailyForecasts[day].add("");
      }
    }

    if (extendedCount == 0) {
      extendedCount = 7;
      extendedForecasts = new StringTable[extendedCount];
      for (int day = 0; day < extendedCount; day++) {
        (extendedForecasts[day] = new StringTable(8)).add("N/A");
        extendedForecasts[day].add("N/A");
        extendedForecasts[day].add("N/A");
        extendedForecasts[day].add("N/A");
        extendedForecasts[day].add("N/A");
        extendedForecasts[day].add("");
        extendedForecasts[day].add("N/A");
        extendedForecasts[day].add("");
      }
    }
  }


  /**
   * With no icons read, the array is empty and indexing it throws.
   */
  public final Image getCurrentIcon() {
    return icons[currentIndex];
  }
}
