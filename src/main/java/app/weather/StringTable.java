/*
 * Reads a count and then that many lines of name and value tokens into parallel arrays. A count of
 * zero gives a single "No Data" pair, while a non-numeric count returns without advancing and
 * leaves both arrays as they were.
 */
package app.weather;

import app.ui.TokenReader;

/**
* List of name/value string pairs.
**/
public final class StringTable extends Item
{

  public String[] names;
  public String[] values;
  private int count;

  public final void parseItem(TokenReader parser) {
    if (AppConfig.preImageGc) {
      System.gc();
      try {Thread.sleep(800);}
      catch (InterruptedException e) {}
    }

    try {
      count = Integer.parseInt(parser.nextToken());
    }
    catch (NumberFormatException e) {
      return;
    }
    parser.advance();
    if (count == 0) {
      names = new String[1];
      values = new String[1];
      names[0] = "No Data";
      values[0] = "No Data";
      return;
    }

    names = new String[count];
    values = new String[count];
    for (int i = 0;i < count;i++) {
      names[i] = parser.nextToken();
      values[i] = parser.nextToken();
      parser.advance();
    }
  }

}
