/*
 * Shows an error message dialog in which '#' opens a second dialog with the technical detail text,
 * if there is any; every other key goes to the base dialog.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public class ErrorDetailScreen extends MessageDialog {
  private String detail;

  public ErrorDetailScreen(BaseScreen parent, String text, String detail) {
    super(parent, Labels.uncaughtExceptionTitle, text);
    this.detail = detail;
    return;
  }

  public ErrorDetailScreen(BaseScreen parent, AppException error) {
    this(parent, error.getMessage(), error.getDetail());
    // okMode follows whether the error was already reported.
    okMode = error.reported;
    return;
  }

  public boolean handleKey(int keyCode, boolean down) {
    boolean handled = true;
    // '#' shows the technical details
    if (keyCode == Canvas.KEY_POUND && detail != null) {
      display.pushState(new MessageDialog(this, Labels.techDetailsTitle, detail));
    } else {
      handled = super.handleKey(keyCode, down);
    }
    return handled;
  }
}
