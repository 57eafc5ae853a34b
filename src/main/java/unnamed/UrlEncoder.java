/*
 * Percent-encodes a string: ASCII letters, digits and the characters in safeChars pass through,
 * and every other character becomes % plus two uppercase hex digits.
 */
package unnamed;

public final class UrlEncoder {

	private static String safeChars = "-_.!~*\'()\"";

	private static char toHexDigit(int diff) {
		if (diff < 10) {
			return (char) (diff + 48);
		}
		return (char) (65 + (diff - 10));
	}

	public static String encode(String input) {
		StringBuffer output = new StringBuffer();
		int length = input.length();
		for (int i = 0; i < length; i++) {
			char c = input.charAt(i);
			if (((c >= '0') && (c <= '9')) || ((c >= 'a') && (c <= 'z')) || ((c >= 'A') && (c <= 'Z'))) {
				output.append(c);
			} else {
				int pos;
				if ((pos = safeChars.indexOf(c)) >= 0) {
					output.append(c);
				} else {
					output.append('%');
					// Only the low 8 bits are encoded; a space (0x20) becomes "%20".
					output.append(toHexDigit((c & 0xF0) >> 4));
					output.append(toHexDigit(c & 0xF));
				}
			}
		}
		return output.toString();
	}
}
