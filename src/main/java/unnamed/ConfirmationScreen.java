/*
 * Collects a confirmation number and sends it to the service. The constructor stacks an optional
 * intro text, a label, a number field and a Done button from top to bottom, centres the field and
 * button, and wraps them in a titled panel. Done or Enter runs submitConfirmation, which rejects
 * an empty field or sends the alert confirmation request. The reply in onStateEntered marks the
 * app initialized and shows a message whose list command opens the track list. A size change
 * rebuilds the whole screen and carries over the typed text and focus.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;

public final class ConfirmationScreen extends AppScreen implements SelectionListener2, ResultListener4 {
  
  private CollapsibleItem panel;
  private WidgetContainer layout;
  private TextInput numberField;
  private TextButton confirmButton;
  
  protected ConfirmationScreen(BaseScreen parent) {
    super(parent);
    
    // Running y position: the bottom of the intro text plus spacing, or 0 when there is no intro.
    int topY = 0;
    WrappedText introLabel1 = new WrappedText(""),
        introLabel2 = new WrappedText("");
    if (UiSettings.textFieldIntro) {
      int splitPoint;
      // With a split point, the intro is shown as two stacked labels. The character at the split
      // point itself is dropped, so a split at 10 gives characters 0 to 9 and 11 onward.
      if ((splitPoint = AppUtil.findSplitPoint(Labels.textfieldMessage)) != -1) {
        introLabel1 = new WrappedText(
            Labels.textfieldMessage.substring(0, splitPoint), UiSettings.smallFont);
        introLabel2 = new WrappedText(
            Labels.textfieldMessage.substring(splitPoint + 1), 0, introLabel1.getBottom(), UiSettings.smallFont);
        topY = introLabel2.getBottom();
      } else {
        introLabel1 = new WrappedText(Labels.textfieldMessage, UiSettings.smallFont);
        topY = introLabel1.getBottom();
      }
      topY += UiSettings.verticalWidgetSpacing;
    }
        
    WrappedText numberLabel = new WrappedText(AppStrings.confirmationNumberLabel, 0, topY, UiSettings.smallFont);
    numberField = new TextInput(5, UiSettings.smallFont, 4, 0,
        numberLabel.getBottom() + UiSettings.verticalWidgetSpacing);
    numberField.setListener(this);
    
    confirmButton = new TextButton(0, numberField.getBottom() + UiSettings.verticalWidgetSpacing, Labels.done);
    confirmButton.setListener(this);
    
    layout = new WidgetContainer();
    layout.setBorders(UiSettings.horizontalWidgetSpacing, UiSettings.horizontalWidgetSpacing, 
        UiSettings.verticalWidgetSpacing, UiSettings.verticalWidgetSpacing);
    // The size is taken from the label, field and button alone, before the intro labels are added.
    layout.sizeToChildren(new Widget[]{numberLabel, numberField, confirmButton});
    if (UiSettings.textFieldIntro) {
      layout.addChild(introLabel1);
      layout.addChild(introLabel2);
    }
    // Centred in the container's inner width: an inner width of 200 and a button 60 wide give x
    // 70.
    confirmButton.setPosX((layout.getInnerWidth() - confirmButton.getWidth2()) / 2);
    numberField.setPosX((layout.getInnerWidth() - numberField.getWidth2()) / 2);
    layout.setChildren(new Widget[]{numberField, confirmButton});
    panel = new CollapsibleItem(layout, AppStrings.confirmationTitle, 0);
    panel.setCenterOnResize(true);
  }
  
  
  protected final void onStart() {
    // While the field has focus, the second soft key comes from updateSecondCommand; otherwise a
    // back command is offered, which onStop removes.
    if (layout.getFocused() == numberField) {
      AppUtil.updateSecondCommand(display, layout, numberField);
    } else {
      ((GameScreen) display).addCommand(AppUtil.backCommand);
    }
  }
  
  protected final void onStop() {
    ((GameScreen) display).removeCommand(AppUtil.backCommand);
  }
  
  protected final void attachView() {
    ((GameScreen) display).pushScreen(panel);
  }
  
  protected final void detachView() {
    ((GameScreen) display).removeScreen(panel);
  }
  
  public final void onStateEntered(NetRequest request) {
    HttpRequest httpRequest = (HttpRequest) request;
    try {
      RecordLoader result = new RecordLoader();
      // The reply is loaded from the request's state name before its action is checked; any
      // failure is printed and passed to handleError.
      result.load(httpRequest.stateName());
      String action = httpRequest.get("req", null);
      if (action.equals(ServiceActions.alertConfirmationAction)) {
        String alertTitle = AppStrings.alertConfirmedTitle,
            alertExpMessage = AppStrings.alertConfirmedMessage;
        // A confirmed alert marks the app initialized, and the message's back screen is a fresh
        // menu under this screen's grandparent.
        GalveMexMidlet.markInitialized(true);
        MessageDialog message = new MessageDialog(this, alertTitle, alertExpMessage);
        message.setExtraCommand(AppUtil.listCommand, 1, true);
        message.setBackScreen(new MenuScreen(parent.getParent()));
        display.pushState(message);
      }
    } catch (Exception e) {
      e.printStackTrace();
      handleError(e, request);
    }
  }
  
  public final void onResult(TextButton button) {
    if (button == confirmButton) {
      submitConfirmation();
    }
  }

  private void submitConfirmation() {
    boolean verified = true;
    // An empty field keeps focus on the field, shows an error dialog and sends nothing.
    if (numberField.getText().length() < 1) {
      verified = false;
      layout.setFocus(numberField);
      String confirmationValidationError = AppStrings.confirmationErrorTitle,
          confirmationMessageError = AppStrings.confirmationErrorMessage;
      display.pushState(new MessageDialog(this, confirmationValidationError, confirmationMessageError));
    }
    if (verified) {
      HttpRequest request = new HttpRequest();
      request.put("req", ServiceActions.alertConfirmationAction);
      request.put("confNumber", numberField.getText());
      openScreen(this, request, true);
    }
  }
  
  public final boolean handleCommand(Command command, Widget focused) {
    // The focused widget gets the command first; if it handles it, the screen does nothing else.
    if (focused != null && focused.handleCommand(command)) {
      return true;
    } else if (AppUtil.isDismissCommand(command)) {
      // Dismiss returns to the parent, and passes it the current screen width and usable height
      // when the screen size has changed.
      display.replaceState(parent);
      if (GalveMexMidlet.isScreenSizeChanged()) {
        int screenWidth = ((GameScreen) display).getWidth(),
            usableHeight = ((GameScreen) display).getUsableHeight();
        parent.onSizeChanged(screenWidth, usableHeight);
      }
    } else if (command == AppUtil.listCommand) {
      // The track list replaces this screen, with a fresh menu under the grandparent as its
      // parent.
      display.replaceState(new TrackListScreen(new MenuScreen(parent.getParent()), AppConfig.hasLbs));
    }
    // Returns false for every command the focused widget did not handle.
    return false;
  }
  
  public final void onSizeChanged(int newWidth, int newHeight) {
    // Ignored while stopped. The rebuilt screen has the same parent, so its layout is computed for
    // the new size; the text and the focused widget are copied across.
    if (isStarted()) {
      ConfirmationScreen sizeChangedScreen = new ConfirmationScreen(parent);
      sizeChangedScreen.numberField.setText(numberField.getText());
      if (panel.getFocused() == numberField) {
        sizeChangedScreen.panel.setFocus(sizeChangedScreen.numberField);
      } else if (panel.getFocused() == confirmButton) {
        sizeChangedScreen.panel.setFocus(sizeChangedScreen.confirmButton);
      }
      display.pushState(sizeChangedScreen);
    }
  }
  ///////////////////////////////////////
  // for textInput listener interface
  ///////////////////////////////////////
  public final void onEnter() {
    submitConfirmation();
  }
  
  public final void onItemAdded(TextInput widget) {
    // Opens a character picker for the field, parented on this screen.
    display.pushState(CharPickerScreen.create(this, widget));
  }
  
  public final void onExit() {
    // Only when the clear command setting is on, the toggle command is swapped back for back as
    // the field is left.
    if (UiSettings.hasClearCommand) {
      ((GameScreen) display).removeCommand(AppUtil.toggleCommand);
      ((GameScreen) display).addCommand(AppUtil.backCommand);
    }
  }
  
  public final void onItemRemoved(TextInput widget) {
    // Both kinds of edit refresh the second soft key for the field's new contents.
    AppUtil.updateSecondCommand(display, layout, widget);
  }
  
  public final void onItemChanged(TextInput widget) {
    AppUtil.updateSecondCommand(display, layout, widget);
  }
}
