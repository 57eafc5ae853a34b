/*
 * Opens the storm-watch list at once, with no request of its own. The BubbleListScreen is built on
 * the map theme style with null in the place where the tiled bubble map handler passes the
 * selected location.
 */
package galveMex.dispatcher;

import galveMex.UiConfig;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.BubbleListScreen;
import unnamed.NetRequest;

public class HurricaneStormwatchDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        BubbleListScreen downloader;

        downloader = new BubbleListScreen(menuScreen, gameSession, UiConfig.mapThemeStyle, null);
        menuScreen.showScreen(downloader);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) {
    }
}
