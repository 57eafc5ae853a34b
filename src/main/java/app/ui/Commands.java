/*
 * Shared LCDUI Command constants; in MIDP the type and priority guide where the device places each
 * command, with lower priority numbers ranked first.
 */
package app.ui;

import javax.microedition.lcdui.Command;

public final class Commands extends Settings {

	public final static Command exitCommand2 = new Command("Exit", Command.EXIT, 3);
	public final static Command menuCommand = new Command("Menu", Command.BACK, 2);
	public final static Command goCommand = new Command("Go", Command.BACK, 2);
	public final static Command nextCommand = new Command("Next", Command.BACK, 2);
	public final static Command okCommand = new Command("OK", Command.SCREEN, 1);

	static {
		new Command("Skip", Command.BACK, 2);
	}
	
}
