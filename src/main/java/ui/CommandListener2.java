package ui;

import javax.microedition.lcdui.Command;

/**
 * The interface to handle the UI firing a command.
 */
public interface CommandListener2 {
        public void onCommand (Command c, Widget source, int type);
}
