package unnamed;

import java.util.Stack;
import java.util.Timer;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Canvas wrapper that handles command buttons, pointer events,
  * and other recurring tasks. */
public class GameScreen extends Canvas implements CommandListener {
    
    /**
     * Points to the most recently constructed screen; the constructor assigns it, along with
     * Widget.display.
     */
    public static GameScreen instance = null;
    
    public static Display display;
    
    /**
     * Six message slots; only slot 1 is written, by showMessage.
     */
    private static String[] messages = { null, null, null, null, null, null };
    private static int messageIndex;
    private static int[] messageFlags;
    
    static {
        String[] messageTags = { "UI", "Con", "Midl", "loop", "Wait", "IO" };
        messageIndex = 0;
        messageFlags = new int[] { -1, -1, -1, -1, -1, -1 };
        int[] messageColors = { 0x33FF33, 0x3333FF, 0xFF3333, 0xFFFF33,
                                0xFF33FF, 0x33FFFF };
    }
    
    public boolean enabled = false;
    
    protected MainMidlet host;
    
    private final Stack stack = new Stack();
    private boolean repaintNeeded;
    
    private boolean hasBackground = true;
    private Image background;
    
    private Command leftCommand;
    private Command rightCommand;
    
    private int leftX, leftY, leftWidth, leftHeight;
    private int rightX, rightY, rightWidth, rightHeight;
    
    private boolean zonePressed;
    private boolean leftPressed;
    private boolean rightPressed;
    
    private Vector paintQueue = new Vector();
    
    private Image backBuffer;
    
    public boolean wideScreen = false;
    
    public ColorScheme theme;
    
    /** Handles key repeat events from phones that don't
      * support them in firmware. */
    private KeyRepeater keyHandler;
    
    private HighlightTimer repainter;
    
    private boolean pointerReady = true;
    
    public Timer timer;

    public GameScreen(MainMidlet midlet) {
        this(midlet, UiSettings.colorScheme);
    }
    
    private GameScreen(MainMidlet midlet, ColorScheme colors) {
        
        host = midlet;
        timer = host.getTimer();
        // Wide-screen layout is chosen only when size changes are handled and the width exceeds
        // the usable height.
        if (UiSettings.handleSizeChanged && getWidth() > this.getUsableHeight()) {
            wideScreen = true;
        }

        theme = colors;
        repaintNeeded = true;
        
        // Parsed as (known setting with no hardware repeat) || (platform reports no repeat
        // events). In every other case keyHandler stays null, so each use of it is null-checked.
        if (UiSettings.hardwareKeyRepeatSet && !UiSettings.hasHardwareKeyRepeat || !this.hasRepeatEvents()) {
            // create the key handling object only if the phone doesn't support key repeat
            keyHandler = new KeyRepeater();
        }
        
        // keyHandler may be null here.
        repainter = new HighlightTimer(keyHandler);
        
        instance = this;
        Widget.display = this;
        setFullScreenMode(UiSettings.fullscreen);
        // When commands are drawn on the canvas, no native listener is set; soft keys are
        // translated in keyPressed instead.
        if (!UiSettings.drawCommands) {
            setCommandListener(this);
        }
        
        // Sized from getWidth()/getHeight(), so forced dimensions apply to the buffer too.
        createBackBuffer();
        
        // initialize button area rectangles to -1
        rightHeight = leftHeight = rightWidth = leftWidth = rightY = leftY = rightX = leftX =  -1;
    }
    
    public final void loadBackground() {
        // The splash may be missing; a null image disables background painting.
        background = host.getSplashImage(wideScreen);
        hasBackground = (background != null);
    }
    
    /** Change the color scheme for this screen. Theme should not be null. */
    public final void setTheme(ColorScheme colors) {
        // paint() dereferences theme without a check, so null is rejected here.
        if (colors == null) {
            throw new IllegalArgumentException("Theme cannot be null.");
        }
        theme = colors;
    }
    
    /** Get the total available screen space, less 'bottomExclude' pixels. */
    public final int getUsableHeight() {
        // Example: height 320 with bottomExclude 20 gives 300. A nonzero canvasHeight of 280
        // returns 280, ignoring bottomExclude.
        int h = getHeight();
        h -= UiSettings.bottomExclude;
        // configured canvas height overrides calculation
        if (UiSettings.canvasHeight != 0) {
            h = UiSettings.canvasHeight;
        }
        return h;
    }
    
    /** Get the screen height less 'bottomExclude' pixels, using the physical
      * height when popups are centered. */
    public final int getScreenHeight() {

        // With centering on, this is the physical height minus bottomExclude, bypassing
        // forceHeight and canvasHeight.
        if (AppConfig.activePopupCentering) {
            return ((AppConfig.activePopupCentering ? super
                 .getHeight() : getHeight()) - UiSettings.bottomExclude);
        }

        return getUsableHeight();
    }
    
    /** Get the height of a commmand button bar. */
    public static int getSoftKeyHeight() {
        // Zero when the platform draws commands natively.
        return (UiSettings.drawCommands ? UiSettings.commandFont.getHeight() : 0);
    }
    
    /** Initialize back buffers for double buffered drawing. */
    public final void createBackBuffer() {
        // backBuffer stays null unless hasBackBuffer is set; paint() reads the same flag before
        // using it.
        if (UiSettings.hasBackBuffer) {
            backBuffer = Image.createImage(getWidth(), getHeight());
        }
    }
    
    
    /** Universal drawRect method that makes all platforms behave
      * like most desktop Java implementations.
      */
    
    public static void drawRect(Graphics g, int left, int top, int w, int h) {
        // MIDP drawRect covers w+1 by h+1 pixels. Subtracting 1 makes w=10 span columns left
        // through left+9.
        g.drawRect(left, top, w - 1, h - 1);
    }
    
    
    /***************************************************************
     * Screen stack manipulation.
     ***************************************************************/
    
    public final WidgetContainer getCurrentScreen() {
        // Null when no screen is pushed.
        if (stack.isEmpty()) return null;
        return (WidgetContainer)stack.peek();
    }
    
    public final void pushScreen(WidgetContainer screen) {
        // The stack lock also guards repaintNeeded and painting, so pushes never interleave with a
        // paint pass.
        synchronized (stack) {
            
            // notify the current screen that it is losing focus
            if (!stack.isEmpty()) {
                ((WidgetContainer)stack.peek()).loseFocus();
            }
            // The old top loses focus before the new screen is pushed, so only the top screen ever
            // holds focus.
            stack.push(screen);
            screen.gainFocus();
            // A full refresh, because nothing of the new screen has been painted yet.
            screen.refresh();
        }
    }
    
    public final void removeScreen(WidgetContainer screen) {
        synchronized (stack) {
            // expect to find the specified screen on top of the stack
            if (stack.peek() != screen) {
                throw new IllegalStateException("expected " + screen
                    + " at the top of the stack, but found "
                    + stack.peek());
            }
            popScreen();
        }
    }
    
    
    /** Move the screen off the top of the stack. */
    private WidgetContainer popScreen() {
        synchronized (stack) {
            
            // first, notify the current screen that it is losing focus
            WidgetContainer screen = (WidgetContainer)stack.pop();
            screen.loseFocus();
            if (!stack.isEmpty()) {
                ((WidgetContainer)stack.peek()).gainFocus();
            }
            // The uncovered screen must be redrawn.
            requestRepaint();
            return screen;
        }
    }
    
    /** Stops painting the background image and releases it. */
    public final void clearBackground() {
        // flag the UIScreen to stop doing background painting
        hasBackground = false;
        // release background image to free memory
        background = null;
    }
    
    public final void requestRepaint() {
        synchronized (stack) {
            // paint() clears this flag inside the same lock. A request from another thread during
            // painting waits and lands afterwards, so it is not lost.
            repaintNeeded = true;
        }
    }
    
    public final boolean isRepaintNeeded() {
        synchronized (stack) {
            return repaintNeeded;
        }
    }
    
    /** Notify all screens that the canvas is shown and mark for repaint. */
    public void showNotify() {
        synchronized (stack) {
            // Every stacked screen is notified, not just the top one.
            for (int i = 0, n = stack.size(); i < n; i++) {
                Widget c = (Widget)stack.elementAt(i);
                c.onShow();
            }
            requestRepaint();
        }
    }
    
    public void hideNotify() {
        synchronized (stack) {
            for (int i = 0, n = stack.size(); i < n; i++) {
                Widget c = (Widget)stack.elementAt(i);
                c.onHide();
            }
        }
    }
    
    
    /***************************************************************
     * Command handling methods.
     ***************************************************************/


    
    public void addCommand(Command cmd) {

        // when exit commands are not shown, discard the primary command
        if (!AppConfig.showExit) {
            // With exit hidden, primary commands are neither registered nor mapped to a soft key.
            if (AppUtil.isPrimaryCommand(cmd)) {
                return;
            }
        }
        // Commands go either to the native menu or to the drawn soft keys, never both.
        if (!UiSettings.drawCommands) {
            super.addCommand(cmd);
        }
        // One command per side: a later command of the same type replaces the earlier one. Other
        // types are never drawn.
        if (cmd.getCommandType() == UiSettings.leftCommandType) {
            leftCommand = cmd;
        } else if (cmd.getCommandType() == UiSettings.rightCommandType) {
            rightCommand = cmd;
        }
        requestRepaint();
    }
    
    public void removeCommand(Command cmd) {
        if (!UiSettings.drawCommands) {
            super.removeCommand(cmd);
        }
        // Matched by identity; a command that was replaced is not cleared here.
        if (leftCommand == cmd) {
            leftCommand = null;
        } else if (rightCommand == cmd) {
            rightCommand = null;
        }
        requestRepaint();
    }
    
    public void keyPressed(int key) {
        
        // ignore configured key codes
        for (int i = 0; i <= UiSettings.ignoreKeyCodes.length -1; i++) {
            if (key == UiSettings.ignoreKeyCodes[i]) {
                return;
            }
        }
        
        // translate key codes into commands
        if (UiSettings.drawCommands) {
            // Soft-key codes become commands only in drawn-command mode and only while that side
            // has a command. Otherwise they fall through as ordinary keys.
            if (key == UiSettings.leftSoftKeyCode && leftCommand != null) {
                commandAction(leftCommand, this);
                
                return; // don't keep processing this event
                
            } else if (key == UiSettings.rightSoftKeyCode && rightCommand != null) {
                commandAction(rightCommand, this);
                return; // don't keep processing this event
            }
        }
        
        // set KeyMap func mode flag for the func key
        if (key == UiSettings.funcKeyCode) {
            KeyMap.setFuncMode(true);
        } else {
            KeyMap.setFuncMode(false);
        }
        
        // set KeyMap.upperCase flag
        if (key == UiSettings.shiftKeyCode) {
            KeyMap.setUpperCase(true);
        } else {
            KeyMap.setUpperCase(false);
        }
        
        // unless the current screen is focusing on a TextInput,
        // translate the back key event into a "back" command
        if (key == UiSettings.backKeyCode) {
            // If a TextInput has focus, the back key reaches the screen as an ordinary key instead
            // of a back command.
            WidgetContainer screen = peekScreen();
            if (screen != null) {
                if (!(screen.getFocused() instanceof TextInput)) {
                    commandAction(AppUtil.backCommand, this);
                    return; // don't keep processing this event
                }
            }
        }
        
        
        dispatchKey(key, false);
        
        int ga = getGameAction(key);
        
        // without hardware key repeat, start the UI framework's own
        // key repeat facility; the fire and back keys are excluded
        if (ga != Canvas.FIRE && !UiSettings.hasHardwareKeyRepeat && key != UiSettings.backKeyCode) {
            if (keyHandler != null) {
                keyHandler.start2(key);
            }
        }
    }

    public void keyReleased(int key) {
        int ga = getGameAction(key);
        // if the phone reported a hardware key repeat,
        // there is no need to call into the KeyRepeater object.
        
        if (ga != Canvas.FIRE && !UiSettings.hasHardwareKeyRepeat) {
            if (keyHandler != null) {
                keyHandler.stop(key);
            }
        }
    }
    
    public void keyRepeated(int key) {
        
        // only support firmware key repeat for this method
        if (UiSettings.hasHardwareKeyRepeat) {
            int ga = getGameAction(key);
            if (ga != Canvas.FIRE) {
                dispatchKey(key, true);
            }
        }
    }
    
    /**
     * Checks run in order. A configured fire code wins, a space code yields 0, raw codes equal to
     * a direction constant pass through unchanged, and only fire or the four directions are ever
     * returned (others become 0).
     */
    public int getGameAction(int key) {
        // mask the fire key, if configured
        if (key == UiSettings.fireKeyCode) {
            return Canvas.FIRE;
        }
        // mask the space key, if configured
        if (key == UiSettings.spaceKeyCode) {
            return 0;
        }
        // key codes that already equal a direction game action pass through
        if (key == Canvas.LEFT || key == Canvas.RIGHT ||
            key == Canvas.UP || key == Canvas.DOWN) {
            return key;
        }
        
        int ga;
        try {
            // MIDP throws IllegalArgumentException for codes that are not valid key codes; these
            // map to 0.
            ga = super.getGameAction(key);
        } catch (IllegalArgumentException e) {
            ga = 0;
        }
        
        // only allow game action codes that have simple translations
        if (ga != Canvas.FIRE && ga != Canvas.UP && ga != Canvas.RIGHT &&
            ga != Canvas.DOWN && ga != Canvas.LEFT) {
            ga = 0;
        }
        return ga;
    }
    
    private WidgetContainer peekScreen() {
        if (!stack.isEmpty()) {
            return (WidgetContainer)stack.peek();
        }
        return null;
    }
    
    /** Send a key event to the topmost screen, or to the midlet if there is none. */
    protected void dispatchKey(int key, boolean isRepeat) {
        // isRepeat is not used. With no screen pushed, keys go to host.checkSecretCode.
        WidgetContainer screen = peekScreen();
        if (screen != null) {
            screen.onKey(key);
            return;
        }
        
        host.checkSecretCode(key);
    }
    
    public boolean hasPointerEvents() {
        // Pointer input requires both platform support and the hasPointerEvents setting.
        if (super.hasPointerEvents() && UiSettings.hasPointerEvents) {
            return true;
        }
        return false;
    }
    
    
    /***************************************************************
     * Touch event handling.
     ***************************************************************/
    
    
    /**
     * Overides Canvas.pointerDragged.
     */
    protected void pointerDragged(int x, int y) {
        // Drags are dropped while dragging is set. It is set below as a task is scheduled 100 ms
        // later, and only clearDragging resets it.
        if (dragging) {
            return;
        }
        
        if (UiSettings.altPointer) {
            if (!dragging) {
                if (isInputBlocked()) return;
                // Type 6 is handled by forwardDragged in dispatchPointer; the other branch uses 3
                // (onPointerDragged).
                dispatchPointer(x, y, 6);
                ScreenResetTask task = new ScreenResetTask(this);
                this.dragging = true;
                timer.schedule(task, 100);
            }
        } else {
            if (isInputBlocked()) return;
            dispatchPointer(x, y, 3);
            ScreenResetTask dismissTask = new ScreenResetTask(this);
            dragging = true;        
            timer.schedule(dismissTask, 100);
        }
    }
    
    protected void pointerPressed(int x, int y) {
        if (UiSettings.altPointer) {
        if (isInputBlocked()) return;
        
        // Edges are inclusive. The screen still receives the press below, even when it hits a
        // button.
        if (x >= leftX && x <= leftX + leftWidth &&
            y >= leftY && y <= leftY + leftHeight) {
            leftPressed = true;
        } else if (x >= rightX && x <= rightX + rightWidth &&
            y >= rightY && y <= rightY + rightHeight) {
            rightPressed = true;
        } else if (x >= 0 && x <= 0 &&
            y >= 0 && y <= 0) {
            // Matches only the single point (0,0).
            zonePressed = true;
        }
        // Alternate mode sends type 4 (onPointerInput); the other branch sends 1.
        dispatchPointer(x, y, 4);
        } else {
        if (isInputBlocked()) return;
        
        if (x >= leftX && x <= leftX + leftWidth &&
            y >= leftY && y <= leftY + leftHeight) {
            leftPressed = true;
        } else if (x >= rightX && x <= rightX + rightWidth &&
            y >= rightY && y <= rightY + rightHeight) {
            rightPressed = true;
        } else if (x >= 0 && x <= 0 &&
            y >= 0 && y <= 0) {
            zonePressed = true;
        }
        dispatchPointer(x, y, 1);
        }
    }
    
    protected void pointerReleased(int x, int y) {
        if (UiSettings.altPointer) {
        if (isInputBlocked()) return;
        
        // A command fires only when the press started in the same button, the release is inside
        // it, and the command still exists.
        if (leftCommand != null && leftPressed &&
            x >= leftX && x <= leftX + leftWidth &&
            y >= leftY && y <= leftY + leftHeight) {
            commandAction(leftCommand, this);
        } else if (rightCommand != null && rightPressed &&
            x >= rightX && x <= rightX + rightWidth &&
            y >= rightY && y <= rightY + rightHeight) {
            commandAction(rightCommand, this);
        }
        // Press state is reset on every release, wherever it lands.
        zonePressed = false;
        rightPressed = false;
        leftPressed = false;
        dispatchPointer(x, y, 5);
        } else {
        if (isInputBlocked()) return;
        
        if (leftCommand != null && leftPressed &&
            x >= leftX && x <= leftX + leftWidth &&
            y >= leftY && y <= leftY + leftHeight) {
            commandAction(leftCommand, this);
        } else if (rightCommand != null && rightPressed &&
            x >= rightX && x <= rightX + rightWidth &&
            y >= rightY && y <= rightY + rightHeight) {
            commandAction(rightCommand, this);
        }
        zonePressed = false;
        rightPressed = false;
        leftPressed = false;
        dispatchPointer(x, y, 2);
        }
    }
    
    /**
     * State for the pointer flood throttle in isInputBlocked.
     */
    private long pauseUntil;
    private long lastCheckTime;
    private long eventCount;
    
    private boolean dragging = false;
    
    /** Returns true when pointer input should be ignored; throttles
      * floods of pointer events.
      */
    private boolean isInputBlocked() {
        if (UiSettings.altPointer) {
            if (!pointerReady) return true;
        
        // Events are counted per window of more than 1000 ms. If a window holds more than
        // pointerEventThreshold events, input is blocked for the next 500 ms. Example: threshold
        // 20 with 30 events gives a half-second pause. Blocked events are not counted, and the
        // first event after start opens a window because lastCheckTime begins at 0.
        if (System.currentTimeMillis() < pauseUntil) {
            return true;
        }
        eventCount++;
        if (System.currentTimeMillis() - lastCheckTime > 1000) {
            lastCheckTime = System.currentTimeMillis();
            if (eventCount > UiSettings.pointerEventThreshold) {
                // pause input for half a second
                pauseUntil = lastCheckTime + 500;
            }
            eventCount = 0;
        }
        
    } else {
        if (System.currentTimeMillis() < pauseUntil) {
            return true;
        }
        eventCount++;
        if (System.currentTimeMillis() - lastCheckTime > 1000) {
            lastCheckTime = System.currentTimeMillis();
            if (eventCount > UiSettings.pointerEventThreshold) {
                // pause input for half a second
                pauseUntil = lastCheckTime + 500;
            }
            eventCount = 0;
        }
        
    }
    return false;
}

/** Send a pointer event to the topmost screen on the display stack. */
protected void dispatchPointer(int x, int y, int type) {
    // Only the top screen gets pointer events. The typed handlers run only while it is focused,
    // but dispatchLayoutOp always receives the raw type.
    WidgetContainer screen = peekScreen();
    if (screen != null) {
        if (screen.isFocused()) {
            switch (type) {
                case 1:
                    screen.onPointerPressed(x, y);
                    break;
                case 2:
                    screen.onPointerReleased(x, y);
                    break;
                case 3:
                    screen.onPointerDragged(x, y);
                    break;
                case 4:
                    screen.onPointerInput(x, y);
                    break;
                case 5:
                    screen.forwardReleased(x, y);
                    break;
                case 6:
                    screen.forwardDragged(x, y);
                    break;
                default:
                    break;
            }
        }
        screen.dispatchLayoutOp(x, y, type);
    }
}


public void paint(Graphics mainGraphics) {
    long startTime = System.currentTimeMillis();
    // paintQueue is emptied on every pass.
    paintQueue.removeAllElements();
    
    // if we really have a background image, we want
    // to paint it no matter what
    if (hasBackground && background != null) {
        mainGraphics.setColor(UiSettings.bgSplashColor);
        mainGraphics.fillRect(0, 0, getWidth(), getHeight());
        // center image in display
        int _x = 0 - (background.getWidth() -
            getWidth()) / 2;
        int _y = 0 - (background.getHeight() -
            getUsableHeight()) / 2;
        mainGraphics.drawImage(background, _x, _y,
            Graphics.TOP | Graphics.LEFT);
        return;
    }
    
    /* Use the back buffer graphics context if configured, otherwise,
     * use the main Graphics passed to our paint() method.
     */
    Graphics g = mainGraphics;
    if (UiSettings.hasBackBuffer) {
        g = backBuffer.getGraphics();
    }
    
    // step 1: paint screen elements
    
    if (UiSettings.refreshAlways) {
        // Forces a full erase and button repaint on every pass.
        requestRepaint();
    }
    
    
    try {
        
        // if screen requires repainting, erase background to avoid artifacts
        if (isRepaintNeeded() && UiSettings.eraseBackground) {
            g.setColor(theme.background);
            g.setClip(0, 0, getWidth(), getHeight());
            g.fillRect(0, 0, getWidth(), getHeight());
        }
        
        // set default foreground color for widgets
        g.setColor(theme.foreground);
        boolean paintParent = false;
        
        // Screens paint bottom to top under the stack lock. A requestRepaint issued from this
        // thread while painting is overwritten when the flag is cleared below.
        synchronized(stack) {
            int count = stack.size();
            for (int i = 0; i < count; i++) {
                Widget iScr = (WidgetContainer)stack.elementAt(i);
                Widget above;
                
                // a translucent modal screen above requires this one to refresh
                if (stack.size() > i + 1
                        && (above = (WidgetContainer)stack.elementAt(i + 1)).isModal()
                        && above.translucent) {
                    iScr.refresh();
                }
                // a screen painted below forces this one to refresh fully
                if (paintParent) {
                    iScr.refresh();
                    iScr.invalidate();
                }
                if (iScr.paint(g)) {
                    paintParent = true;
                }
            }
            
            // step 2: paint command buttons just once
            if (UiSettings.drawCommands) {
                // Buttons are drawn after the screens so they overlay them, and only on requested
                // repaints.
                if (isRepaintNeeded()) {
                    paintCommandButtons(g);
                }
            }
            repaintNeeded = false;
        }
        
        if (UiSettings.drawTopLine) {
            g.setColor(UiSettings.topLineColor);
            g.drawLine(0, 0, getWidth(), 0);
        }
        
        
    } catch (Exception e) {
        e.printStackTrace();
    }
    
    if (UiSettings.hasBackBuffer) {
        /*
         * Draw back buffer to the canvas.
         */
        mainGraphics.drawImage(backBuffer, 0, 0, Graphics.TOP|Graphics.LEFT);
    }
}

/** Paint command buttons and record their touch areas. */
private void paintCommandButtons(Graphics g) {
    // The bar height and the labels both come from commandFont.
    if (UiSettings.drawCommands && UiSettings.paintCommandBar) {
        g.setColor(theme.backgroundFooter);
        g.fillRect(0, getHeight() - getSoftKeyHeight(), getWidth(), getSoftKeyHeight());
    }
    if (UiSettings.drawCommands && leftCommand != null) {
        g.setColor(theme.commandText);
        UiSettings.commandFont.drawText(g, leftCommand.getLabel(), 5, getHeight(),
            Graphics.BOTTOM | Graphics.LEFT);
        // Each button's touch area is half the width and extends softKeyTouchHeight above the bar.
        // Example: 240x320, font height 16, margin 4 gives left (0,300,120,20) and right
        // (120,300,120,20).
        leftWidth = getWidth() / 2;
        leftHeight = getSoftKeyHeight() + UiSettings.softKeyTouchHeight;
        leftX = 0;
        leftY = getHeight() - leftHeight;
    }
    if (UiSettings.drawCommands && rightCommand != null) {
        g.setColor(theme.commandText);
        UiSettings.commandFont.stringWidth(rightCommand.getLabel());
        UiSettings.commandFont.drawText(g, rightCommand.getLabel(), getWidth() - 5, getHeight(),
            Graphics.BOTTOM | Graphics.RIGHT);
        rightWidth = getWidth() / 2;
        rightHeight = getSoftKeyHeight() + UiSettings.softKeyTouchHeight;
        rightX = getWidth() / 2;
        rightY = getHeight() - rightHeight;
    }
}


/***************************************************************
* Screen painting methods.
***************************************************************/
public final void showMessage(String m, int flags) {
    // flags is ignored; the message always goes to slot 1.
    messages[1] = m;
    messageFlags[1] = 0;
    repaint();
}

public final void repaintNow() {
    repaint();
}



/***************************************************************
* Command button methods.
***************************************************************/

public void commandAction(Command c, Displayable d) {
    // Soft keys, the back key and pointer buttons all route here.
    System.out.println("INside no imp commandAction.");
}

/** Triggers the highlight timer. */
public final void runTick() {
    repainter.trigger();
}


/**
 * Forced size overrides the platform size. The alternate width applies when the physical width
 * exceeds forceWidth and the height is below forceHeight. Example: force 240x320, alt width 320,
 * physical 320x240 gives 320.
 */
public int getWidth() {
    if (UiSettings.forceWidth > 0) {
        if (UiSettings.forceWidthAlt > 0 && super.getWidth() > UiSettings.forceWidth
            && super.getHeight() < UiSettings.forceHeight) {
            return UiSettings.forceWidthAlt;
        }
        return UiSettings.forceWidth;
    }
    return super.getWidth();
}
public int getHeight() {
    if (UiSettings.forceHeight > 0) {
        if (UiSettings.forceHeightAlt > 0 && super.getWidth() > UiSettings.forceWidth
            && super.getHeight() < UiSettings.forceHeight) {
            return UiSettings.forceHeightAlt;
        }
        return UiSettings.forceHeight;
    }
    return super.getHeight();
}

/** Get the physical screen width -- not any artificial bounds. */
public final int getScreenWidth() {
    // With centering on, this is the physical width, bypassing forceWidth.
    if (AppConfig.activePopupCentering) {
        return super.getWidth();
    }
    return getWidth();
}

public final Command getLeftCommand() {
    return leftCommand;
}

public final Command getRightCommand() {
    return rightCommand;
}

/** Clears the drag flag; used by the delayed reset tasks. */
static boolean clearDragging(GameScreen screen, boolean value) {
    // value is ignored; the flag is always cleared and false returned.
    screen.dragging = false;
    return false;
}

}
