package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

/**
 * Form asking for a name and a two-character field; on submit, once both are filled, it passes
 * "name, value" to the listener.
 */
public final class ComposeScreen extends BaseScreen implements CommandHandler, ButtonListener {
    private Page menu;

    private Panel form;

    private TextField nameField;

    private TextField dateField;

    private TextButton submitButton;

    private ResultListener listener;

    protected ComposeScreen(BaseScreen p, ResultListener l) {
        super(p);

        listener = l;

        int y = 0;

        // Both labels always exist, but they are only added to the form when the intro is enabled.
        Component messageEl = new TextLabel(""); //$NON-NLS-1$
        TextLabel messageEl2 = new TextLabel(""); //$NON-NLS-1$
        // The intro is split into two labels when a split point is found; y then starts below
        // whichever label comes last.
        if (Settings.textFieldIntro) {
            int breakPoint = Commands.findSplitPoint(Labels.textfieldMessage);
            if (breakPoint == -1) {
                messageEl = new TextLabel(Labels.textfieldMessage, Settings.smallFont);
                y = messageEl.getBottom();

            } else {
                messageEl = new TextLabel(Labels.textfieldMessage.substring(0, breakPoint),
                        Settings.smallFont);

                // Skipping breakPoint + 1 drops the character at the split itself.
                messageEl2 = new TextLabel(Labels.textfieldMessage.substring(breakPoint + 1), 0, messageEl
                        .getBottom(), Settings.smallFont);
                y = messageEl2.getBottom();
            }
            y += Settings.verticalWidgetSpacing;
        }

        Component nameLabel = new TextLabel(AppStrings.nameLabel + ":", 0, y, Settings.smallFont); //$NON-NLS-1$
        nameField = new TextField(30, Settings.smallFont, 3, nameLabel.getRight()
                + Settings.horizontalWidgetSpacing, y);
        // Fills the page minus the label and four spacings: page 240, label 40 and spacing 3 give
        // 188.
        nameField.setWidth(Page.maxWidth() - nameLabel.getWidth2() - 4 * Settings.horizontalWidgetSpacing);
        nameField.titleCase = true;
        nameField.allowSpaces = true;
        nameField.setAllowedChars("-."); //$NON-NLS-1$
        nameField.setListener(this);

        Component dateLabel;

        dateLabel = new TextLabel(AppStrings.dateLabel + ":", Settings.smallFont); //$NON-NLS-1$
        // Right-aligned to the name label so that both fields start at the same x.
        dateLabel.setPosX(nameLabel.getRight() - dateLabel.getWidth2());
        dateLabel.setPosY(nameField.getBottom() + Settings.verticalWidgetSpacing);

        dateField = new TextField(2, Settings.smallFont, 3, dateLabel
                .getRight()
                + Settings.horizontalWidgetSpacing, dateLabel.getPosY());
        dateField.upperCase = true;
        dateField.setListener(this);

        submitButton = new TextButton(0, dateField.getBottom() + Settings.verticalWidgetSpacing,
                Labels.done);
        submitButton.setListener(this);

        form = new Panel(0, 0, Page.maxWidth(), Page.maxHeight());
        form.setBorders(Settings.horizontalWidgetSpacing, Settings.horizontalWidgetSpacing,
                Settings.verticalWidgetSpacing, Settings.verticalWidgetSpacing);
        form.addChild(nameLabel);
        form.addChild(nameField);
        form.addChild(dateLabel);
        form.addChild(dateField);
        form.addAligned(submitButton, 1);
        if (Settings.textFieldIntro) {
            form.addChild(messageEl);
            form.addChild(messageEl2);
        }
        form.sizeToContents();

        // Set after sizeToContents, so the size includes every label; this list holds only the
        // inputs, from top to bottom.
        form.setChildren(new Component[] { nameField, dateField, submitButton });

        menu = new Page(form, AppStrings.menuTitle, 0);
        menu.setCenterOnResize(true);
    }

    @Override
    protected final void onStart() {
        // While a text field has focus, the field's own command replaces Back.
        if (form.getFocused() == nameField) {
            Commands.updateSecondCommand(display, form, nameField);
        } else if (form.getFocused() == dateField) {
            Commands.updateSecondCommand(display, form, dateField);
        } else {
            ((AppCanvas) display).addCommand(Commands.backCommand);
        }
    }

    @Override
    protected final void onStop() {
        ((AppCanvas) display).removeCommand(Commands.backCommand);
    }

    @Override
    protected final void attachView() {
        ((AppCanvas) display).pushScreen(menu);
    }

    @Override
    protected final void detachView() {
        ((AppCanvas) display).removeScreen(menu);
    }

    public final boolean onCommand(Command c, Component src) {
        // The source component sees the command first, so a field can consume it before dismiss
        // handling.
        if (src != null && src.handleCommand(c)) {
            return true;

        } else if (Commands.isDismissCommand(c)) {
            display.replaceScreen(parent);
            // The parent is laid out again if the screen size changed while this form was open.
            if (GalveMexMidlet.isScreenSizeChanged()){
                parent.onSizeChanged(((AppCanvas) display).getWidth(), ((AppCanvas) display).getUsableHeight());
            }
            return true;

        } else {
            return false;
        }
    }

    public final void onResult(TextButton sender) {
        if (sender == submitButton) {
            boolean valid = true;
            // Validation stops at the first failing field, focuses it and shows a dialog; the
            // listener is called only when both pass.
            if (nameField.getText().length() < 1) {
                valid = false;
                form.setFocus(nameField);
                display.pushScreen(new Dialog(this, AppStrings.validationTitle,
                        AppStrings.missingNameText));

            } else if (dateField.getText().length() < 2) {
                valid = false;
                form.setFocus(dateField);
                display.pushScreen(new Dialog(this, AppStrings.validationTitle,
                        AppStrings.missingDateText));
            }

            if (valid && listener != null) {
                // A name "Oak" and value "AB" produce "Oak, AB".
                listener.onResult(this, nameField.getText() + ", " + dateField.getText()); //$NON-NLS-1$
            }
        }
    }

    /**
     * Layout is fixed at construction, so a resize builds a fresh screen and copies over the text
     * and focus.
     */
    public final void onSizeChanged(int newW, int newH) {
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

        display.pushScreen(newScreen);
    }

    public final void onEnter() {
        form.moveFocus(true);
        ((Canvas) display).repaint();
    }

    public final void onItemAdded(TextField sender) {
        display.pushScreen(DialogFactory.create(this, sender));
    }

    public final void onExit() {
        // Only where a clear command exists: leaving the field swaps the toggle command back to
        // Back.
        if (Settings.hasClearCommand) {
            ((AppCanvas) display).removeCommand(Commands.toggleCommand);
            ((AppCanvas) display).addCommand(Commands.backCommand);
        }
    }

    public final void onItemRemoved(TextField sender) {
        Commands.updateSecondCommand(display, form, sender);
    }

    public final void onItemChanged(TextField sender) {
        Commands.updateSecondCommand(display, form, sender);
    }
}
