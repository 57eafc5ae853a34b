/*
 * Opens the settings screen by replacing the current screen with a SettingsScreen; no request is
 * made, so the response hook has nothing to do.
 */
package galveMex.dispatcher;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.SettingsScreen;
import unnamed.BaseMenuScreen;
import unnamed.NetRequest;

public class ThemeChooserDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        menuScreen.replaceScreen(new SettingsScreen(menuScreen));
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
