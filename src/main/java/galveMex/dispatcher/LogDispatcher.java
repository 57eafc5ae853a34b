/*
 * Shows the log. The current screen is replaced by a message dialog titled with the log title,
 * whose body is AppUtil.getLog() read when the action fires. No request is made, so the hook is
 * empty.
 */
package galveMex.dispatcher;

import galveMex.AppStrings;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.MessageDialog;
import unnamed.BaseMenuScreen;
import unnamed.AppUtil;
import unnamed.NetRequest;

public class LogDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        menuScreen.replaceScreen(new MessageDialog(menuScreen, AppStrings.logTitle,
                AppUtil.getLog()));
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
