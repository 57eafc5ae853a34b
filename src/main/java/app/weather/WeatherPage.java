/*
 * Parses a map page from tokens in a fixed order: background image, three header strings, zoom and
 * scale, a footer, then counted rows, counted positioned items and counted key/value pairs.
 * writeItem is the entry point for a refreshed page and differs only in skipping one extra
 * separator after the image.
 */
package app.weather;

import javax.microedition.lcdui.Image;
import app.ui.TokenReader;
import app.ui.UiHelper;

/**
 * Page made of a background image, header strings, rows, positioned items
 * and key/value pairs.
 */
public class WeatherPage extends Item {

  public int zoomLevel;
  private boolean refreshing = false;
  public String[] itemTexts;
  private int tableCount;
  public String[] pairKeys;
  public String[] pairValues;
  public String subtitle;
  private int[] itemWidths;
  private int[] itemHeights;
  public String title;
  public int[] itemX;
  public int[] itemY;
  private String[] rowNotes;
  private String[] rowValues;
  private String[] rowLabels;
  private String footer;
  public int scale;
  private String sourceName;
  public int itemCount2;
  public Image backgroundImage;
  public Image[] itemIcons;


  /**
   * Sets refreshing and never clears it, so every later parse of this instance also takes the
   * extra advance.
   */
  public final void writeItem(TokenReader data) {
    refreshing = true;
    parseItem(data);
  }


  public final void parseItem(TokenReader data) {
    if (AppConfig.preImageGc) {
      System.gc();
      try {
        Thread.sleep(800);
      } catch (InterruptedException e) {/* ignore */}
    }

    try {
      backgroundImage = data.readImage();
      if (refreshing) data.advance();

      sourceName = data.nextToken();
      subtitle = data.nextToken();
      title = data.nextToken();

      // The header numbers fall back to 0 through parseIntPrefix.
      zoomLevel = UiHelper.parseIntPrefix(data.nextToken(), 0);
      scale = UiHelper.parseIntPrefix(data.nextToken(), 0);
      data.advance();

      footer = data.nextToken();

      // A count that is zero or unparseable skips its whole section.
      int rows = UiHelper.parseIntPrefix(data.nextToken(), 0);
      data.advance();

      // Arrays are reassigned only when the count is positive, so a zero count leaves any arrays
      // from an earlier parse in place.
      if (rows > 0) {
        rowLabels = new String[rows];
        rowValues = new String[rows];
        rowNotes = new String[rows];

        for (int row = 0; row < rows; row++) {
          rowLabels[row] = data.nextToken();
          rowValues[row] = data.nextToken();
          rowNotes[row] = data.nextToken();
          data.advance();
        }
      }

      itemCount2 = UiHelper.parseIntPrefix(data.nextToken(), 0);
      data.advance();

      if (itemCount2 > 0) {
        itemX = new int[itemCount2];
        itemY = new int[itemCount2];
        itemWidths = new int[itemCount2];
        itemHeights = new int[itemCount2];

        itemIcons = new Image[itemCount2];
        itemTexts = new String[itemCount2];
        for (int i = 0; i < itemCount2; i++) {
          // These four values use Integer.parseInt, so a bad coordinate throws, unlike the counts.
          itemX[i] = Integer.parseInt(data.nextToken());
          itemY[i] = Integer.parseInt(data.nextToken());
          itemWidths[i] = Integer.parseInt(data.nextToken());
          itemHeights[i] = Integer.parseInt(data.nextToken());

          // Each item carries either an image or a text, and the other array stays null at that
          // index.
          if (data.isImageToken())
            itemIcons[i] = data.readImage();
          else
            itemTexts[i] = data.nextToken();

          data.advance();
        }
      }

      tableCount = UiHelper.parseIntPrefix(data.nextToken(), 0);
      data.advance();

      if (tableCount > 0) {

        pairKeys = new String[tableCount];
        pairValues = new String[tableCount];

        for (int i = 0; i < tableCount; i++) {
          pairKeys[i] = data.nextToken();
          pairValues[i] = data.nextToken();
          data.advance();
        }
      }

    } catch (Exception e) {
      // Any failure, including a bad coordinate, surfaces as a RuntimeException that carries only
      // the original message.
      throw new RuntimeException(e.getMessage());
    }
  }


  private static boolean debugMode = false;

}
