/*
 * Collects a display name, sends it to the server and, once the reply confirms it, stores it in
 * the saved resources and returns to the calling screen. The constructor builds a panel holding an
 * optional intro text, a prompt, a text input and a centred submit button, and wraps it in a
 * collapsible view that attachView pushes onto the display. Submitting with the button or the
 * input's enter key checks the name and opens a request, and onStateEntered handles the reply. A
 * resize rebuilds the whole screen and carries over the typed text and the focus.
 */
package unnamed;

import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;

// явный интерфейс ввода имени отображения
public final class DisplayNameScreen extends AppScreen implements SelectionListener2, ResultListener4 {
  private CollapsibleItem view;
  private TextInput nameField;
  private TextButton submitButton;
  private GameSession parent2;
  private WidgetContainer panel;
  private PageHandler navigator;

  public DisplayNameScreen(BaseMenuScreen parent, GameSession parent2, PageHandler navigator) {
    super(parent);
    panel = null;
    this.parent2 = parent2;
    this.navigator = navigator;

    // py is the vertical position of the prompt; it stays 0 when no intro is shown.
    int py = 0;
    Widget icon = new WrappedText("");
    WrappedText header = new WrappedText("");
    if (UiSettings.textFieldIntro) {
      // If the intro message has a split point it is laid out as two stacked text blocks; -1 means
      // a single block.
      int sep = AppUtil.findSplitPoint(Labels.textfieldMessage);
      if (sep == -1) {
        icon = new WrappedText(Labels.textfieldMessage, UiSettings.smallFont);
        py = icon.getBottom();
      } else {
        icon = new WrappedText(Labels.textfieldMessage.substring(0, sep), UiSettings.smallFont);
        header = new WrappedText(Labels.textfieldMessage.substring(sep + 1), 0, icon.getBottom(), UiSettings.smallFont);
        py = header.getBottom();
      }
      py += UiSettings.verticalWidgetSpacing;
    }

    Widget title = new WrappedText(galveMex.AppStrings.promptText, 0, py, UiSettings.smallFont);
    nameField = new TextInput(32, UiSettings.smallFont, 3, 0, title.getBottom() + UiSettings.verticalWidgetSpacing);

    // Keep the name input within the screen width.
    nameField.setWidth(Math.min(nameField.getWidth2(), CollapsibleItem.maxWidth() - 2 * UiSettings.horizontalWidgetSpacing));

    nameField.allowSpaces = false;
    nameField.titleCase = true;
    nameField.setListener(this);

    if (!AppUtil.isBlank(resources.displayName)) {
      nameField.setText(resources.displayName.toLowerCase());
    }

    submitButton = new TextButton(0, nameField.getBottom() + UiSettings.verticalWidgetSpacing, Labels.done);
    submitButton.setListener(this);

    panel = new WidgetContainer();
    panel.setBorders(UiSettings.horizontalWidgetSpacing, UiSettings.horizontalWidgetSpacing,
      UiSettings.verticalWidgetSpacing, UiSettings.verticalWidgetSpacing);
    // The size comes from the prompt, input and button; the intro blocks are added only
    // afterwards.
    panel.sizeToChildren(new Widget[] { title, nameField, submitButton });

    if (UiSettings.textFieldIntro) {
      panel.addChild(icon);
      panel.addChild(header);
    }

    // Center the submit button.
    submitButton.setPosX((panel.getInnerWidth() - submitButton.getWidth2()) / 2);

    panel.setChildren(new Widget[] { nameField, submitButton });
    view = new CollapsibleItem(panel, galveMex.AppStrings.panelWidth, 0);
    view.setCenterOnResize(true);
    return;
  }

  protected final void onStart() {
    // While the input has focus its commands come from AppUtil.updateSecondCommand; otherwise only
    // the back command is added.
    if (panel.getFocused() == nameField) {
      AppUtil.updateSecondCommand(display, panel, nameField);
    } else {
      ((GameScreen) display).addCommand(AppUtil.backCommand);
    }
    return;
  }

  protected final void onStop() {
    ((GameScreen) display).removeCommand(AppUtil.backCommand);
    return;
  }

  protected final void attachView() {
    ((GameScreen) display).pushScreen(view);
    return;
  }

  protected final void detachView() {
    ((GameScreen) display).removeScreen(view);
    return;
  }

  /**
   * Only an HTTP reply whose 'req' value is the set-display-name action is handled.
   */
  public final void onStateEntered(NetRequest request) {
    String requestKey = "req";
    String action = (String) request.get(requestKey, null);
    if (request instanceof HttpRequest) {
      HttpRequest http = (HttpRequest) request;
      if (action.equals(galveMex.ServiceActions.setDisplayNameAction)) {
        ReceiptRecord segments = new ReceiptRecord();
        try {
          // A load failure goes to handleError, and the record's recorded flag decides whether the
          // name is kept.
          segments.load(http.stateName());
        } catch (Exception e) {
          handleError(e, request);
        }
        if (segments.recorded) {
          resources.displayName = nameField.getText();
          try {
            // The new name is saved under AppConfig.msid; a save failure is reported through
            // onError, but navigation still goes ahead.
            RecordStoreUtil.save(AppConfig.msid, resources);
          } catch (AppException error) {
            onError(this, error, this);
          }
          // With a session and a menu parent, the navigator takes over for that session, unless
          // the screen size changed, in which case the parent is told to lay itself out again.
          if (parent2 != null && (parent instanceof BaseMenuScreen)) {
            if (GalveMexMidlet.isScreenSizeChanged()) {
              parent.onSizeChanged(((GameScreen) display).getWidth(), ((GameScreen) display).getUsableHeight());
            } else {
              navigator.onAction((BaseMenuScreen) parent, parent2);
            }
          } else {
            // Otherwise the parent replaces this screen and then lays itself out again if the size
            // changed meanwhile.
            display.replaceState(parent);

            if (GalveMexMidlet.isScreenSizeChanged()) {
              parent.onSizeChanged(((GameScreen) display).getWidth(), ((GameScreen) display).getUsableHeight());
            }
          }
        }
      }
    }
    return;
  }

  public final void onResult(TextButton button) {
    if (button == submitButton) {
      sendRequest();
    }
    return;
  }

  /**
   * A blank name shows a message dialog and sends nothing; otherwise the name goes out as
   * 'displayName', with the set-display-name action under 'req'.
   */
  private void sendRequest() {
    boolean valid = true;
    if (AppUtil.isBlank(nameField.getText())) {
      display.pushState(new MessageDialog(this, galveMex.AppStrings.noNameTitle, galveMex.AppStrings.noNameText));
      valid = false;
    }
    if (valid) {
      HttpRequest request = new HttpRequest();
      String requestKey = "req";
      String action = galveMex.ServiceActions.setDisplayNameAction;
      request.put(requestKey, action);
      request.put("displayName", nameField.getText());
      openScreen(this, request, true);
    }
  }

  /**
   * The source widget gets the command first; a dismiss command returns to the parent.
   */
  public final boolean handleCommand(Command command, Widget source) {
    if (source != null && source.handleCommand(command)) {
      return true;
    }
    if (AppUtil.isDismissCommand(command)) {
      display.replaceState(parent);

      if (GalveMexMidlet.isScreenSizeChanged()) {
        parent.onSizeChanged(((GameScreen) display).getWidth(), ((GameScreen) display).getUsableHeight());
      }
      return true;
    }
    return false;
  }

  /**
   * Builds a new screen for the new size, copies the typed text and the focus from this instance
   * into it, and pushes it.
   */
  public final void onSizeChanged(int width, int height) {
    DisplayNameScreen fresh = new DisplayNameScreen((BaseMenuScreen) parent, parent2, navigator);
    fresh.nameField.setText(nameField.getText());

    if (view.getFocused() == nameField) {
      fresh.view.setFocus(fresh.nameField);
    } else if (view.getFocused() == submitButton) {
      fresh.view.setFocus(fresh.submitButton);
    }
    display.pushState(fresh);
    return;
  }

  public final void onEnter() {
    sendRequest();
    return;
  }

  public final void onItemAdded(TextInput input) {
    display.pushState(CharPickerScreen.create(this, input));
    return;
  }

  public final void onExit() {
    // Only when a clear command exists: the toggle command is swapped back for the back command.
    if (UiSettings.hasClearCommand) {
      ((GameScreen) display).removeCommand(AppUtil.toggleCommand);
      ((GameScreen) display).addCommand(AppUtil.backCommand);
    }
    return;
  }

  public final void onItemRemoved(TextInput input) {
    AppUtil.updateSecondCommand(display, panel, input);
    return;
  }

  public final void onItemChanged(TextInput input) {
    AppUtil.updateSecondCommand(display, panel, input);
    return;
  }
}
