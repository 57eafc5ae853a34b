package unnamed;

import javax.microedition.lcdui.Command;

/**
 * Alert shown when a request times out. Retry (the FIRE key or the retry command) brings back the
 * request's progress screen, if it had one, and sends the same request again; back leaves the
 * request ended. A cached request's alert is in OK mode, as its error screen would be.
 */
public final class ActionScreen extends MessageDialog {
  private NetRequest action;
  private ScreenWrapper progress;

  public ActionScreen(AppScreen owner, String title, String text) {
    super(owner, title, text);
    setExtraCommand(AppUtil.prevCommand, 1, true);
  }

  /** The request that retry sends again */
  public final void setOnAction(NetRequest request) {
    action = request;
  }

  /** The progress screen that the request was shown with */
  public final void setOnDone(ScreenWrapper wrapper) {
    progress = wrapper;
  }

  public final void setCached(boolean cached) {
    setOkMode(cached);
  }

  public final boolean handleCommand(Command command, Widget focused) {
    if (command == AppUtil.prevCommand && action != null) {
      if (progress != null) {
        display.pushState(progress);
      } else {
        display.popState(this);
      }
      // The request keeps its listeners, so it only has to be queued again.
      MainMidlet.getController().enqueue(action);
      return true;
    }
    return super.handleCommand(command, focused);
  }
}
