/*
 * Shows a titled list of service choices; the chosen entry's short id opens phone entry, a
 * confirmation, an info dialog or an unsupported-feature dialog. Dismiss and cancel return to the
 * parent. After a size change it requests configuration and, on the update response, rebuilds the
 * main menu at this screen's position and activates it.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;

public final class SelectScreen extends AppScreen implements ResultListener {

  public SelectScreen(final BaseScreen parent) {
    super(parent);
    // titleBar is already set here because field initializers run after super(parent) and before
    // this body.
    final TextBlock header;
    (header = new TextBlock(galveMex.AppStrings.selectTitle, 1, 0, 0, this.titleBar.getBody().getInnerWidth(),
        this.titleBar.getBody().getInnerHeight())).setEnabled(true);
    this.titleBar.getBody().addChild(header);
    final String[] labels = UiHelper.mapIndicesToStrings(galveMex.ServiceActions.shortIds, galveMex.AppStrings.selectItems);
    final ChoiceOptions layout = new ChoiceOptions();
    layout.setImage(((GameScreen) this.display).theme.listImage);
    // The layout is marked dirty when the items need more height than the header provides.
    layout.dirty = ItemList.computeItemOffset(labels.length, layout) > header.getInnerHeight();
    final ItemList list;
    (list = new ItemList(header.getInnerWidth(), header.getInnerHeight(), labels, this, layout)).setEnabled(true);
    header.addChild(list);
  }

  protected final void onStart() {
    this.titleBar.startAnimation();
    this.titleBar.setSelectable(false);
    ((GameScreen) this.display).addCommand(AppUtil.backCommand);
  }

  protected final void onStop() {
    this.titleBar.stopAnimation();
    this.titleBar.setSelectable(true);
    ((GameScreen) this.display).removeCommand(AppUtil.backCommand);
  }

  protected final void attachView() {
    ((GameScreen) this.display).pushScreen(this.titleBar);
  }

  protected final void detachView() {
    ((GameScreen) this.display).removeScreen(this.titleBar);
  }

  public final boolean handleCommand(final Command command, final Widget source) {
    if (AppUtil.isDismissCommand(command)) {
      this.display.replaceState(this.parent);
      return true;
    }
    return false;
  }

  public final void onSizeChanged(final int width, final int height) {
    // Pushes this screen again, clears pending transitions, then sends the configuration request
    // whose response onStateEntered handles.
    this.display.pushState(this);
    this.transitionHandler.clear();
    this.display.pushState(GalveMexMidlet.createRequest(this));
  }

  public final void onStateEntered(final NetRequest request) {
    if (request instanceof HttpRequest) {
      final HttpRequest httpRequest = (HttpRequest) request;
      try {
        final String action = httpRequest.get("req", null);
        // Only the update action is handled; other responses are ignored.
        if (galveMex.ServiceActions.updateAction.equals(action)) {
          final RecordingData record = new RecordingData();
          record.load(httpRequest.stateName());
          GalveMexMidlet.applyConfig(record, httpRequest);
          final BaseMenuScreen menu = new MenuPage(null, GalveMexMidlet.getMainMenu()).resolveMenu(this);
          this.display.replaceState(menu);
          menu.activate();
        }
        return;
      } catch (final IOException e) {
        this.handleError(e, request);
        return;
      }
    }
  }

  public final void onResult(final ItemList list) {
    // The selected index is mapped through shortIds to an action id; ids other than 0, 1 and 2
    // show the unsupported dialog.
    switch (galveMex.ServiceActions.shortIds[list.getSelectedIndex()]) {
      case 0: {
        this.display.pushState(new PhoneEntryState(this));
        return;
      }
      case 1: {
        this.display.pushState(new ConfirmationScreen(this));
        return;
      }
      case 2: {
        final MessageDialog dialog = new MessageDialog(this, galveMex.AppStrings.infoTitle, galveMex.AppStrings.infoText);
        this.display.pushState(dialog);
        return;
      }
      default: {
        this.display.pushState(new MessageDialog(this, Labels.unsupportedTitle, Labels.unsupportedError));
        return;
      }
    }
  }

  public final void onCancel() {
    this.display.replaceState(this.parent);
  }

  /**
   * Its animation runs only between onStart and onStop.
   */
  private TitleBarScreen titleBar = new TitleBarScreen(19);
}
