/*
 * Dialog screen that wraps a CollapsibleItem form, built either from an existing form or from a
 * title, text and optional images. onStart installs the soft-key commands. When
 * AppConfig.extraSoftKeyButtons is set, it also mirrors the current left and right soft commands
 * as on-screen TextButtons, whose presses come back through onResult. Key and command handling
 * lead to goBack, the alt screen, the extra command or application exit, according to actionMode.
 * onStop removes from the shared GameScreen the commands that onStart can add.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MessageDialog extends BaseScreen implements ResultListener4 {
    private BaseScreen backScreen;
    private BaseScreen altScreen;
    /**
     * When true, the dismiss key uses AppUtil.secondaryCommand instead of backCommand, and going
     * back also exits the application.
     */
    protected boolean okMode;
    /**
     * A modal dialog ignores the LEFT shortcut for going back.
     */
    private boolean modal;
    private Command extraCommand;
    private Command cancelCommand;
    /**
     * Only a primary extra command is added as a soft key in onStart; a non-primary one can still
     * be reached through FIRE in ACTION_EXTRA mode.
     */
    private boolean extraCommandPrimary;

    private boolean softKeysEnabled = true;
    /**
     * FIRE performs this action unless an on-screen button has focus; the default is going back.
     */
    private int actionMode = ACTION_BACK;
    private static final int ACTION_BACK = 0;
    private static final int ACTION_EXTRA = 1;
    private static final int ACTION_EXIT = 2;
    private static final int ACTION_ALT = 3;
    private CollapsibleItem form;
    private TextButton firstButton;
    private TextButton secondButton;
    /**
     * Set only by the text-based constructor when extra soft-key buttons are configured, so
     * dialogs built from an existing form never show buttons.
     */
    private boolean buttonsEnabled = false;
    private Command firstCommand;
    private Command secondCommand;
    private WidgetContainer buttonRow;

    public MessageDialog(BaseScreen backScreen, CollapsibleItem form, boolean modal) {
        this(backScreen, form);
        this.modal = modal;
    }

    //create dialog from existing form
    public MessageDialog(BaseScreen backScreen, CollapsibleItem form) {
        super(backScreen);
        // The form is used as given, with no buttons or layout changes applied.
        this.form = form;
    }

    public MessageDialog(BaseScreen backScreen, String title, String text, int dialogType) {
        this(backScreen, title, text, null, dialogType);
    }

    //create dialog with images
    public MessageDialog(BaseScreen backScreen, String title, String text, Image icon[]) {
        // Image dialogs always use dialog type 2.
        this(backScreen, title, text, icon, 2);
    }

    private MessageDialog(BaseScreen backScreen, String title, String text, Image icon[], int dialogType) {
        // Empty text is replaced by "No Data" before switch expansion and layout.
        this(backScreen, UiHelper.newScreenWithImages(title, AppUtil.isEmpty(text) ? "No Data" : SwitchWords.expandSwitches(text, ScreenLayout.getInstance().labelWidth), icon, dialogType));
        if (AppConfig.extraSoftKeyButtons) {
            buttonsEnabled = true;
            firstButton = new TextButton(0, 0, "");
            secondButton = new TextButton(0, 0, "");
            // Adds two pixels of padding to the height of the button font.
            int szButtonH = TextButton.paddedHeight(UiSettings.buttonFont) + 2;
            // The form grows by one button row and moves up by half of it so it stays centred. For
            // example, a 20-pixel row adds 20 to the height and shifts the form up 10.
            form.setHeight(form.getHeight2() + szButtonH);
            form.setPosY(form.getPosY() - szButtonH / 2);
            form.showFooter(szButtonH);
            buttonRow = new WidgetContainer();
            buttonRow.setWidth(form.getWidth2());
            buttonRow.setHeight(szButtonH);
            buttonRow.setBackgroundOverride(form.getBackground());
            buttonRow.setTransparent(true);
            buttonRow.setRounded(true);
            buttonRow.addAligned(firstButton, Graphics.BOTTOM | Graphics.LEFT);
            buttonRow.addAligned(secondButton, Graphics.BOTTOM | Graphics.RIGHT);
            // Buttons are centred at one quarter and three quarters of the row, e.g. at x+50 and
            // x+150 for a 200-pixel row.
            firstButton.setPosX(buttonRow.getPosX() + buttonRow.getWidth2() / 4 - firstButton.getWidth2() / 2);
            secondButton.setPosX(buttonRow.getPosX() + 3 * buttonRow.getWidth2() / 4 - secondButton.getWidth2() / 2);
            form.addAligned(buttonRow, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }

    public MessageDialog(BaseScreen backScreen, String title, String text) {
        // Text-only dialogs use dialog type 1.
        this(backScreen, title, text, 1);
    }

    //set dialog to go back to after getting user input
    public final void setBackScreen(BaseScreen backScreen) {
        this.backScreen = backScreen;
    }

    public final void setAltScreen(BaseScreen altScreen, Command cancelCommand) {
        this.altScreen = altScreen;
        this.cancelCommand = cancelCommand;
    }

    public final void setOkMode(boolean okMode) {
        this.okMode = okMode;
    }

    public final void setCommandsHidden(boolean flag) {
        softKeysEnabled = !flag;
    }

    //change action to perform on fire
    public final void setActionMode(int mode) {
        // Takes one of the ACTION_ constants; any other value makes FIRE do nothing unless a
        // button is focused.
        this.actionMode = mode;
    }

    //add command as menu option
    public final void setExtraCommand(Command command, int actionMode, boolean primary) {
        // Also overwrites actionMode, so whichever of this and setActionMode runs last wins.
        extraCommand = command;
        extraCommandPrimary = primary;
        this.actionMode = actionMode;
    }

    public final void attachView() {
        ((GameScreen) display).pushScreen(form);
    }

    public final void detachView() {
        ((GameScreen) display).removeScreen(form);
    }

    public void onStart() {
        if (softKeysEnabled) {
            // okMode chooses which of the two dismiss commands is shown; setCommandsHidden
            // suppresses both.
            if (okMode) {
                ((GameScreen) display).addCommand(AppUtil.secondaryCommand);
            } else {
                ((GameScreen) display).addCommand(AppUtil.backCommand);
            }
        }
        // Only one of these three is added: a primary extra command wins over the exit command,
        // and the exit command wins over the cancel command.
        if (extraCommand != null && extraCommandPrimary) {
            ((GameScreen) display).addCommand(extraCommand);
        } else if (AppConfig.useBlankCommand) {
            ((GameScreen) display).addCommand(AppUtil.exitCommand);
        } else if (cancelCommand != null) {
            ((GameScreen) display).addCommand(cancelCommand);
        }

        if (!buttonsEnabled) {
            return;
        }

        // The buttons copy the labels of whatever commands GameScreen holds in the left and right
        // slots after the commands above have been added.
        if (AppConfig.extraSoftKeyButtons) {
            firstCommand = GameScreen.instance.getLeftCommand();
            if (firstCommand != null) {
                String label = firstCommand.getLabel();
                firstButton.setLabel(label);
                firstButton.setVisible(true);
                form.addFocusable(firstButton);
                firstButton.setListener(this);
                firstButton.disable(false);
            }

            secondCommand = GameScreen.instance.getRightCommand();
            if (secondCommand != null) {
                String label = secondCommand.getLabel();
                secondButton.setLabel(label);
                secondButton.setVisible(true);
                form.addFocusable(secondButton);
                secondButton.setListener(this);
                secondButton.disable(false);
            }

            // A lone visible button gets alignment 2, and a pair gets 1 and 3. Focus goes to the
            // lone button, or to the second button of a pair, unless hasFocusedEntry reports a
            // scrollbar.
            if (!firstButton.isVisible() && !secondButton.isVisible()) {
                firstButton.setAlignment(1);
                secondButton.setAlignment(3);
            } else if (firstButton.isVisible() && !secondButton.isVisible()) {
                firstButton.setAlignment(2);
                if (!hasFocusedEntry()) {
                    form.setFocus(firstButton);
                }
            } else if (!firstButton.isVisible() && secondButton.isVisible()) {
                secondButton.setAlignment(2);
                if (!hasFocusedEntry()) {
                    form.setFocus(secondButton);
                }
            } else if (firstButton.isVisible() && secondButton.isVisible()) {
                firstButton.setAlignment(1);
                secondButton.setAlignment(3);
                if (!hasFocusedEntry()) {
                    form.setFocus(secondButton);
                }
            }
        }
    }

    /**
     * Returns true only when the form's first child is a ScrollPane showing a vertical or
     * horizontal bar; any exception is printed and treated as false.
     */
    private boolean hasFocusedEntry() {
        try {
            if (form.firstChild(0) instanceof ScrollPane) {
                ScrollPane scroller1 = (ScrollPane) form.firstChild(0);
                if (scroller1.hasVerticalBar() || scroller1.hasHorizontalBar()) {
                    return true;
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Removes the commands onStart can add, except that the extra command is left in place when it
     * is AppUtil.menuCommand and AppConfig.mapOkKey is set.
     */
    public void onStop() {
        //remove commands
        if (extraCommand != null && (!AppConfig.mapOkKey || extraCommand != AppUtil.menuCommand)) {
            ((GameScreen) display).removeCommand(extraCommand);
        }
        if (AppConfig.useBlankCommand) {
            ((GameScreen) display).removeCommand(AppUtil.exitCommand);
        }
        if (cancelCommand != null) {
            ((GameScreen) display).removeCommand(cancelCommand);
        }
        if (softKeysEnabled) {
            if (okMode) {
                ((GameScreen) display).removeCommand(AppUtil.secondaryCommand);
            } else {
                ((GameScreen) display).removeCommand(AppUtil.backCommand);
            }
        }
    }

    public boolean handleKey(int keyCode, boolean released) {
        switch (GameScreen.instance.getGameAction(keyCode)) {
            case Canvas.LEFT:
                // LEFT goes back only for non-modal dialogs on devices with left/right shortcuts
                // and without text paging.
                if (!modal && UiSettings.hasRightLeftShortcuts && !UiSettings.textPaging) {
                    goBack();
                    return true;
                }
                break;
            case Canvas.FIRE:
                // Returning false lets a focused on-screen button handle FIRE itself.
                if (form.getFocused() instanceof TextButton) {
                    return false;
                }
                switch (actionMode) {
                    case ACTION_BACK:
                        goBack();
                        return true;
                    case ACTION_ALT:
                        display.pushState(altScreen);
                        return true;
                    case ACTION_EXTRA:
                        // Without an extra command, FIRE in this mode falls through and is
                        // reported as unhandled.
                        if (extraCommand != null) {
                            handleCommand(extraCommand, null);
                            return true;
                        }
                        break;
                    case ACTION_EXIT:
                        app.exit();
                        return true;
                }
                break;
        }
        return false;
    }

    private void goBack() {
        // app.exit() is called first, but execution continues into the navigation below.
        if (okMode) {
            app.exit();
        }
        // With no back screen set this dialog is popped; otherwise the back screen replaces it.
        if (backScreen == null) {
            display.popState(this);
        } else {
            display.replaceState(backScreen);
        }
    }

    public boolean handleCommand(Command command, Widget dlg) {
        // With AppConfig.mapOkKey set, the menu command is turned into a FIRE press so it follows
        // actionMode.
        if (AppConfig.mapOkKey && command == AppUtil.menuCommand) {
            this.handleKey(GameScreen.instance.getKeyCode(Canvas.FIRE), false);
            return true;
        } else if (AppUtil.isDismissCommand(command)) {
            goBack();
            return true;
        } else if (command == cancelCommand) {
            // The cancel command opens the alt screen given to setAltScreen.
            display.pushState(altScreen);
            return true;
        }
        // Any other command is passed to the parent screen.
        return parent.handleCommand(command, dlg);
    }

    /**
     * Button presses are forwarded as the soft-key commands captured in onStart, so each button
     * behaves like its soft key.
     */
    public final void onResult(TextButton src) {
        if (AppConfig.extraSoftKeyButtons) {
            if (src == firstButton) {
                GameScreen.instance.commandAction(firstCommand, display);
            } else if (src == secondButton) {
                GameScreen.instance.commandAction(secondCommand, display);
            }
        }
    }
}
