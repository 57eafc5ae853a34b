/*
 * Opens a submenu: the action shows a MenuPage built from the current menu screen and the session,
 * and the response hook is empty because nothing is requested.
 */
package galveMex.dispatcher;

import unnamed.GameSession;
import unnamed.MenuPage;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.NetRequest;

public class SubmenuDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        menuScreen.showScreen(new MenuPage(menuScreen, gameSession));
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
