/*
 * Shows the about box: when the menu action fires, the current screen is replaced by a message
 * dialog built from the about title and about text strings.
 */
package galveMex.dispatcher;

import galveMex.AppStrings;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.MessageDialog;
import unnamed.BaseMenuScreen;
import unnamed.NetRequest;

public class AboutDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        menuScreen.replaceScreen(new MessageDialog(menuScreen, AppStrings.aboutTitle, AppStrings.aboutText,
                2));
    }

    /**
     * Empty because onAction sends no request, so there is no response to handle.
     */
    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
