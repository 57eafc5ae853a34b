package testsupport;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/**
 * MicroEmulator's default device without a window, set up in the test JVM the way
 * org.microemu.app.Headless does it: record stores in memory, MIDlet classes from the
 * test classpath, so a test can start a MIDlet through its own startApp and read its screen.
 */
public final class Emulator {

    /** What a test waits for. */
    public interface Condition {
        boolean holds();
    }

    private Emulator() {
    }

    /** Starts the MIDlet class on the headless default device. */
    public static void start(String midletClass) {
        System.setProperty("java.awt.headless", "true");
        Common emulator = new Common(context());
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system", midletClass)),
                DEVICE, J2SEDevice.class);
        emulator.initMIDlet(true);
    }

    private static final DeviceEntry DEVICE = new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml",
            true, false);

    private static Common started;

    /**
     * Starts the MIDlet class as a new run would: its classes in a MIDlet class loader of their own (so no static
     * state is left from an earlier start), a JAD with the given properties ("Name: value"), and fresh record
     * stores, or with keepStores the record stores of the previous start (a restart on the same phone).
     */
    public static void startFresh(String midletClass, boolean keepStores, String... jadLines) throws Exception {
        System.setProperty("java.awt.headless", "true");
        stop();
        java.io.File jad = java.io.File.createTempFile("test", ".jad");
        jad.deleteOnExit();
        StringBuilder text = new StringBuilder("MIDlet-Name: GalveMex\nMIDlet-Vendor: GalveMex\nMIDlet-Version: 5.0\n");
        for (String line : jadLines) {
            text.append(line).append('\n');
        }
        java.nio.file.Files.write(jad.toPath(), text.toString().getBytes("UTF-8"));
        String classes = new java.io.File(Emulator.class.getResource("/" + midletClass.replace('.', '/') + ".class").toURI())
                .getPath();
        classes = classes.substring(0, classes.length() - midletClass.length() - ".class".length());
        org.microemu.RecordStoreManager stores = keepStores && started != null ? started.getRecordStoreManager() : null;
        Common emulator = new Common(context());
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "relaxed",
                "--appclasspath", classes, midletClass, "--propertiesjad", jad.getPath())), DEVICE, J2SEDevice.class);
        if (stores != null) {
            emulator.setRecordStoreManager(stores);
        }
        started = emulator;
        emulator.initMIDlet(true);
    }

    /** Ends the running MIDlet, if any, as the application manager does. */
    public static void stop() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null) {
            try {
                access.destroyApp(true);
            } catch (Exception ignored) {
                // it ends anyway
            }
        }
    }

    /** Presses and releases a key on the current screen (device codes: -1..-4 arrows, -5 fire, '0'..'9', '#', '*'). */
    public static void key(int keyCode) throws InterruptedException {
        DisplayAccess display = MIDletBridge.getMIDletAccess().getDisplayAccess();
        display.keyPressed(keyCode);
        display.keyReleased(keyCode);
        Thread.sleep(150);
    }

    /** Presses the keys for each character of the text ('0'..'9', '#', '*'). */
    public static void type(String keys) throws InterruptedException {
        for (int i = 0; i < keys.length(); i++) {
            key(keys.charAt(i));
        }
    }

    /**
     * Waits until the list that has the keys on the current screen (the topmost widget's focused ui.ChoiceList) shows
     * the entry with this label, or with it behind one mark character ("!", "*", "^"), moves down to it and selects
     * it with fire.
     * @return false if no such entry shows within 20 s
     */
    public static boolean choose(final String entry) throws Exception {
        final Object[] found = new Object[2];
        if (!waitFor(new Condition() {
            public boolean holds() {
                try {
                    Object list = ((java.util.Vector<?>) field(current(), "stack")).lastElement();
                    while (list != null && !list.getClass().getName().equals("ui.ChoiceList")) {
                        list = field(list, "focused");
                    }
                    String[] items = list == null ? new String[0] : (String[]) field(list, "items");
                    for (int i = 0; i < items.length; i++) {
                        if (items[i].equals(entry) || items[i].matches("[!*^]\\Q" + entry + "\\E")) {
                            found[0] = list;
                            found[1] = i;
                            return true;
                        }
                    }
                    return false;
                } catch (Exception e) {
                    return false;
                }
            }
        }, 20000)) {
            return false;
        }
        for (int i = 0; i <= ((String[]) field(found[0], "items")).length
                && !found[1].equals(field(found[0], "selectedIndex")); i++) {
            key(-2);
        }
        key(-5);
        return true;
    }

    /** Chooses the command with this label among the current screen's commands (a soft key). */
    public static boolean command(String label) throws Exception {
        Displayable current = current();
        for (Object c : commandList(current)) {
            javax.microedition.lcdui.Command command = (javax.microedition.lcdui.Command) c;
            if (label.equals(command.getLabel())) {
                MIDletBridge.getMIDletAccess().getDisplayAccess().commandAction(command, current);
                Thread.sleep(150);
                return true;
            }
        }
        return false;
    }

    /** @return the labels of the current screen's commands (soft keys) */
    public static String commands() throws Exception {
        StringBuilder out = new StringBuilder();
        for (Object c : commandList(current())) {
            out.append(((javax.microedition.lcdui.Command) c).getLabel()).append('|');
        }
        return out.toString();
    }

    private static Object[] commandList(Displayable d) throws Exception {
        java.lang.reflect.Method m = Displayable.class.getDeclaredMethod("getCommands");
        m.setAccessible(true);
        return ((java.util.Vector<?>) m.invoke(d)).toArray();
    }

    /**
     * @return the text on the current screen: every string held by the widgets on its stack (a ui.Screen's
     * containers), topmost last, read by reflection so that it works whichever class loader holds the MIDlet.
     */
    public static String screenText() throws Exception {
        return stackText(false);
    }

    /**
     * @return like screenText, and also the strings held by the widgets inside a content screen (a phone.*
     * container such as AlertScreen), read through its ui.* superclasses' fields only
     */
    public static String contentText() throws Exception {
        return stackText(true);
    }

    private static String stackText(boolean content) throws Exception {
        Displayable current = current();
        java.lang.reflect.Field f = current.getClass().getSuperclass().getName().equals("ui.Screen")
                ? current.getClass().getSuperclass().getDeclaredField("stack") : current.getClass().getDeclaredField("stack");
        f.setAccessible(true);
        StringBuilder out = new StringBuilder();
        java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
        for (Object widget : ((java.util.Vector<?>) f.get(current)).toArray()) {
            collect(widget, out, seen, 0, content ? "(ui|app\\.ui|phone)\\..*" : "(ui|app\\.ui)\\..*");
        }
        return out.toString();
    }

    private static void collect(Object o, StringBuilder out, java.util.Set<Object> seen, int depth, String classes)
            throws Exception {
        if (o == null || depth > 8 || o instanceof Displayable || !seen.add(o)) {
            return;
        }
        if (o instanceof String || o instanceof StringBuffer) {
            out.append(o).append('|');
        } else if (o instanceof Object[]) {
            for (Object e : (Object[]) o) {
                collect(e, out, seen, depth + 1, classes);
            }
        } else if (o instanceof java.util.Vector) {
            for (Object e : ((java.util.Vector<?>) o).toArray()) {
                collect(e, out, seen, depth + 1, classes);
            }
        } else if (o.getClass().getName().matches(classes)) {
            for (Class<?> c = o.getClass(); c != null && c.getName().matches(classes); c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getName().startsWith("phone.") ? new java.lang.reflect.Field[0] : c.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                            && !f.getName().equals("parent") && !f.getName().equals("layer")) {
                        f.setAccessible(true);
                        collect(f.get(o), out, seen, depth + 1, classes);
                    }
                }
            }
        }
    }

    /** Polls until the text shows on the current screen or inside its content screen (spaces and line breaks aside). */
    public static boolean waitForContentText(String text, long timeoutMillis) throws InterruptedException {
        return waitForShown(Emulator::contentText, text, timeoutMillis);
    }

    private static boolean waitForShown(final java.util.concurrent.Callable<String> shown, final String text, long timeoutMillis)
            throws InterruptedException {
        return waitFor(new Condition() {
            public boolean holds() {
                try {
                    return shown.call().replaceAll("[|\\s]", "").contains(text.replaceAll("\\s", ""));
                } catch (Exception e) {
                    return false;
                }
            }
        }, timeoutMillis);
    }

    /** @return the record of a record store of the running MIDlet, or null */
    public static byte[] record(String store) throws Exception {
        javax.microedition.rms.RecordStore rs = MIDletBridge.getRecordStoreManager().openRecordStore(store, false);
        return rs.getNumRecords() == 0 ? null : rs.getRecord(1);
    }

    /** Polls until the text shows on the current screen (line breaks and spaces aside, as popups wrap their text). */
    public static boolean waitForText(String text, long timeoutMillis) throws InterruptedException {
        return waitForShown(Emulator::screenText, text, timeoutMillis);
    }

    /**
     * @return the text on the galveMex canvas (unnamed.GameScreen): every string held by the widget containers on
     * its stack, topmost last, and by the screen (unnamed.BaseScreen) on top of its state stack.
     */
    public static String canvasText() throws Exception {
        Displayable current = current();
        StringBuilder out = new StringBuilder();
        java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
        for (Class<?> c = current.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (String name : new String[] {"stack", "topState"}) {
                try {
                    java.lang.reflect.Field f = c.getDeclaredField(name);
                    f.setAccessible(true);
                    collectAll(f.get(current), out, seen, 0, false);
                } catch (NoSuchFieldException notHere) {
                    // the other class in the chain holds it
                }
            }
        }
        return out.toString();
    }

    /** Polls until the text shows on the galveMex canvas (spaces and line breaks aside). */
    public static boolean waitForCanvasText(String text, long timeoutMillis) throws InterruptedException {
        return waitForShown(Emulator::canvasText, text, timeoutMillis);
    }

    /** @return the simple class names of the widgets on the galveMex canvas (as canvasText walks them), e.g. a layout's items */
    public static String canvasWidgets() throws Exception {
        StringBuilder out = new StringBuilder();
        java.util.Set<Object> seen = java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>());
        collectWidgets(field(current(), "stack"), out, seen, 0);
        return out.toString();
    }

    private static void collectWidgets(Object o, StringBuilder out, java.util.Set<Object> seen, int depth) throws Exception {
        if (o == null || depth > 10 || o instanceof Displayable || !seen.add(o)) {
            return;
        }
        if (o instanceof Object[] || o instanceof java.util.Vector) {
            for (Object e : o instanceof Object[] ? (Object[]) o : ((java.util.Vector<?>) o).toArray()) {
                collectWidgets(e, out, seen, depth + 1);
            }
        } else if (o.getClass().getName().matches("(unnamed|galveMex)\\..*")) {
            out.append(o.getClass().getSimpleName()).append('|');
            for (Class<?> c = o.getClass(); c != null && c.getName().matches("(unnamed|galveMex)\\..*"); c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                            && !f.getName().equals("parent") && !f.getName().equals("app")) {
                        f.setAccessible(true);
                        collectWidgets(f.get(o), out, seen, depth + 1);
                    }
                }
            }
        }
    }

    /** For a state (stateText): to depth 5, no StringBuffer, and through the fields named app too. */
    private static void collectAll(Object o, StringBuilder out, java.util.Set<Object> seen, int depth, boolean state)
            throws Exception {
        if (o == null || depth > (state ? 5 : 10) || o instanceof Displayable || !seen.add(o)) {
            return;
        }
        if (o instanceof String || !state && o instanceof StringBuffer) {
            out.append(o).append('|');
        } else if (o instanceof Object[]) {
            for (Object e : (Object[]) o) {
                collectAll(e, out, seen, depth + 1, state);
            }
        } else if (o instanceof java.util.Vector) {
            for (Object e : ((java.util.Vector<?>) o).toArray()) {
                collectAll(e, out, seen, depth + 1, state);
            }
        } else if (o.getClass().getName().matches("(unnamed|galveMex)\\..*")) {
            for (Class<?> c = o.getClass(); c != null && c.getName().matches("(unnamed|galveMex)\\..*"); c = c.getSuperclass()) {
                for (java.lang.reflect.Field f : c.getDeclaredFields()) {
                    if (!java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getType().isPrimitive()
                            && !f.getName().equals("parent") && (state || !f.getName().equals("app"))) {
                        f.setAccessible(true);
                        collectAll(f.get(o), out, seen, depth + 1, state);
                    }
                }
            }
        }
    }

    private static EmulatorContext context() {
        return new EmulatorContext() {
            private final DisplayComponent displayComponent = new NoUiDisplayComponent();
            private final InputMethod inputMethod = new J2SEInputMethod();
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);
            private final FontManager fontManager = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            public InputStream getResourceAsStream(String name) {
                return MIDletBridge.getCurrentMIDlet().getClass().getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                platformRequests.add(url);
                return false;
            }
        };
    }

    /** The URLs the started MIDlets have passed to platformRequest, oldest first. */
    public static final List<String> platformRequests = new java.util.concurrent.CopyOnWriteArrayList<String>();

    /** @return the Displayable the running MIDlet has made current, or null */
    public static Displayable current() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        DisplayAccess display = access == null ? null : access.getDisplayAccess();
        return display == null ? null : display.getCurrent();
    }

    /** Polls until the condition holds or the time is up; a failure inside the condition counts as not yet. */
    public static boolean waitFor(Condition condition, long timeoutMillis) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            try {
                if (condition.holds()) {
                    return true;
                }
            } catch (RuntimeException notYet) {
                // the screen is still being built
            }
            Thread.sleep(100);
        }
        return false;
    }

    /** @return the galveMex MIDlet's top state (StateCanvas.popScreen) and its parents' class names, topmost first */
    public static String states() throws Exception {
        StringBuilder out = new StringBuilder();
        for (Object s = topState(); s != null; s = field(s, "parent")) {
            out.append(s.getClass().getName()).append('|');
        }
        return out.toString();
    }

    /** @return the strings held by the galveMex MIDlet's top state and its widgets (unnamed and galveMex classes) */
    public static String stateText() throws Exception {
        StringBuilder out = new StringBuilder();
        collectAll(topState(), out, java.util.Collections.newSetFromMap(new java.util.IdentityHashMap<Object, Boolean>()), 0, true);
        return out.toString();
    }

    /** Fields, not methods, are read: a reflective call into the MIDlet's class loader fails once the JDK inflates it. */
    private static Object topState() throws Exception {
        return field(Emulator.current(), "topState");
    }

    private static Object field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                java.lang.reflect.Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(o);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /** Waits until the galveMex MIDlet's top state is of the named class (simple name). */
    public static boolean waitForState(final String simpleName, long timeoutMillis) throws InterruptedException {
        return waitFor(new Condition() {
            public boolean holds() {
                try {
                    String top = states();
                    return top.substring(0, top.indexOf('|')).endsWith("." + simpleName);
                } catch (Exception e) {
                    return false;
                }
            }
        }, timeoutMillis);
    }
}
