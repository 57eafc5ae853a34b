/*
 * Builds a lightning display item from a token stream. It reads an image into a sprite, then a
 * header line giving a start hour, a start minute and a record count, and makes one clock label
 * per record, each a minute after the last. It then reads up to that many length-prefixed binary
 * blocks, decoding each block as 16-bit values into strikes and counting one strike per two
 * values.
 */
package app.weather;

import app.ui.TokenReader;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import ui.ImageWidget;

public final class LightningData extends ImageLoader
{

  public int count;
  public String[] times;
  public int[][] strikes;
  public int strikeTotal;

  public final void parseItem(TokenReader parser) {
    if (AppConfig.preImageGc) {
      System.gc();
      try {Thread.sleep(800);}
      catch (InterruptedException e) {}
    }

    frame = new Sprite();
    frame.image = parser.readImage();
    if (AppConfig.halfImageSize) {
      frame.image = ImageWidget.scaleHalf(frame.image);
    }
    frame.height = 175;
    frame.frameCount = 0;

    parser.advance();
    String startHour = parser.nextToken(),startMin = parser.nextToken();
    parser.nextToken();
    String countStr = parser.nextToken();

    try {
      int sh = Integer.parseInt(startHour);
      int min = Integer.parseInt(startMin);
      count = Integer.parseInt(countStr);
      times = new String[count];
      for (int i = 0;i < count;i++) {
        // Labels wrap on a 12-hour clock: starting at 12:59 with i = 1 gives minute 60, which
        // becomes minute 0 and hour 13, wrapped to 1, so the label is "1:00".
        int nmin = min + i;
        int nhour = sh;
        while (nmin >= 60) {
          nmin -= 60;
          nhour++;
          if (nhour > 12) {
            nhour -= 12;
          }
        }
        String minStr = null;
        if (nmin < 10)
          minStr = "0" + nmin;
        else
          minStr = String.valueOf(nmin);
        times[i] = new String(nhour + ":" + minStr);
      }
    }
    catch (NumberFormatException e) {
      throw new RuntimeException("Error parsing lightning information");
    }

    strikes = new int[count][];

    parser.advance();
    for (int i = 0;i < count;i++) {

      try {
        // Stops at the first record that is not an image token, and the later strikes entries stay
        // null.
        if (!parser.isImageTokenCheck())
          break;
        parser.nextToken();
        int size = Integer.parseInt(parser.nextToken());

        byte[] bytes = new byte[size];
        System.arraycopy(parser.data,parser.pos,bytes,0,size);
        parser.pos += size;
        parser.advance();

        // An odd trailing byte is ignored: 9 bytes give 4 values and add 2 to strikeTotal.
        int samples = bytes.length / 2;
        strikes[i] = new int[samples];
        if (samples > 0) {
          try {
            DataInputStream data = new DataInputStream(new ByteArrayInputStream(bytes));
            for (int j = 0;j < samples;j++) {
              strikes[i][j] = data.readShort();
              //Count one strike per value pair.
              if (j % 2 == 0) {
                strikeTotal++;
              }
            }
          }
          catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      catch (Exception e) {
        e.printStackTrace();
        // Any other failure ends parsing and keeps the entries filled so far.
        return;
      }
    }

  }

}
