/*
 * Parses a set of weather station reports. A leading image with a byte-length header is decoded
 * first. A second token reader over the rest of the buffer then reads a "Metars" header, a record
 * count and one line per record. Each token's first letter picks the array it fills at that
 * record's index, and any parse failure ends as a RuntimeException carrying only the message.
 */
package app.weather;

import app.ui.TokenReader;
import javax.microedition.lcdui.Image;
import ui.ImageWidget;

public class MetarSet extends Item
{

  public Image image;

  /**Names read from the 'b' tokens.*/
  public String metarNames[];

  /** Coordinate pairs read from the 'x' tokens. */
  public int metarRanges[][];

  /** Value pairs read from the 'u' tokens.*/
  public int metarWinds[][];

  /**Texts read from the 't' and 'd' tokens.*/
  public String metarTexts[][];

  public int metarCount;

  public final void parseItem(TokenReader reader)
  {
    byte[] data = reader.data;
    int pos = parseImageHeader(data);
    reader = TokenReader.obtain(data,pos,reader.limit,(byte)',',(byte)';');
    try {
      String header = reader.nextToken();
      if (header == null || ! header.equals("Metars"))
        fail("Unknown format.");
      reader.advance();

      try {
        metarCount = Integer.parseInt(reader.nextToken());
      }
      catch (NumberFormatException e) {
        fail("Metarcount item not a number");
      }
      metarRanges = new int[metarCount][2];
      metarWinds = new int[metarCount][];
      metarNames = new String[metarCount];
      metarTexts = new String[metarCount][2];
      String token;

      for (int i = 0;i < metarCount;i++)
      {
        reader.advance();
        // Tokens are read until the line runs out. The first character picks the target, and
        // substring(2) drops it plus one separator character; tokens starting with any other
        // letter are ignored.
        while ((token = reader.nextToken()) != null) {
          switch (token.charAt(0)) {
            case 't':
              metarTexts[i][0] = token.substring(2);
              continue;
            case 'd':
              metarTexts[i][1] = token.substring(2);
              continue;
            case 'x':
              metarRanges[i] = parseRange(token);
              continue;
            case 'b':
              metarNames[i] = token.substring(2);
              continue;
            case 'u':
              metarWinds[i] = parseWind(token);
              continue;
          }
        }
      }
      reader.advance();
    }
    catch (Exception e) {
      throw new RuntimeException(e.getMessage());
    }
  }

  /**
   * Throws a checked Exception without declaring it, through rethrow, so it never returns
   * normally; the outer catch in parseItem turns it into a RuntimeException.
   */
  private static void fail(String message) {
    try {throw new Exception("Parse error: " + message);}
    catch (Throwable e) {throw rethrow(e);}
  }

  /**
   * For a token "u:12 34" this yields {12, 34}. With no space past the first character, or with
   * non-numeric parts, a value stays -1.
   */
  private static int[] parseWind(String wind) {
    int r1 = -1,r2 = -1;
    int sep;
    if ((sep = wind.indexOf(' ')) > 0) {
      try {
        r1 = Integer.parseInt(wind.substring(2,sep));
        r2 = Integer.parseInt(wind.substring(sep + 1));
      }
      catch (NumberFormatException e) {}
    }
    return new int[]{r1,r2};
  }

  /**
   * Reads the digits from index 3 up to the first space, then the rest. With halfImageSize both
   * are doubled, so 60 and 40 become {120, 80}. A non-numeric part returns null.
   */
  private static int[] parseRange(String range) {
    try {
      int seg1 = range.indexOf(' ');
      int x[] = new int[2];
      x[0] = Integer.parseInt(range.substring(3,seg1));
      x[1] = Integer.parseInt(range.substring(seg1 + 1));
      if (AppConfig.halfImageSize) {
        x[0] <<= 1;
        x[1] <<= 1;
      }
      return x;
    } catch (NumberFormatException e) {
      return null;
    }
  }

  /** Reads the image that precedes the token data and returns the offset just past it. */
  private int parseImageHeader(byte[] data)
  {
    int termPos = 0;
    int delta;

    // The last ':' within the first ten bytes wins, so the data must hold at least ten bytes.
    for (int i = 0;i < 10;i++)
    {
      if (data[i] == ':')
      {
        termPos = i;
      }
    }
    // The length digits sit between index 3 and the colon. For a colon at index 7 with digits
    // 1234, the image is 1234 bytes starting at 8, and the method returns 7 + 1 + 1234 = 1242.
    delta = Integer.parseInt(new String(data,3,termPos - 3));
    if (AppConfig.preImageGc) {
      System.gc();
      try {Thread.sleep(800);}
      catch (InterruptedException e) {}
    }
    if (AppConfig.pngReadBug)
    {
      // With pngReadBug the image bytes are first copied into their own array, so createImage
      // reads them from offset 0.
      byte[] imageData = new byte[delta];
      for (int i = 0;i < delta;i++)
        imageData[i] = data[i + termPos + 1];
      image = Image.createImage(imageData,0,imageData.length);
    }
    else
      image = Image.createImage(data,termPos + 1,delta);
    if (AppConfig.halfImageSize) {
      image = ImageWidget.scaleHalf(image);
    }
    return termPos + 1 + delta;
  }
  /**
   * T is inferred as an unchecked type at the call site, so the erased cast lets the original
   * throwable escape unchanged; the declared return value is never produced.
   */
  private static <T extends Throwable> RuntimeException rethrow(Throwable t) throws T {
    throw (T)t;
  }

}
