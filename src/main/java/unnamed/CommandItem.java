package unnamed;

import javax.microedition.lcdui.Command;

public final class CommandItem extends TextItem {
    protected Command command;

    /**
     * Creates a command item, not selected.
     */
    public CommandItem(Command command) {
        this(command, false);
    }

    public CommandItem(Command command, boolean selected) {
        super(command.getLabel());
        this.command = command;
        // The command's label, read once here, becomes this item's text.
        this.selected = selected;
    }

    /**
     * Returns true if the other object is a command item with the same command.
     */
    public final boolean equals(Object other) {
        // Commands are compared by reference, so two items whose commands are separate objects
        // with the same label are not equal.
        if ((other instanceof CommandItem) && (((CommandItem) other).command == command)) return true;
        return false;
    }

    public final Command getCommand() {
        return command;
    }
}
