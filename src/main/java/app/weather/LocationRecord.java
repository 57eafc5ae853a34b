/*
 * Builds a location entry by reading a fixed sequence of tokens: code, name, a flag, begin and end
 * times, a number, another flag, a frame count and an interval.
 */
package app.weather;

import app.ui.TokenReader;

/**
 * Location entry parsed from a token stream.
 */
public final class LocationRecord {

  public static LocationRecord read(TokenReader data) {
    LocationRecord record = new LocationRecord();
    try {
      record.code = data.nextToken();
      record.name = data.nextToken();
      data.nextToken().equals("1");
      record.beginTime = toPaddedChars(data.nextToken());
      record.endTime = toPaddedChars(data.nextToken());
      Integer.parseInt(data.nextToken());
      data.nextToken().equals("1");
      record.frameCount = Integer.parseInt(data.nextToken());
      record.interval = Integer.parseInt(data.nextToken());
    } catch(NumberFormatException nfe) {
      nfe.printStackTrace();
    }
    return record ;
  }


  // Copies up to nine characters, padding with '0' when the value is shorter.
  private static char[] toPaddedChars(String value) {
    // "123" becomes "123000000", and longer values are cut to nine characters. An empty value
    // yields nine zero-valued chars.
    final byte padLen = 9;

    char[] chars = new char[padLen];
    int len;

    if ((len = value.length()) >= padLen) {
      value.getChars(0, padLen, chars, 0);
    } else if (len > 0) {
      value.getChars(0, len, chars, 0);
      for (int i = len; i < padLen; chars[i++] = '0');
    }

    return chars;
  }


  public String name;
  public String code;
  public char[] beginTime;
  public char[] endTime;
  public int interval;
  public int frameCount;
}
