/*
 * Static multi-tap key tables, keyed by the decimal string of a key code, so that key 50 maps to a
 * string such as "abcABC2". loadKeymaps must run first: it fills the default table, either from
 * resources or from built-in values, and sets the alt, func and num tables to null when their
 * resources fail to load. The mode flags then choose a table, with priority func, then alt, then
 * num, then default, and a table is only chosen when it was loaded. getKeyChar picks the index-th
 * allowed character from that table's string for a key.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;

public final class KeyMap {

	private static Hashtable keymapDefault;
	private static Hashtable keymapAlt;
	private static Hashtable keymapFunc;
	private static Hashtable keymapNum;

	private static boolean altMode = false;
	private static boolean funcMode = false;
	private static boolean upperCase = false;
	private static boolean numMode = false;

	public static void loadKeymaps() {
		try {
			keymapDefault = AppUtil.loadProperties("/res/keymap.prop");
		} catch (IOException exception) {
			// The fallback table covers key codes 48 to 57, which are the character codes of '0'
			// to '9', plus a SPECIAL entry used as the default set of extra allowed characters.
			keymapDefault = new Hashtable(32);
			keymapDefault.put(Integer.toString(48), "0*/=#%$");
			keymapDefault.put(Integer.toString(49), "1.?!,@&:;\"'_(){}[]^|\\~+-<>/");
			keymapDefault.put(Integer.toString(50), "abcABC2");
			keymapDefault.put(Integer.toString(51), "defDEF3");
			keymapDefault.put(Integer.toString(52), "ghiGHI4");
			keymapDefault.put(Integer.toString(53), "jklJKL5");
			keymapDefault.put(Integer.toString(54), "mnoMNO6");
			keymapDefault.put(Integer.toString(55), "pqrsPQRS7");
			keymapDefault.put(Integer.toString(56), "tuvTUV8");
			keymapDefault.put(Integer.toString(57), "wxyzWXYZ9");

			keymapDefault.put("SPECIAL", "+-*/=<>#.?!,@&:;\"_(){}[]'%$^{}|\\~");
		}

		try {
			keymapAlt = AppUtil.loadProperties("/res/altkeymap.prop");
		} catch (IOException exception) {
			keymapAlt = null;
		}

		try {
			keymapFunc = AppUtil.loadProperties("/res/funckeymap.prop");
		} catch (IOException exception) {
			keymapFunc = null;
		}

		try {
			keymapNum = AppUtil.loadProperties("/res/numkeymap.prop");
		} catch (IOException exception) {
			keymapNum = null;
		}
	}

	/**
	 * Get key character
	 * 
	 * @param keyCode
	 *            Key ID
	 * @param index
	 *            Character index
	 * @param customMask
	 *            Allowed character classes (4 digits, 2 lower case, 1 upper case)
	 * @param separators
	 *            Extra allowed characters, or null for the SPECIAL entry
	 * @return Key character
	 */
	public static char getKeyChar(int keyCode, int index, int customMask, String separators) {
		// This table choice is repeated in getKeyText and hasKey.
		Hashtable keyMap = null;
		if (funcMode && keymapFunc != null) {
			keyMap = keymapFunc;
		} else if (altMode && keymapAlt != null) {
			keyMap = keymapAlt;
		} else if (numMode && keymapNum != null) {
			keyMap = keymapNum;
		} else {
			keyMap = keymapDefault;
		}

		if (keyMap == null) {
			return '\0';
		}

		String keyChars = (String) keyMap.get(Integer.toString(keyCode));

		// In upper-case mode, an unmapped key gives a null string, and the NullPointerException is
		// turned into '\0'.
		if (upperCase) {
			try {
				keyChars = keyChars.toUpperCase();
			} catch (NullPointerException exception) {
				return '\0';
			}
		}

		String allowed = separators;
		if (separators == null) {
			allowed = (String) keyMap.get("SPECIAL");
		}

		if (keyChars == null) {
			return '\0';
		}

		// Keeps only the characters that the mask classes or the allowed set admit. For example,
		// key 50 with "abcABC2", mask 6 and separators "-" leaves "abc2", and index 5 then gives 5
		// % 4 = 1, which is 'b'. Upper-case mode with mask 2 leaves nothing, because the letters
		// are already upper case.
		StringBuffer chars = new StringBuffer();

		int length = keyChars.length();
		for (int i = 0; i < length; i++) {
			char keyChar = keyChars.charAt(i);

			if ((Character.isDigit(keyChar) && (customMask & 4) == 4)
					|| (Character.isLowerCase(keyChar) && (customMask & 2) == 2)
					|| (Character.isUpperCase(keyChar) && (customMask & 1) == 1)
					|| (allowed != null && allowed.indexOf(keyChar) > -1))
				chars.append(keyChar);
		}

		int charsLength = chars.length();

		// The index wraps around, so repeated presses cycle through the characters; if no
		// character is allowed, the result is '\0'.
		if (charsLength > 0) {
			return chars.charAt(index % charsLength);
		} else {
			return '\0';
		}

	}

	/**
	 * Uses the same table choice as getKeyChar, but returns the raw string: null for an unmapped
	 * key, and "" only when no table is loaded.
	 */
	public static String getKeyText(int keyCode) {
		Hashtable keyMap = null;
		if (funcMode && keymapFunc != null) {
			keyMap = keymapFunc;
		} else if (altMode && keymapAlt != null) {
			keyMap = keymapAlt;
		} else if (numMode && keymapNum != null) {
			keyMap = keymapNum;
		} else {
			keyMap = keymapDefault;
		}

		if (keyMap == null) {
			return "";
		}

		String keyChars = (String) keyMap.get(Integer.toString(keyCode));

		if (upperCase) {
			try {
				keyChars = keyChars.toUpperCase();
			} catch (NullPointerException exception) {
			}
		}

		return keyChars;
	}

	/**
	 * Joins the default, alt, func and num strings for the key in that order, whatever the current
	 * mode and case are. It reads keymapDefault directly, so loadKeymaps must have run.
	 */
	public static String getAllKeyText(int keyCode) {
		String keyText = (String) keymapDefault.get(Integer.toString(keyCode));
		if (keymapAlt != null && keymapAlt.get(Integer.toString(keyCode)) != null)
			keyText += (String) keymapAlt.get(Integer.toString(keyCode));
		if (keymapFunc != null && keymapFunc.get(Integer.toString(keyCode)) != null)
			keyText += (String) keymapFunc.get(Integer.toString(keyCode));
		if (keymapNum != null && keymapNum.get(Integer.toString(keyCode)) != null)
			keyText += (String) keymapNum.get(Integer.toString(keyCode));
		return keyText;
	}

	public static boolean hasKey(int keyCode) {
		Hashtable keyMap = null;
		if (funcMode && keymapFunc != null) {
			keyMap = keymapFunc;
		} else if (altMode && keymapAlt != null) {
			keyMap = keymapAlt;
		} else if (numMode && keymapNum != null) {
			keyMap = keymapNum;
		} else {
			keyMap = keymapDefault;
		}

		if (keyMap != null)
			return keyMap.containsKey(Integer.toString(keyCode));

		return false;
	}

	/**
	 * Set alternate character keymap mode
	 * 
	 * @param enabled
	 *            Alternate mode flag
	 */
	public static void setAltMode(boolean enabled) {
		altMode = enabled;
	}

	public static void setFuncMode(boolean enabled) {
		funcMode = enabled;
	}

	public static void setUpperCase(boolean enabled) {
		upperCase = enabled;
	}

	public static void setNumMode(boolean enabled) {
		numMode = enabled;
	}

}
