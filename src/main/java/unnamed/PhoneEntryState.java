/*
 * Shows a form where the user enters a phone number and submits it as a registration request. The
 * constructor lays out an optional intro message, a label, the number field and a done button,
 * then wraps the form in a titled, centered view. Submitting, through the button or onEnter,
 * validates the length and either shows a dialog or opens the request screen; onStateEntered later
 * reacts to the returned request. Resizing rebuilds the whole screen and carries over the typed
 * text and focus, while the text-input callbacks keep the softkey commands in sync with the
 * focused field.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;

public final class PhoneEntryState extends AppScreen implements SelectionListener2,
        ResultListener4 {

    //Member variables
    private CollapsibleItem view;
    private WidgetContainer form;

    //State variables for SMS registration
    private TextInput phoneField;
    private TextButton submitButton;

    protected PhoneEntryState(BaseScreen parent) {
        super(parent);
        //Label Component
        WrappedText label0 = new WrappedText(""), label1 = new WrappedText("");
        // Stays 0 when no intro is shown, so the phone label then sits at the top of the form.
        int messageY = 0; //top of the phone label
        if (UiSettings.textFieldIntro) {
            //Display a message for the textfield,
            //split in two at a word boundary if there is one
            int splitPoint = AppUtil.findSplitPoint(Labels.textfieldMessage);
            // Without a split point the whole message goes into one text block; otherwise the
            // second half starts below the first, and the character at the split point is dropped.
            if (splitPoint == -1) {
                label0 = new WrappedText(Labels.textfieldMessage,
                        UiSettings.smallFont);
                messageY = label0.getBottom();
            } else {
                label0 = new WrappedText(Labels.textfieldMessage.substring(
                        0, splitPoint), UiSettings.smallFont);
                label1 = new WrappedText(Labels.textfieldMessage.substring(
                        splitPoint + 1), 0, label0.getBottom(),
                        UiSettings.smallFont);
            
                messageY = label1.getBottom();
            }
            messageY += UiSettings.verticalWidgetSpacing;
        }

        Widget label = new WrappedText(galveMex.AppStrings.phoneLabelText, 0,
                messageY, UiSettings.smallFont);
        
        //Main entry component
        phoneField = new TextInput(10, UiSettings.smallFont,
                4, 0, label.getBottom() +
                UiSettings.verticalWidgetSpacing);
        phoneField.setListener(this);

        //Request button
        submitButton = new TextButton(0, phoneField.getBottom() +
                UiSettings.verticalWidgetSpacing, Labels.done);
        submitButton.setListener(this);
          
        //add controls to item
        form = new WidgetContainer();
        form.setBorders(UiSettings.horizontalWidgetSpacing,
                UiSettings.horizontalWidgetSpacing, UiSettings.verticalWidgetSpacing,
                UiSettings.verticalWidgetSpacing);
        Widget[] inputs = new Widget[] { label, phoneField, submitButton };
        // Sizes the form from the label, field and button so the inner width is known before they
        // are centered.
        form.sizeToChildren(inputs);
        if (UiSettings.textFieldIntro) {
            form.addChild(label0);
            form.addChild(label1);
        }

        //center items
        submitButton.setPosX((form.getInnerWidth() -
                submitButton.getWidth2()) / 2);

        phoneField.setPosX((form.getInnerWidth() -
                phoneField.getWidth2()) / 2);

        // The field and button are set as the form's children after being centered within the
        // inner width measured above.
        form.setChildren(new Widget[] { phoneField, submitButton });
        view = new CollapsibleItem(form, galveMex.AppStrings.entryTitle, 0);
        // Keeps the view centered when the display size changes.
        view.setCenterOnResize(true);
    }

    //BaseScreen callbacks
    protected final void onStart() {
        // With the field focused the second softkey follows the field's state; otherwise only back
        // is offered.
        if (form.getFocused() == phoneField) {
            AppUtil.updateSecondCommand(display, form, phoneField);
        } else {
            ((GameScreen) display).addCommand(AppUtil.backCommand);
        }
    }

    protected final void onStop() {
        ((GameScreen) display).removeCommand(AppUtil.backCommand);
    }

    protected final void attachView() {
        ((GameScreen) display).pushScreen(view);
    }

    protected final void detachView() {
        ((GameScreen) display).removeScreen(view);
    }

    public final void onStateEntered(NetRequest output) {
        NetRequest request = (HttpRequest) output;
        try {
            //find out which request caused this response
            String act = request.get("req", null);
            // Only a response to the registration action gets the failure dialog, which is opened
            // over the parent screen rather than this one.
            if (act.equals(galveMex.ServiceActions.alertRegisterAction)) {
                //show an explanatory dialog
                String caption = galveMex.AppStrings.failureTitle;
                String message = galveMex.AppStrings.failureMessage;
                MessageDialog failureDialog = new MessageDialog(parent,
                        caption, message);
                display.pushState(failureDialog); 
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any exception raised while reading the request or building the dialog is printed and
            // passed to handleError with the original output.
            handleError(e, output);
        }
    }

    //ButtonListener implementation
    public final void onResult(TextButton source) {
        if (source == submitButton) {
            sendCode();
        }
    }
    
    private void sendCode() {
        //validate input
        boolean isAllSet = true;
        // Numbers shorter than 10 characters are rejected: a 9-character entry moves focus back to
        // the field and shows the short-number dialog, and no request is sent.
        if (phoneField.getText().length() < 10) {
            //number is too short
            isAllSet = false;
            
            //set focus to the field so the error can be corrected
            form.setFocus(phoneField);
            
            //show an explanatory dialog
            String caption = galveMex.AppStrings.shortNumberTitle;
            String message = galveMex.AppStrings.shortNumberMessage;
            MessageDialog dialog = new MessageDialog(this, caption, message);
            display.pushState(dialog);
        }

        //send the request only for a complete number
        if (isAllSet) {
            HttpRequest response = new HttpRequest();
            // The request carries the action name, a fixed type and the entered number; openScreen
            // then handles sending it.
            response.put("req", galveMex.ServiceActions.alertRegisterAction);
            response.put("type", "email");
            response.put("phoneNumber", phoneField.getText());
            openScreen(this, response, true);
        }
    }

    //BaseScreen overrides
    public final void onSizeChanged(int w, int h) {
        // Builds a fresh screen laid out for the new size, then copies the typed text and
        // whichever of the two controls held focus.
        PhoneEntryState newState = new PhoneEntryState(parent);
        //copy existing state
        newState.phoneField.setText(phoneField.getText());

        //copy focus
        if (view.getFocused() == phoneField) {
            newState.view.setFocus(newState.phoneField);
        } else if (view.getFocused() == submitButton) {
            newState.view.setFocus(newState.submitButton);
        }

        display.pushState(newState);
    }

    public final boolean handleCommand(Command cmd, Widget source) {
        //let the source widget handle the command first
        if (source != null && source.handleCommand(cmd)) {
            return true;
        }

        if (AppUtil.isDismissCommand(cmd)) {
            //return to the parent screen
            display.replaceState(parent);

            //if the screen has been resized, trigger a sizeChanged back in the parent
            if (GalveMexMidlet.isScreenSizeChanged()) {
                parent.onSizeChanged(((GameScreen)display).getWidth(), ((GameScreen)display).getUsableHeight());
            }
            return false;
        }
        return false;
    }

    public final void onEnter() {
        sendCode();
    }

    public final void onItemAdded(TextInput source) {
        //no matter which field the event originated on we show the char picker
        BaseScreen picker = CharPickerScreen.create(this, source);
        display.pushState(picker);
    }

    public final void onExit() {
        // On devices with a clear command, leaving the field swaps the toggle command back to
        // back.
        if (UiSettings.hasClearCommand) {
            ((GameScreen) display).removeCommand(AppUtil.toggleCommand);
            ((GameScreen) display).addCommand(AppUtil.backCommand);
        }
    }

    public final void onItemRemoved(TextInput item) {
        AppUtil.updateSecondCommand(display, form, item);
    }

    public final void onItemChanged(TextInput item) {
        AppUtil.updateSecondCommand(display, form, item);
    }
 
    
}
