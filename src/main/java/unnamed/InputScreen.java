/*
 * Shows a dialog with an optional hint, a labelled text field and a done button, and passes the
 * typed text to its listener when confirmed. Empty text keeps the screen open, puts focus on the
 * field and pushes a message dialog instead. A size change rebuilds the screen with the same text
 * and focus. Field events refresh the second command or open a character picker.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

public final class InputScreen extends BaseScreen implements SelectionListener2, ResultListener4
{
    /**
     * Widgets stack downward: hint labels from the top, then the prompt and field on one row at
     * firstPromptY, then the button one spacing below the field.
     */
    protected InputScreen (BaseScreen parent, ResultListener3 listener)
    {
        super (parent);
        this.listener = listener;

        int firstPromptY = 0;
        Widget firstHintLabel = new WrappedText ("");
        WrappedText secondHintLabel = new WrappedText ("");

        if (UiSettings.textFieldIntro) {
            final int splitPos = AppUtil.findSplitPoint (Labels.textfieldMessage);
            // A split point of -1 gives one hint label; otherwise the character at the split point
            // is dropped, so "ab cd" split at 2 gives "ab" and "cd", the second placed under the
            // first.
            if (splitPos == -1) {
                firstHintLabel = new WrappedText (Labels.textfieldMessage,
                                                  UiSettings.smallFont);
                firstPromptY = firstHintLabel.getBottom();
            } else {
                firstHintLabel = new WrappedText (Labels.textfieldMessage.substring (0,
                                                      splitPos), UiSettings.smallFont);
                secondHintLabel = new WrappedText (Labels.textfieldMessage.substring (splitPos + 1),
                                                   0, firstHintLabel.getBottom(), UiSettings.smallFont);
                firstPromptY = secondHintLabel.getBottom();
            }
            firstPromptY += UiSettings.verticalWidgetSpacing;
        }

        final WrappedText prompt = new WrappedText (AppStrings.inputLabel + ":", 0,
                firstPromptY, UiSettings.smallFont);

        // The field starts one spacing right of the prompt; its width is the dialog's maximum less
        // the prompt width and four spacings, so 176, 40 and 2 give 128.
        input = new TextInput (30, UiSettings.smallFont, 5,
                               prompt.getRight() + UiSettings.horizontalWidgetSpacing, firstPromptY);
        input.setWidth (CollapsibleItem.maxWidth() - prompt.getWidth2() -
                        UiSettings.horizontalWidgetSpacing * 4);
        input.allowSpaces = true;
        input.setAllowedChars ("-.");
        input.setListener (this);

        okButton = new TextButton (0, input.getBottom() + UiSettings.verticalWidgetSpacing,
                                   Labels.done);
        okButton.setListener (this);

        container = new WidgetContainer();

        container.setBorders (UiSettings.horizontalWidgetSpacing,
                              UiSettings.horizontalWidgetSpacing, UiSettings.verticalWidgetSpacing,
                              UiSettings.verticalWidgetSpacing);
        // The size comes from the prompt, field and button only; hint labels are added after
        // sizing.
        container.sizeToChildren (new Widget[] {prompt, input, okButton});

        if (UiSettings.textFieldIntro) {
            container.addChild (firstHintLabel);
            container.addChild (secondHintLabel);
        }

        // Arrange for the done button
        okButton.setPosX ( (container.getInnerWidth() - okButton.getWidth2()) /
                           2);
        // The button has just been centred in the inner width from sizeToChildren, so for inner
        // width 120 and button width 40 it sits at 40.
        container.setChildren (new Widget[] {input, okButton});

        dialog = new CollapsibleItem (container, AppStrings.appName, 0);
        dialog.setCenterOnResize (true);
    } // constructor

    protected final void onStart()
    {
        // With focus on the field its second command is refreshed; otherwise the back command is
        // offered.
        if (container.getFocused() == input) {
            AppUtil.updateSecondCommand (display, container, input);
        } else {
            ((GameScreen) display).addCommand (AppUtil.backCommand);
        }
    } // onStart()

    protected final void onStop()
    {
        ((GameScreen) display).removeCommand (AppUtil.backCommand);
    } // onStop()

    protected final void attachView()
    {
        ((GameScreen) display).pushScreen (dialog);
    } // attachView()

    protected final void detachView()
    {
        ((GameScreen) display).removeScreen (dialog);
    } // detachView()

    public final void onResult (TextButton button)
    {
        // Only the done button submits.
        if (button == okButton) {
            submitInput();
        }
    } // onResult()

    private void submitInput()
    {
        boolean valid = true;

        // Empty text blocks the result and shows a message dialog over this screen.
        if (input.getText().length() < 1) {
            valid = false;
            container.setFocus (input);
            display.pushState (new MessageDialog (this, AppStrings.emptyTitle,
                                                   AppStrings.emptyMessage));
        }

        // Non-empty text reaches the listener only when one was given.
        if (valid && listener != null) {
            listener.onResult (this, input.getText());
        }
    } // submitInput()

    public final boolean handleCommand (Command command, Widget source)
    {
        boolean handled = false;
        // Dismissing also returns false; only a command the source widget consumes counts as
        // handled.
        if ((source != null) && (source.handleCommand (command))) {
            handled = true;
        } else if (AppUtil.isDismissCommand (command)) {
            display.replaceState (parent);
            // The parent was hidden during a screen size change, so it is given the current width
            // and usable height once shown again.
            if (GalveMexMidlet.isScreenSizeChanged()) {
                parent.onSizeChanged (((GameScreen) display).getWidth(),
                                      ((GameScreen) display).getUsableHeight());
            }
        }
        return handled;
    } // handleCommand()

    public final void onSizeChanged (int width, int height)
    {
        // Focus is read from the old dialog and copied to the matching widget of the new screen,
        // along with the text.
        InputScreen newScreen = new InputScreen (parent, listener);
        newScreen.input.setText (input.getText());
        if (dialog.getFocused() == input) {
            newScreen.dialog.setFocus (newScreen.input);
        } else if (dialog.getFocused() == okButton) {
            newScreen.dialog.setFocus (newScreen.okButton);
        }
        display.pushState (newScreen);
    } // onSizeChanged()

    public final void onEnter()
    {
        submitInput();
    } // onEnter()

    public final void onExit()
    {
        // Only when a clear command exists is the toggle command swapped back for the back
        // command.
        if (UiSettings.hasClearCommand) {
            ((GameScreen) display).removeCommand (AppUtil.toggleCommand);
            ((GameScreen) display).addCommand (AppUtil.backCommand);
        }
    } // onExit()

    public final void onItemAdded (TextInput textInput)
    {
        // Opens a character picker tied to this field.
        display.pushState (CharPickerScreen.create (this, textInput));
    } // onItemAdded()

    public final void onItemRemoved (TextInput textInput)
    {
        AppUtil.updateSecondCommand (display, container, textInput);
    } // onItemRemoved()

    public final void onItemChanged (TextInput textInput)
    {
        AppUtil.updateSecondCommand (display, container, textInput);
    } // onItemChanged()

    private CollapsibleItem dialog;
    private WidgetContainer container;
    private ResultListener3 listener;
    private TextInput input;
    private TextButton okButton;
}
