package app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UrlCodecTest {

  /** The iurl token: "6", the substituted query, a 2-character checksum; substituting twice gives the query back. */
  @Test
  public void encodeTokenIsItsOwnInverseAndEscapes() {
    String query = "req=reg&owrite=0&dzip=30301";
    String token = UrlCodec.encodeToken(0, query);
    assertTrue(token.startsWith("6"));
    assertEquals(query.length() + 3, token.length());
    String body = token.substring(1, token.length() - 2);
    String again = UrlCodec.encodeToken(0, body);
    assertEquals(query, again.substring(1, again.length() - 2));
    assertEquals("a%20b%26c~", UrlCodec.escape("a b&c~"));
  }
}
