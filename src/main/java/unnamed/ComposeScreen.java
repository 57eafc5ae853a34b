/*
 * Provides a form for entering a name and a two-character date and passes them to a listener as
 * one string. The constructor lays out an optional intro message, labelled text fields and a done
 * button in a container that is wrapped in a collapsible menu. The focus order is name, date and
 * then the button. On submit, empty or short fields move the focus back and show a validation
 * dialog; valid input goes to the listener as "name, date". A size change rebuilds the screen with
 * the typed text and focus carried over. Text field events swap the soft commands or open a
 * character picker.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

public final class ComposeScreen extends BaseScreen implements SelectionListener2, ResultListener4 {
    private CollapsibleItem menu;

    private WidgetContainer form;

    private TextInput nameField;

    private TextInput dateField;

    private TextButton submitButton;

    private ResultListener3 listener;

    protected ComposeScreen(BaseScreen p, ResultListener3 l) {
        super(p);

        listener = l;

        // Running vertical position; it starts below the intro text when there is one.
        int y = 0;

        // Empty placeholders mean both intro elements can be added later without null checks.
        Widget messageEl = new WrappedText(""); //$NON-NLS-1$
        WrappedText messageEl2 = new WrappedText(""); //$NON-NLS-1$
        if (UiSettings.textFieldIntro) {
            // A split point of -1 means the message fits in one piece; otherwise the text is split
            // there, and the character at the split point is dropped.
            int breakPoint = AppUtil.findSplitPoint(Labels.textfieldMessage);
            if (breakPoint == -1) {
                messageEl = new WrappedText(Labels.textfieldMessage, UiSettings.smallFont);
                y = messageEl.getBottom();

            } else {
                messageEl = new WrappedText(Labels.textfieldMessage.substring(0, breakPoint),
                        UiSettings.smallFont);

                // The second part starts at the first part's bottom, e.g. split point 5 gives
                // text[0..5) above and text from 6 onward below it.
                messageEl2 = new WrappedText(Labels.textfieldMessage.substring(breakPoint + 1), 0, messageEl
                        .getBottom(), UiSettings.smallFont);
                y = messageEl2.getBottom();
            }
            y += UiSettings.verticalWidgetSpacing;
        }

        Widget nameLabel = new WrappedText(AppStrings.nameLabel + ":", 0, y, UiSettings.smallFont); //$NON-NLS-1$
        nameField = new TextInput(30, UiSettings.smallFont, 3, nameLabel.getRight()
                + UiSettings.horizontalWidgetSpacing, y);
        // The name field takes the rest of the row, which is the menu width minus the label width
        // minus four spacing gaps.
        nameField.setWidth(CollapsibleItem.maxWidth() - nameLabel.getWidth2() - 4 * UiSettings.horizontalWidgetSpacing);
        nameField.titleCase = true;
        nameField.allowSpaces = true;
        nameField.setAllowedChars("-."); //$NON-NLS-1$
        nameField.setListener(this);

        Widget dateLabel;

        dateLabel = new WrappedText(AppStrings.dateLabel + ":", UiSettings.smallFont); //$NON-NLS-1$
        // The date label is right-aligned to the name label's right edge, so both fields start at
        // the same x position.
        dateLabel.setPosX(nameLabel.getRight() - dateLabel.getWidth2());
        dateLabel.setPosY(nameField.getBottom() + UiSettings.verticalWidgetSpacing);

        // The date field is placed on the same row as its label, and its y position comes from the
        // label.
        dateField = new TextInput(2, UiSettings.smallFont, 3, dateLabel
                .getRight()
                + UiSettings.horizontalWidgetSpacing, dateLabel.getPosY());
        dateField.upperCase = true;
        dateField.setListener(this);

        submitButton = new TextButton(0, dateField.getBottom() + UiSettings.verticalWidgetSpacing,
                Labels.done);
        submitButton.setListener(this);

        form = new WidgetContainer(0, 0, CollapsibleItem.maxWidth(), CollapsibleItem.maxHeight());
        form.setBorders(UiSettings.horizontalWidgetSpacing, UiSettings.horizontalWidgetSpacing,
                UiSettings.verticalWidgetSpacing, UiSettings.verticalWidgetSpacing);
        form.addChild(nameLabel);
        form.addChild(nameField);
        form.addChild(dateLabel);
        form.addChild(dateField);
        // The done button is added with alignment mode 1 instead of the fixed position used for
        // the other children.
        form.addAligned(submitButton, 1);
        if (UiSettings.textFieldIntro) {
            form.addChild(messageEl);
            form.addChild(messageEl2);
        }
        // The container is sized after every child has been added, so the intro text is included.
        form.sizeToContents();

        // Only these three widgets take focus, in this order; labels and intro text are skipped.
        form.setChildren(new Widget[] { nameField, dateField, submitButton });

        menu = new CollapsibleItem(form, AppStrings.menuTitle, 0);
        menu.setCenterOnResize(true);
    }

    @Override
    protected final void onStart() {
        // When a text field has focus, its context-dependent second command replaces the plain
        // back command.
        if (form.getFocused() == nameField) {
            AppUtil.updateSecondCommand(display, form, nameField);
        } else if (form.getFocused() == dateField) {
            AppUtil.updateSecondCommand(display, form, dateField);
        } else {
            ((GameScreen) display).addCommand(AppUtil.backCommand);
        }
    }

    @Override
    protected final void onStop() {
        ((GameScreen) display).removeCommand(AppUtil.backCommand);
    }

    @Override
    protected final void attachView() {
        ((GameScreen) display).pushScreen(menu);
    }

    @Override
    protected final void detachView() {
        ((GameScreen) display).removeScreen(menu);
    }

    public final boolean onCommand(Command c, Widget src) {
        // The focused widget gets the first chance at a command, so text fields can use keys
        // before dismiss is checked.
        if (src != null && src.handleCommand(c)) {
            return true;

        } else if (AppUtil.isDismissCommand(c)) {
            display.replaceState(parent);
            // The parent may have missed a size change while this screen was shown, so it is given
            // the current width and usable height on return.
            if (GalveMexMidlet.isScreenSizeChanged()){
                parent.onSizeChanged(((GameScreen) display).getWidth(), ((GameScreen) display).getUsableHeight());
            }
            return true;

        } else {
            return false;
        }
    }

    public final void onResult(TextButton sender) {
        if (sender == submitButton) {
            boolean valid = true;
            // Only the first failing field is reported: the name is checked first, and the date is
            // checked only when a name was given.
            if (nameField.getText().length() < 1) {
                valid = false;
                form.setFocus(nameField);
                display.pushState(new MessageDialog(this, AppStrings.validationTitle,
                        AppStrings.missingNameText));

            } else if (dateField.getText().length() < 2) {
                valid = false;
                form.setFocus(dateField);
                display.pushState(new MessageDialog(this, AppStrings.validationTitle,
                        AppStrings.missingDateText));
            }

            if (valid && listener != null) {
                // The listener gets both values joined by a comma and space, e.g. "Smith, AB".
                listener.onResult(this, nameField.getText() + ", " + dateField.getText()); //$NON-NLS-1$
            }
        }
    }

    public final void onSizeChanged(int newW, int newH) {
        // The screen is rebuilt instead of re-laid out, because all positions are worked out in
        // the constructor from the current sizes.
        ComposeScreen newScreen = new ComposeScreen(parent, listener);

        newScreen.nameField.setText(nameField.getText());
        newScreen.dateField.setText(dateField.getText());

        if (menu.getFocusedItem() == nameField) {
            newScreen.menu.setFocus(newScreen.nameField);

        } else if (menu.getFocusedItem() == dateField) {
            newScreen.menu.setFocus(newScreen.dateField);

        } else if (menu.getFocusedItem() == submitButton) {
            newScreen.menu.setFocus(newScreen.submitButton);
        }

        // The new screen is pushed so it replaces this one on the display with the text and focus
        // carried over.
        display.pushState(newScreen);
    }

    public final void onEnter() {
        // Enter moves focus forward through the name, date and button order.
        form.moveFocus(true);
        display.repaint();
    }

    public final void onItemAdded(TextInput sender) {
        // Adding a character opens a picker screen for the field that asked for it.
        display.pushState(CharPickerScreen.create(this, sender));
    }

    public final void onExit() {
        // With a clear command present, leaving a field puts back the back command in place of the
        // toggle command.
        if (UiSettings.hasClearCommand) {
            ((GameScreen) display).removeCommand(AppUtil.toggleCommand);
            ((GameScreen) display).addCommand(AppUtil.backCommand);
        }
    }

    public final void onItemRemoved(TextInput sender) {
        AppUtil.updateSecondCommand(display, form, sender);
    }

    public final void onItemChanged(TextInput sender) {
        AppUtil.updateSecondCommand(display, form, sender);
    }
}
