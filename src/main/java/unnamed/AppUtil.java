package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

/**
 * The shared commands, the property readers and small helpers. A property reader looks at the
 * MIDlet's application property first, then at the resource table, and falls back to the default
 * when neither holds a usable value.
 */
public final class AppUtil {
    /* commands, built by initCommands from the Labels strings */
    public static Command actionCommand;
    public static Command backCommand;
    public static Command backspaceCommand;
    public static Command cancelCommand;
    public static Command clearCommand;
    public static Command doneCommand;
    public static Command editCommand;
    public static Command emptyCommand;
    public static Command exitCommand;
    public static Command expandCommand;
    public static Command helpCommand;
    public static Command infoCommand;
    public static Command listCommand;
    public static Command menuCommand;
    public static Command nextCommand;
    public static Command okCommand;
    public static Command prevCommand;
    public static Command primaryCommand;
    public static Command quitCommand;
    public static Command replyCommand;
    public static Command secondaryCommand;
    public static Command selectCommand;
    public static Command skipCommand;
    public static Command toggleCommand;
    public static Command trashCommand;
    public static Command undoCommand;
    public static Command viewCommand;
    public static Command writeCommand;
    public static Command yesCommand;
    public static Command zoomCommand;

    /** Errors noted by handleError, shown by the log screen */
    private static final StringBuffer log = new StringBuffer();

    /**
     * Builds the commands. Labels.init and UiSettings.loadUiProperties must have run, because the
     * labels, types and priorities come from them. Commands on the left soft key dismiss or leave,
     * those on the right act. The exit command is the blank command that useBlankCommand shows.
     */
    public static void initCommands() {
        int left = UiSettings.leftCommandType;
        int right = UiSettings.rightCommandType;
        int leftPriority = UiSettings.leftCommandPriority;
        int rightPriority = UiSettings.rightCommandPriority;
        backCommand = new Command(Labels.back, left, leftPriority);
        cancelCommand = new Command(Labels.cancel, left, leftPriority);
        primaryCommand = new Command(Labels.exit, left, leftPriority);
        secondaryCommand = new Command(Labels.quit, left, leftPriority);
        quitCommand = new Command(Labels.giveUp, left, leftPriority);
        exitCommand = new Command(UiSettings.blankCommandText, UiSettings.exitCommandType, leftPriority);
        okCommand = new Command(UiSettings.okCommandText, UiSettings.okCommandType, UiSettings.okPriority);
        actionCommand = new Command(Labels.replay, right, rightPriority);
        backspaceCommand = new Command(Labels.buy, right, rightPriority);
        clearCommand = new Command(Labels.report, right, rightPriority);
        doneCommand = new Command(Labels.start, right, rightPriority);
        editCommand = new Command(Labels.confirm, right, rightPriority);
        emptyCommand = new Command("", right, rightPriority);
        expandCommand = new Command(Labels.locations, right, rightPriority);
        helpCommand = new Command(Labels.help, right, rightPriority);
        infoCommand = new Command(Labels.info, right, rightPriority);
        listCommand = new Command(Labels.options, right, rightPriority);
        menuCommand = new Command(Labels.menu, right, rightPriority);
        nextCommand = new Command(Labels.next, right, rightPriority);
        prevCommand = new Command(Labels.retry, right, rightPriority);
        replyCommand = new Command(Labels.pause, right, rightPriority);
        selectCommand = new Command(Labels.finish, right, rightPriority);
        skipCommand = new Command(Labels.zoomIn, right, rightPriority);
        toggleCommand = new Command(Labels.clear, right, rightPriority);
        trashCommand = new Command(Labels.zoomOut, right, rightPriority);
        undoCommand = new Command(Labels.reset, right, rightPriority);
        viewCommand = new Command(Labels.go, right, rightPriority);
        writeCommand = new Command(Labels.showKey, right, rightPriority);
        yesCommand = new Command(Labels.addMapLocation, right, rightPriority);
        zoomCommand = new Command(Labels.reload, right, rightPriority);
    }

    /** back and cancel both close the current screen */
    public static boolean isDismissCommand(Command command) {
        return command == backCommand || command == cancelCommand;
    }

    /** The primary command is the exit entry that showExit hides */
    public static boolean isPrimaryCommand(Command command) {
        return command == primaryCommand;
    }

    /**
     * While the field has focus and text before its caret, the toggle command (delete a character)
     * takes the place of the primary command; otherwise the primary command is shown.
     */
    public static void updateFirstCommand(StateCanvas display, WidgetContainer container, TextInput input) {
        updateCommand(display, container, input, primaryCommand);
    }

    /** As updateFirstCommand, with the back command in place of the primary command */
    public static void updateSecondCommand(StateCanvas display, WidgetContainer container, TextInput input) {
        updateCommand(display, container, input, backCommand);
    }

    private static void updateCommand(StateCanvas display, WidgetContainer container, TextInput input, Command command) {
        if (UiSettings.hasClearCommand && container.getFocused() == input && input.getCaretPosition() > 0) {
            display.removeCommand(command);
            display.addCommand(toggleCommand);
        } else {
            display.removeCommand(toggleCommand);
            display.addCommand(command);
        }
    }

    /* property readers */

    private static String lookup(String key, Hashtable table, MIDlet midlet) {
        String value = null;
        if (midlet != null) {
            value = midlet.getAppProperty(key);
        }
        if (value == null && table != null) {
            value = (String) table.get(key);
        }
        return value;
    }

    /** Decimal, or hexadecimal after "0x" */
    private static int parseNumber(String value) {
        value = value.trim();
        if (value.startsWith("0x") || value.startsWith("0X")) {
            return Integer.parseInt(value.substring(2), 16);
        }
        return Integer.parseInt(value);
    }

    public static int getIntPropertyOrTable(String key, Hashtable table, int def, MIDlet midlet) {
        String value = lookup(key, table, midlet);
        try {
            return value == null ? def : parseNumber(value);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Read from the MIDlet's properties only */
    public static int getIntProperty(String key, int def, MIDlet midlet) {
        return getIntPropertyOrTable(key, null, def, midlet);
    }

    /** "true" or "1" is true, any other value false */
    public static boolean getBooleanProperty(String key, Hashtable table, boolean def, MIDlet midlet) {
        String value = lookup(key, table, midlet);
        if (value == null) {
            return def;
        }
        value = value.trim();
        return value.equalsIgnoreCase("true") || value.equals("1");
    }

    /** A colour such as "ff8000" or "0xff8000" */
    public static int getHexIntProperty(String key, Hashtable table, int def, MIDlet midlet) {
        String value = lookup(key, table, midlet);
        if (value == null) {
            return def;
        }
        value = value.trim();
        if (value.startsWith("0x") || value.startsWith("0X") || value.startsWith("#")) {
            value = value.substring(value.charAt(0) == '#' ? 1 : 2);
        }
        try {
            return Integer.parseInt(value, 16);
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public static String getStringPropertyOr(String key, Hashtable table, String def, MIDlet midlet) {
        String value = lookup(key, table, midlet);
        return value == null ? def : value;
    }

    /** A comma-separated list such as "-10,-11" */
    public static int[] getIntArrayProperty(String key, Hashtable table, int[] def, MIDlet midlet) {
        String value = lookup(key, table, midlet);
        if (value == null) {
            return def;
        }
        String[] parts = splitString(value, ',');
        int[] result = new int[parts.length];
        try {
            for (int i = 0; i < parts.length; i++) {
                result[i] = parseNumber(parts[i]);
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return result;
    }

    /** Layout flag bits, given as one number or as numbers joined by '|', e.g. "1|2|16" */
    public static int getLayoutFlags(String key, Hashtable table, int def, MIDlet midlet) {
        String value = lookup(key, table, midlet);
        if (value == null) {
            return def;
        }
        String[] parts = splitString(value, '|');
        int flags = 0;
        try {
            for (int i = 0; i < parts.length; i++) {
                flags |= parseNumber(parts[i]);
            }
        } catch (NumberFormatException e) {
            return def;
        }
        return flags;
    }

    /**
     * A bitmap font named like its file under /res/fonts: "sans_12b" is sans, size 12, bold ("i"
     * for italic).
     */
    public static TextFont getFont(String key, Hashtable table, TextFont def, MIDlet midlet) {
        String value = lookup(key, table, midlet);
        int split;
        if (value != null) {
            value = value.trim();
        }
        if (value == null || (split = value.lastIndexOf('_')) <= 0) {
            return def;
        }
        String spec = value.substring(split + 1);
        int digits = 0;
        while (digits < spec.length() && Character.isDigit(spec.charAt(digits))) {
            digits++;
        }
        if (digits == 0) {
            return def;
        }
        String style = spec.substring(digits);
        return CustomFont.load(value.substring(0, split), Integer.parseInt(spec.substring(0, digits)),
                style.indexOf('b') != -1, style.indexOf('i') != -1);
    }

    /** Throws when the table lacks the key */
    public static String getRequiredProperty(Hashtable table, String key) {
        String value = (String) table.get(key);
        if (value == null) {
            throw new RuntimeException("Missing property " + key);
        }
        return value;
    }

    /** Entries are separated by '|' */
    public static String[] getStringArray(Hashtable table, String key, String[] def) {
        String value = (String) table.get(key);
        return value == null ? def : splitString(value, '|');
    }

    public static Hashtable loadProperties(String path) throws IOException {
        return readProperties(new Hashtable(), path);
    }

    /**
     * Adds the "key=value" lines of a UTF-8 resource to table, replacing keys it already holds.
     * Blank lines and lines starting with '#' are skipped. Spaces around the key and before the
     * value are dropped; spaces at the end of the value are kept.
     */
    public static Hashtable readProperties(Hashtable table, String path) throws IOException {
        InputStream in = openResource(path);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try {
            byte[] buf = new byte[1024];
            int n;
            while ((n = in.read(buf)) != -1) {
                bytes.write(buf, 0, n);
            }
        } finally {
            in.close();
        }
        String[] lines = splitString(new String(bytes.toByteArray(), "UTF-8"), '\n');
        for (int i = 0; i < lines.length; i++) {
            String line = lines[i];
            if (line.endsWith("\r")) {
                line = line.substring(0, line.length() - 1);
            }
            int eq = line.indexOf('=');
            String key = eq > 0 ? line.substring(0, eq).trim() : "";
            if (key.length() > 0 && key.charAt(0) != '#') {
                String value = line.substring(eq + 1);
                int start = 0;
                while (start < value.length() && value.charAt(start) == ' ') {
                    start++;
                }
                table.put(key, value.substring(start));
            }
        }
        return table;
    }

    /** Throws IOException when the resource is absent */
    public static InputStream openResource(String path) throws IOException {
        InputStream in = UiHelper.openResource(path);
        if (in == null) {
            throw new IOException("Resource not found: " + path);
        }
        return in;
    }

    /** Returns null, after a warning, when the image cannot be loaded */
    public static Image loadImage(String path) {
        return loadImageOrNull(path, true);
    }

    /** Returns null when the image cannot be loaded, with a warning if warn is set */
    public static Image loadImageOrNull(String path, boolean warn) {
        try {
            return Image.createImage(path);
        } catch (IOException e) {
            if (warn) {
                System.out.println("WARNING: Unable to load image " + path);
            }
            return null;
        }
    }

    /* text helpers */

    /** Splits at every separator, keeping empty parts: "a&&b" gives "a", "", "b" */
    public static String[] splitString(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1) {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));
        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    /** The '|' that divides a two-line message, or -1 */
    public static int findSplitPoint(String text) {
        return text.indexOf('|');
    }

    public static boolean isBlank(String text) {
        return text == null || text.trim().length() == 0;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /* threads and errors */

    /** The thread is not started */
    public static Thread newThread(Runnable target, String name) {
        return new Thread(target, name);
    }

    public static void sleep(long millis) {
        if (millis > 0) {
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
            }
        }
    }

    /** Notes the error and where it happened in the log */
    public static void handleError(Throwable error, Object context) {
        synchronized (log) {
            if (context != null) {
                log.append(context.getClass().getName()).append(": ");
            }
            log.append(error.toString()).append('\n');
        }
    }

    public static String getLog() {
        synchronized (log) {
            return log.toString();
        }
    }

    /* leaving the application */

    /**
     * Opens the purchase link named by the VENDING_MACHINE_BUY property. The MIDlet quits when the
     * platform must close it first, or when exit is set.
     */
    public static void requestPlatform(MainMidlet midlet, boolean exit) {
        boolean mustExit = false;
        String url = midlet.getAppProperty("VENDING_MACHINE_BUY");
        if (url != null) {
            try {
                mustExit = midlet.platformRequest(url);
            } catch (ConnectionNotFoundException e) {
                handleError(e, midlet);
            }
        }
        if (mustExit || exit) {
            quit(midlet, true);
        }
    }

    /**
     * Destroys the MIDlet and tells the platform. Without unconditional the MIDlet may refuse, and
     * then stays.
     */
    public static void quit(MainMidlet midlet, boolean unconditional) {
        try {
            midlet.destroyApp(unconditional);
        } catch (MIDletStateChangeException e) {
            return;
        }
        midlet.notifyDestroyed();
    }
}
