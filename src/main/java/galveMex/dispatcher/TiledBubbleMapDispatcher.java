/*
 * Shows the tiled bubble map for the selected location. A BubbleListScreen built from the session,
 * the map theme style and that location is shown directly, with no request from this handler,
 * which leaves the response hook empty.
 */
package galveMex.dispatcher;

import galveMex.GalveMexMidlet;
import galveMex.UiConfig;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.BubbleListScreen;
import unnamed.NetRequest;

public class TiledBubbleMapDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        BubbleListScreen downloader;

        downloader = new BubbleListScreen(menuScreen, gameSession, UiConfig.mapThemeStyle,
                GalveMexMidlet.getSelectedLocation());
        menuScreen.showScreen(downloader);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest req) {
    }
}
