/*
 * Opens language selection: the action shows a LanguageScreen built on the current menu screen,
 * and the response hook does nothing because no request is made.
 */
package galveMex.dispatcher;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.LanguageScreen;
import unnamed.BaseMenuScreen;
import unnamed.NetRequest;

public class LocaleDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        menuScreen.showScreen(new LanguageScreen(menuScreen));
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
