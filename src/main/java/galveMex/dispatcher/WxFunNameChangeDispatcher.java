/*
 * Lets the user change the display name: a DisplayNameScreen replaces the current screen and is
 * given this handler but a null session, unlike the quiz and observation handlers, which pass
 * their session.
 */
package galveMex.dispatcher;

import unnamed.GameSession;
import unnamed.DisplayNameScreen;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.NetRequest;

public class WxFunNameChangeDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        menuScreen.replaceScreen(new DisplayNameScreen(menuScreen, null, this));
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
