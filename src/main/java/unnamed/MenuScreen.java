package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.ServiceActions;

/**
 * Notify Me home for a user whose alerts are set up. Each row's index maps through
 * ServiceActions.fullIds to the id that onResult switches on: alert settings per location, enable,
 * disable or snooze alerts, and information.
 */
public final class MenuScreen extends AppScreen implements ResultListener {

  public MenuScreen(final BaseScreen parent) {
    super(parent);
    final TextBlock header;
    (header = new TextBlock(AppStrings.notifyTitle, 1, 0, 0, this.titleBar.getTopOffset().getInnerWidth(),
        this.titleBar.getTopOffset().getInnerHeight())).setEnabled(true);
    this.titleBar.getTopOffset().addChild(header);
    final String[] labels = UiHelper.mapIndicesToStrings(ServiceActions.fullIds, AppStrings.notifyItems);
    final ChoiceOptions layout = new ChoiceOptions();
    layout.setImage(((GameScreen) this.display).theme.listImage);
    // Marks the layout when the rows need more height than the header provides.
    layout.dirty = ItemList.computeItemOffset(labels.length, layout) > header.getInnerHeight();
    final ItemList list;
    (list = new ItemList(header.getInnerWidth(), header.getInnerHeight(), labels, this, layout)).setEnabled(true);
    header.addChild(list);
  }

  protected final void onStart() {
    this.titleBar.startAnimation();
    ((GameScreen) this.display).addCommand(AppUtil.backCommand);
  }

  protected final void onStop() {
    this.titleBar.stopAnimation();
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

  /**
   * The reply to an alert action carries the server's message, shown as the result.
   */
  public final void onStateEntered(final NetRequest request) {
    if (request instanceof HttpRequest) {
      final HttpRequest httpRequest = (HttpRequest) request;
      try {
        final String action = httpRequest.get("req", null);
        if (action.equals(ServiceActions.alertEnableAction) || action.equals(ServiceActions.alertDisableAction)
            || action.equals(ServiceActions.alertSnoozeAction)) {
          final ImageListRecord record = new ImageListRecord();
          record.load(httpRequest.stateName());
          this.display.pushState(new MessageDialog(this, AppStrings.resultTitle, record.title, record.images));
        }
      } catch (final IOException e) {
        this.handleError(e, request);
      }
    }
  }

  public final void onResult(final ItemList list) {
    switch (ServiceActions.fullIds[list.getSelectedIndex()]) {
      case 0: {
        this.display.pushState(new TrackListScreen(this, AppConfig.hasLbs));
        return;
      }
      case 1: {
        this.sendAction(ServiceActions.alertEnableAction);
        return;
      }
      case 2: {
        this.sendAction(ServiceActions.alertDisableAction);
        return;
      }
      case 3: {
        this.sendAction(ServiceActions.alertSnoozeAction);
        return;
      }
      case 4: {
        this.display.pushState(new MessageDialog(this, AppStrings.infoTitle, AppStrings.infoText));
        return;
      }
      default: {
        this.display.pushState(new MessageDialog(this, Labels.unsupportedTitle, Labels.unsupportedError));
        return;
      }
    }
  }

  private void sendAction(final String action) {
    final HttpRequest request = new HttpRequest();
    request.put("req", action);
    this.openScreen(this, request, true);
  }

  public final void onCancel() {
    this.display.replaceState(this.parent);
  }

  /**
   * Initialized before the constructor body runs, so the constructor can already use it.
   */
  private TitleBarScreen titleBar = new TitleBarScreen(19);
}
