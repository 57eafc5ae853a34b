/*
 * Shows the locations list titled with the session's title, passing false as the last
 * LocationsScreen argument; nothing is requested, so the response hook stays empty.
 */
package galveMex.dispatcher;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.LocationsScreen;
import unnamed.NetRequest;

public class LocationsDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        menuScreen.showScreen(new LocationsScreen(menuScreen, gameSession.title, false));
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
