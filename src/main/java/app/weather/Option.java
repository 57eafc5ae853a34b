/*
 * Holds a labelled integer option with an enabled flag, plus shared static arrays.
 */
package app.weather;

public final class Option {
	public static Option[] entries = null;
	public static Option[] defaultEntries = null;
	public String label;
	public int value;
	public boolean enabled;
	
	public static int nextId = 1;
	
	public Option() {
	}
	
	
}
