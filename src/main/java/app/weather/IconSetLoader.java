/*
 * Parses a counted list of icons and stores each one's name, code and image.
 */
package app.weather;

import javax.microedition.lcdui.Image;
import app.ui.TokenReader;

/**
 * Reads a list of named icons, each with a code and two numbers.
 */
public class IconSetLoader extends Item {

  private int[] highs;
  private int[] lows;
  public int count;
  public String[] codes;
  public String[] names;
  public Image[] icons = null;


  public final void parseItem(TokenReader data) {
    data.nextToken();
    data.advance();

    // An unreadable count ends parsing early, leaving the arrays unset and icons null.
    try {
      count = Integer.parseInt(data.nextToken());
    } catch (NumberFormatException nfe) {
      return;
    }

    names = new String[count];
    codes = new String[count];
    lows = new int[count];
    highs = new int[count];
    icons = new Image[count];

    for (int i = 0; i < count; i++) {
      data.advance();
      names[i] = data.nextToken();
      codes[i] = data.nextToken();
      try {
        lows[i] = Integer.parseInt(data.nextToken());
      } catch (NumberFormatException nfe) {
        // A bad low falls back to 0; a bad high keeps the 0 it was created with.
        lows[i] = 0;
      }
      try {
        highs[i] = Integer.parseInt(data.nextToken());
      } catch (NumberFormatException nfe) {
        ;
      }
      try {
        // The third number is parsed only to consume it, and one more token is skipped before the
        // image.
        Integer.parseInt(data.nextToken());
      } catch (NumberFormatException nfe) {
        ;
      }
      data.nextToken();

      icons[i] = data.readImage();
    }
  }
}
