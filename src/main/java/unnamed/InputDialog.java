/*
 * Builds a text entry form with optional intro text, the current value, an input field and a done
 * button, and hands what the user types to a ResultListener3. attachView pushes the form onto the
 * GameScreen stack and detachView removes it. The back command is added on start and removed on
 * stop. The done button and the field's enter action both go through submitInput. A size change
 * rebuilds the whole dialog and carries the typed text and focus across.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;

/** Text input screen that prompts for user input. */
public final class InputDialog extends BaseScreen implements SelectionListener2, ResultListener4 {
    
    private CollapsibleItem form;
    private WidgetContainer container;
    private TextInput textField;
    private TextButton okButton;
    private ResultListener3 listener;
    private String title;
    private String initialText;
    private boolean numeric;
    
    public InputDialog(final BaseScreen parentScreen, final ResultListener3 l,
            final String title, final String value, boolean numeric) {
        
        super(parentScreen);
        this.listener = l;
        this.title = title;
        this.initialText = value;
        this.numeric = numeric;
        
        // Running y position: each widget goes below the previous one, with verticalWidgetSpacing
        // added after the intro text.
        int currentBottom = 0;
        
        WrappedText introBox = new WrappedText("");
        WrappedText introBox2 = new WrappedText("");
        
        if (UiSettings.textFieldIntro) {
            // if we have to break up the intro message into two lines, do so
            int j;
            // A split point of -1 keeps the message in one box; otherwise the character at the
            // split is dropped and the rest goes in a second box below the first.
            if ((j = AppUtil.findSplitPoint(Labels.textfieldMessage)) == -1) {
                introBox = new WrappedText(Labels.textfieldMessage,
                        UiSettings.smallFont);
                currentBottom = introBox.getBottom();
            } else {
                introBox = new WrappedText(Labels.textfieldMessage.substring(0,
                        j), UiSettings.smallFont);
                introBox2 = new WrappedText(Labels.textfieldMessage.substring(j + 1),
                        0, introBox.getBottom(), UiSettings.smallFont);
                currentBottom = introBox2.getBottom();
            }
            currentBottom += UiSettings.verticalWidgetSpacing;
        }
        
        WrappedText valueBox = new WrappedText(value, 0, currentBottom,
                UiSettings.smallFont);
        
        // Field width is the maximum item width less horizontal spacing on both sides, matching
        // the container borders set below.
        textField = new TextInput(20, UiSettings.smallFont, 7, 0, valueBox
                .getBottom() + UiSettings.verticalWidgetSpacing, CollapsibleItem
                .maxWidth() - (2 * UiSettings.horizontalWidgetSpacing));
        // Minus and full stop are allowed characters, and spaces are enabled as well.
        textField.setAllowedChars("-.");
        textField.allowSpaces = true;
        textField.setListener(this);
        
        okButton = new TextButton(0, textField.getBottom() + UiSettings.verticalWidgetSpacing,
                Labels.done);
        okButton.setListener(this);
        container = new WidgetContainer();
        container.setBorders(UiSettings.horizontalWidgetSpacing, UiSettings.horizontalWidgetSpacing,
                UiSettings.verticalWidgetSpacing, UiSettings.verticalWidgetSpacing);
        // Size is taken from the value box, field and button only, before the intro boxes are
        // added.
        container.sizeToChildren(new Widget[] { valueBox, textField, okButton });
        if (UiSettings.textFieldIntro) {
            container.addChild(introBox);
            container.addChild(introBox2);
        }
        // Centres the button in the container's inner width, for example (200 - 60) / 2 = 70.
        okButton.setPosX((container.getInnerWidth() - okButton.getWidth2()) / 2);
        container.setChildren(new Widget[] { textField, okButton });
        form = new CollapsibleItem(container, title, 0);
        form.setCenterOnResize(true);
    }
    
    // === BaseScreen Overrides ===
    
    protected final void onStart() {
        // With the field focused, the second command depends on the field's state; otherwise the
        // plain back command is shown.
        if (container.getFocused() == textField) {
            AppUtil.updateSecondCommand(display, container, textField);
        } else {
            ((GameScreen)display).addCommand(AppUtil.backCommand);
        }
    }
    
    protected final void onStop() {
        ((GameScreen)display).removeCommand(AppUtil.backCommand);
    }
    
    protected final void attachView() {
        ((GameScreen)display).pushScreen(form);
    }
    
    protected final void detachView() {
        ((GameScreen)display).removeScreen(form);
    }
    
    private void submitInput() {
        String text = textField.getText();
        // In numeric mode blank input is refused: focus returns to the field, a message dialog
        // opens over this one, and the listener is not called.
        if (numeric) {
            if (AppUtil.isBlank(text)) {
                container.setFocus(textField);
                display.pushState(new MessageDialog(this, galveMex.AppStrings.alertTitle, galveMex.AppStrings.emptyInputText));
                return;
            }
            if (listener == null) {
                return;
            }
            listener.onResult(this, textField.getText());
            return;
        }
        if (listener == null) {
            return;
        }
        // Outside numeric mode, blank text is reported as null rather than as an empty string.
        listener.onResult(this, AppUtil.isBlank(text) ? null : text);
    }
    
    public final void onResult(final TextButton button) {
        if (button == okButton) {
            submitInput();
            return;
        }
    }
    
    public final boolean handleCommand(final Command command,
            final Widget activeWidget) {
        // allow item-specific commands to take precedence
        if (activeWidget != null) {
            if (activeWidget.handleItemCommand(command)) {
                return true;
            }
        }
        // A dismiss command returns to the parent screen; if the screen size changed meanwhile,
        // the parent is given the new width and usable height.
        if (AppUtil.isDismissCommand(command)) {
            display.pushState(parent);
            if (GalveMexMidlet.isScreenSizeChanged()) {
                parent.onSizeChanged(((GameScreen)display).getWidth(), ((GameScreen)display)
                        .getUsableHeight());
            }
            return false;
        }
        return false;
    }

    public final void onSizeChanged(final int screenWidth, final int screenHeight) {
        // The replacement is built from the original value and settings, then receives the text
        // typed so far and the same focused widget; the width and height arguments are unused
        // because layout comes from the constructor.
        InputDialog newScreen = new InputDialog(this.parent, this.listener, this.title, this.initialText,
                this.numeric);
        newScreen.textField.setText(this.textField.getText());
        if (form.getFocused() == textField) {
            newScreen.form.setFocus(newScreen.textField);
        } else if (form.getFocused() == okButton) {
            newScreen.form.setFocus(newScreen.okButton);
        }
        display.pushState(newScreen);
    }
    
    public final void onEnter() {
        submitInput();
    }
    
    public final void onItemAdded(final TextInput input) {
        // Adding an item opens the character picker for that field, with this dialog passed as its
        // parent.
        display.pushState(CharPickerScreen.create(this, input));
    }
    
    public final void onExit() {
        // With a clear command configured, leaving the field swaps the toggle command back for the
        // back command.
        if (UiSettings.hasClearCommand) {
            ((GameScreen)display).removeCommand(AppUtil.toggleCommand);
            ((GameScreen)display).addCommand(AppUtil.backCommand);
        }
    }
    
    public final void onItemRemoved(final TextInput input) {
        AppUtil.updateSecondCommand(display, container, input);
    }
    
    public final void onItemChanged(final TextInput input) {
        AppUtil.updateSecondCommand(display, container, input);
    }
    
}
