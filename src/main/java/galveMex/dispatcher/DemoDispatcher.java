/*
 * Shows the trial notice. A message dialog takes the demo title, and its body is the trial message
 * read from the midlet singleton when the action fires; the dialog then replaces the current
 * screen.
 */
package galveMex.dispatcher;

import galveMex.AppStrings;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.MessageDialog;
import unnamed.BaseMenuScreen;
import unnamed.AppUtil;
import unnamed.NetRequest;
import unnamed.MainMidlet;

public class DemoDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        MessageDialog aboutAlert;
        aboutAlert = new MessageDialog(menuScreen, AppStrings.demoTitle,
                MainMidlet.getInstance().getTrialMessage(), 2);
        // Set before replaceScreen, so the dialog already carries the backspace command when it
        // goes in.
        aboutAlert.setExtraCommand(AppUtil.backspaceCommand, 1, true);
        menuScreen.replaceScreen(aboutAlert);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
