/*
 * Parses a tokenized item into a sprite, a legend of labelled colours, and sections that each have
 * a colour, name, numeric range and tooltip. It replaces the inherited parseItem completely and
 * reads the sprite through Sprite.read.
 */
package app.weather;

import app.ui.TokenReader;

/**
 * Image loader that also reads a list of colours with labels and a list of
 * coloured entries with two values each, doubled when halfImageSize is set.
 */
public final class ColorLoader extends ImageLoader {

  public int[] minValues;
  public String[] names;
  public String[] tooltips;
  public int sectionCount;
  public int[] colorCodes;
  public int[] colors;
  public int count;
  public int[] maxValues;
  public String[] labels;


  public final void parseItem(TokenReader data) {
    data.nextToken();
    if (AppConfig.preImageGc) {
      System.gc();
      try {
        Thread.sleep(800);
      } catch (InterruptedException e) { /* ignore */ }
    }
    frame = Sprite.read(data, true);
    data.advance();

    count = Integer.parseInt(data.nextToken());
    data.advance();

    colors = new int[count];
    labels = new String[count];
    for (int i = 0; i < count; i++) {
      // Drops the first two characters and parses the rest as hex, so "0xFF0000" gives 16711680.
      colors[i] = Integer.parseInt(data.nextToken().substring(2), 16);
      labels[i] = data.nextToken();
      data.advance();
    }
    sectionCount = Integer.parseInt(data.nextToken());
    data.advance();

    minValues = new int[sectionCount];
    maxValues = new int[sectionCount];
    colorCodes = new int[sectionCount];
    tooltips = new String[sectionCount];
    names = new String[sectionCount];
    for (int i = 0; i < sectionCount; i++) {
      String code = data.nextToken();
      colorCodes[i] = Integer.parseInt(code.substring(2), 16);
      names[i] = data.nextToken();

      String min = data.nextToken();
      minValues[i] = Integer.parseInt(min);

      String max = data.nextToken();
      maxValues[i] = Integer.parseInt(max);

      if (AppConfig.halfImageSize) {
        // Shifting left by one doubles the value, so a range of 15 to 40 becomes 30 to 80.
        minValues[i] = minValues[i] << 1;
        maxValues[i] = maxValues[i] << 1;
      }

      // Skips the two fields that sit between the range and the tooltip.
      data.nextToken();
      data.nextToken();

      tooltips[i] = data.nextToken();
      data.advance();
    }
  }
}
