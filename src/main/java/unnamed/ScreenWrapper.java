/*
 * Wraps a ProgressScreen as its own screen: attachView pushes the content onto the GameScreen and
 * detachView stops its timer and removes it. onStart adds the primary command, an optional
 * secondary one, and adjusts the menu and exit commands by configuration; onStop undoes each of
 * these. While not nested, a non-repeated back key or the primary or a dismiss command calls
 * cancel on the listener; when nested, keys and commands are handed to the parent screen instead.
 */
package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Shows a progress screen and notifies a listener when the user
 * dismisses it.
 */
public final class ScreenWrapper extends BaseScreen {

    /**
     * Listener to notify when cancelled.
     */
    private NetRequest listener;

    /**
     * The progress screen.
     */
    private ProgressScreen content;

    /**
     * Command displayed while the screen is shown.
     */
    private Command primaryCommand = AppUtil.cancelCommand;

    public final void setSecondaryCommand(Command secondaryCommand) {
        this.secondaryCommand = secondaryCommand;
    }

    private Command secondaryCommand;

    public final void markNested(boolean nested) {
        this.nested = nested;
    }

    private boolean nested = false;


    /**
     * Creates a wrapper with the given content to display to the user.
     * The listener is notified when the user selects the dismiss command
     * or presses the back key.
     */
    public ScreenWrapper(BaseScreen parent, NetRequest listener, ProgressScreen content) {
        super(parent);
        this.listener = listener;
        this.content = content;

        // Content starts active; setContentActive can change this later.
        this.content.active = true;
    }

    public ScreenWrapper(BaseScreen parent, ProgressScreen content) {
        this(parent, null, content);
    }

    public final ProgressScreen getContent() {
        return content;
    }

    public final void setPrimaryCommand(Command c) {
        this.primaryCommand = c;
    }

    public final void setListener(NetRequest listener) {
        this.listener = listener;
    }

    public final void attachView() {
        ((GameScreen) display).pushScreen(content);
        content.invalidate();
        // Some configurations repaint the whole screen right after the content is pushed.
        if (UiSettings.refreshAllWait) {
            GameScreen.instance.requestRepaint();
        }
    }

    public final void detachView() {
        // The timer is stopped before the content leaves the screen stack.
        content.stopTimer();
        ((GameScreen) display).removeScreen(content);
    }

    public final void onStart() {
        ((GameScreen) display).addCommand(primaryCommand);
        if (secondaryCommand != null) {
            ((GameScreen) display).addCommand(secondaryCommand);
        }

        // With this option the menu command is hidden while the wrapper is shown; onStop restores
        // it.
        if (AppConfig.mapOkKeyBB) {
            ((GameScreen) display).removeCommand(AppUtil.menuCommand);
        }
        if (AppConfig.useBlankCommand)
            ((GameScreen) display).addCommand(AppUtil.exitCommand);
    }

    public final void onStop() {
        if (secondaryCommand != null) {
            ((GameScreen) display).removeCommand(secondaryCommand);
        }
        if (AppConfig.useBlankCommand)
            ((GameScreen) display).removeCommand(AppUtil.exitCommand);

        if (AppConfig.mapOkKeyBB) {
            ((GameScreen) display).addCommand(AppUtil.menuCommand);
        }

        ((GameScreen) display).removeCommand(primaryCommand);
    }

    public final boolean handleKey(int key, boolean repeat) {
        // A nested wrapper does not react itself, so back keys and commands reach the screen
        // beneath.
        if (nested)
            return parent.handleKey(key, repeat);

        // Repeated key events are ignored so holding back cancels only once.
        if ((!repeat) && (key == UiSettings.backKeyCode)) {
            notifyListener();
            return true;
        }
        return false;
    }

    public final boolean handleCommand(Command cmd, Widget source) {
        if (nested)
            return parent.handleCommand(cmd, source);

        // Besides the configured primary command, any command that AppUtil treats as a dismiss
        // command also cancels.
        if ((cmd == primaryCommand) || AppUtil.isDismissCommand(cmd)) {
            notifyListener();
            return true;
        }
        return false;
    }

    public final void onSizeChanged(int width, int height) {
        content.refresh();
        display.repaint();
    }

    private void notifyListener() {
        // Without a listener, dismissing does nothing but consume the event.
        if (listener != null) {
            listener.cancel();
        }
    }

    public final void setContentActive(boolean active) {
        content.active = active;
    }
}
