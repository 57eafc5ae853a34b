/*
 * Holds a global mutable enabled flag, initially true, for subclasses.
 */
package app.ui;

public class Settings extends UiHelper {

	public static boolean enabled = true;

}
