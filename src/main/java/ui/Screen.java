/*
 * Draws a stack of layered containers on an MIDP canvas and routes input to the topmost layer.
 * Push, pop and paint share the object's monitor, so the stack cannot change while paint walks it
 * from bottom to top. Key events remap a configured fire key, send a configured back key to
 * commandAction, and arm a software repeat timer. Pointer events go to the top layer with a phase
 * code. A dirty flag decides whether paint first clears the screen to the theme fill color, and
 * AppConfig can force the reported width and height.
 */
package ui;

import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.BarImages;
import app.weather.SettingsStore;

public class Screen extends Canvas {

    /**
     * Bottom entry is painted first and the top entry gets all input; entries are cast to
     * Container for input and to Widget for painting, so each must be both.
     */
    private Stack stack = new Stack();

    /**
     * When true, the next paint fills the whole screen with the background before drawing layers;
     * paint clears it afterwards.
     */
    protected boolean needsRepaint = true;

    /**
     * Read once at construction, so the color getters below keep this theme even if the settings
     * change later.
     */
    private BarImages theme = SettingsStore.getInstance().theme;

    /**
     * Null when AppConfig.noSwKeyRepeat is set, which is why every use of input checks that flag
     * first.
     */
    private FeedbackTimer input;
    /**
     * Null when AppConfig.noHighlightTimer is set; getOverlay then returns null.
     */
    private RepaintThread overlay;

    static {
        String[] names = new String[] {null, null, null, null, null, null};
        String[] groups = new String[] {"UI", "Con", "Midl", "loop", "Wait", "IO"};
        int[] indices = new int[] {-1, -1, -1, -1, -1, -1};
        int[] adjust = new int[] {0x00ff00, 0xff, 0xff0000, 0xffff00, 0xff00ff, 0x00ffff};
    }

    /**
     * input is obtained before overlay because the overlay is built with it, and it receives null
     * when software key repeat is off.
     */
    public Screen() {
        if (!AppConfig.noSwKeyRepeat) {
            input = FeedbackTimer.getInstance(this);
        }
        if (!AppConfig.noHighlightTimer) {
            overlay = RepaintThread.getInstance(this, input);
        }
    }

    public final RepaintThread getOverlay() { return overlay; }

    /**
     * Uses the overridden getHeight, so a forced height applies; for example, a height of 320 with
     * bottomExclude 40 gives 280.
     */
    public final int getUsableHeight() { return getHeight() - AppConfig.bottomExclude; }

    public final Container peekWidget() {
        if (stack.isEmpty()) return null;
        return (Container)stack.peek();
    }

    public final int getDepth() {
        if (stack.isEmpty()) return 0;
        return stack.size();
    }

    /**
     * The new layer is invalidated before the next paint so it draws itself in full.
     */
    public final synchronized void push(Container c) {
        stack.push(c);
        c.invalidate();
    }

    /**
     * java.util.Stack.pop throws EmptyStackException on an empty stack; the removed layer gets
     * onAttach called on it.
     */
    public final synchronized void pop() {
        ((Container)stack.pop()).onAttach();
    }

    /**
     * Only marks the screen dirty, so the area left by the removed layer is cleared on the next
     * paint; it does not schedule a repaint.
     */
    public final void popAndRedraw() {
        pop();
        markDirty();
    }

    /**
     * Java monitors are reentrant, so the synchronized pop called inside this loop does not block.
     */
    public final synchronized void clearStack() {
        while (!stack.empty()) popAndRedraw();
    }

    public final BarImages getTheme() { return theme; }

    public final void markDirty() { needsRepaint = true; }

    /**
     * Unlike requestRepaint, this forces a full background fill before the layers are redrawn.
     */
    public final void invalidate() { markDirty(); repaint(); }

    public final int getBackgroundColor() { return theme.fillColor; }
    public final int getForegroundColor() { return theme.shadowColor; }
    public final int getHighlightColor() { return theme.borderColor; }

    public final synchronized boolean containsItem(Widget w) { return stack.contains(w); }

    public void commandAction(Command c, Displayable d) {}

    /**
     * The platform calls this when the canvas becomes visible; every layer is refreshed from
     * bottom to top before one full repaint.
     */
    public synchronized void showNotify() {
        markDirty();
        int n = stack.size();
        for (int i = 0; i < n; i++) ((Widget)stack.elementAt(i)).refresh();
        repaint();
    }

    public synchronized void hideNotify() {
        int n = stack.size();
        for (int i = 0; i < n; i++) ((Widget)stack.elementAt(i)).onAttach();
    }

    /**
     * The configured fire key becomes the platform FIRE code, so widgets see one code for fire.
     * The back key skips the stack entirely. FIRE returns before the repeat timer is armed, so it
     * never auto-repeats.
     */
    public void keyPressed(int key) {
        int mapped = key;
        if (key == AppConfig.fireKeyCode) mapped = getKeyCode(Canvas.FIRE);
        if (key == AppConfig.backKeyCode) { commandAction(UiHelper.backCommand, this); return; }
        if (!stack.empty()) ((Container)stack.peek()).handleKey(mapped, false);
        int action = getGameAction(mapped);
        if (action == Canvas.FIRE) return;
        if (!AppConfig.noSwKeyRepeat) input.arm(mapped);
    }

    /**
     * onPress runs only on an active top layer, but dispatchPointer always runs, with phase 1 for
     * press, 2 for release and 3 for drag.
     */
    protected void pointerPressed(int x, int y) {
        if (!stack.empty()) {
            Container c = (Container)stack.peek();
            if (c.isActive()) c.onPress(x, y);
            c.dispatchPointer(x, y, 1);
        }
    }

    protected void pointerReleased(int x, int y) {
        if (!stack.empty()) {
            Container c = (Container)stack.peek();
            if (c.isActive()) c.onRelease(x, y);
            c.dispatchPointer(x, y, 2);
        }
    }

    protected void pointerDragged(int x, int y) {
        if (!stack.empty()) {
            Container c = (Container)stack.peek();
            if (c.isActive()) c.onDrag(x, y);
            c.dispatchPointer(x, y, 3);
        }
    }

    /**
     * FIRE is skipped because keyPressed never arms it; any other key stops the software repeat
     * only if it is the key that was armed.
     */
    public void keyReleased(int key) {
        int mapped = key;
        if (key == AppConfig.fireKeyCode) mapped = getKeyCode(Canvas.FIRE);
        int action = getGameAction(mapped);
        if (action == Canvas.FIRE) return;
        if (!AppConfig.noSwKeyRepeat) input.disarmIf(mapped);
    }

    /**
     * Device repeats reach the top layer like fresh presses but never arm the timer; FIRE repeats
     * are dropped.
     */
    public void keyRepeated(int key) {
        if (AppConfig.ignoreDeviceKeyRepeat) return;
        int mapped = key;
        if (key == AppConfig.fireKeyCode) mapped = getKeyCode(Canvas.FIRE);
        int action = getGameAction(mapped);
        if (action == Canvas.FIRE) return;
        if (!stack.empty()) ((Container)stack.peek()).handleKey(mapped, false);
    }

    public final void refreshInput() { if (!AppConfig.noSwKeyRepeat) input.disarm(); }

    /**
     * Sends a key to the top layer without fire remapping or repeat arming.
     */
    public final void sendKey(int key) { if (!stack.empty()) ((Container)stack.peek()).handleKey(key, false); }

    /**
     * With refreshAlways set, every frame clears the background. The clip is reset to the full
     * screen before the fill. Exceptions are printed and swallowed; if one occurs before
     * needsRepaint is cleared, the next paint clears the background again.
     */
    public void paint(Graphics g) {
        if (AppConfig.refreshAlways) markDirty();
        try {
            if (needsRepaint) {
                g.setColor(theme.fillColor);
                g.setClip(0, 0, getWidth(), getHeight());
                g.fillRect(0, 0, getWidth(), getHeight());
            }
            g.setColor(theme.shadowColor);
            // Holding the lock keeps push and pop from changing the stack mid-loop; only visible
            // layers are drawn.
            synchronized (this) {
                int n = stack.size();
                for (int i = 0; i < n; i++) {
                    Widget w = (Widget)stack.elementAt(i);
                    if (w.isVisible()) w.paint(g);
                }
            }
            needsRepaint = false;
            if (AppConfig.drawTopLine) {
                // Color 0 is black in RGB; the line is drawn over all layers.
                g.setColor(0);
                g.drawLine(0, 0, getWidth(), 0);
            }
        } catch (Exception ex) { ex.printStackTrace(); }
    }

    public final void requestRepaint() { repaint(); }

    /**
     * In landscape (device width greater than height), the alternate value wins when it is set.
     * For example, with forceWidth 240 and forceWidthAlt 320, a 320x240 device reports 320 and a
     * 240x320 device reports 240.
     */
    public int getWidth() {
        if (AppConfig.forceWidth > 0) {
            if (AppConfig.forceWidthAlt > 0 && super.getWidth() > super.getHeight()) return AppConfig.forceWidthAlt;
            return AppConfig.forceWidth;
        } else {
            return super.getWidth();
        }
    }

    /**
     * Same rule as getWidth: forceHeightAlt applies only in landscape and only when positive.
     */
    public int getHeight() {
        if (AppConfig.forceHeight > 0) {
            if (AppConfig.forceHeightAlt > 0 && super.getWidth() > super.getHeight()) return AppConfig.forceHeightAlt;
            return AppConfig.forceHeight;
        } else {
            return super.getHeight();
        }
    }
}
