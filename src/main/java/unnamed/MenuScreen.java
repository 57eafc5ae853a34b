package unnamed;

import java.io.IOException;

import galveMex.AppStrings;
import galveMex.ServiceActions;

/**
 * Notify Me home for a user whose alerts are set up. Each row's index maps through
 * ServiceActions.fullIds to the id that onResult switches on: alert settings per location, enable,
 * disable or snooze alerts, and information.
 */
public final class MenuScreen extends TitledScreen implements ResultListener {

  public MenuScreen(final BaseScreen parent) {
    super(parent, 19);
    this.addList(AppStrings.notifyTitle, UiHelper.mapIndicesToStrings(ServiceActions.fullIds, AppStrings.notifyItems),
        this);
  }

  /**
   * The reply to an alert action carries the server's message, shown as the result.
   */
  public final void onStateEntered(final NetRequest request) {
    if (request instanceof HttpRequest) {
      final HttpRequest httpRequest = (HttpRequest) request;
      try {
        final String action = httpRequest.get("req", null);
        if (ServiceActions.alertEnableAction.equals(action) || ServiceActions.alertDisableAction.equals(action)
            || ServiceActions.alertSnoozeAction.equals(action)) {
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
}
