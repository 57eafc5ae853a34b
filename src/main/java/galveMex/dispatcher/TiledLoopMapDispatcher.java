/*
 * Shows the tiled loop map for the selected location. An ImageStripScreen is built from the
 * session, the map theme style and that location, then shown directly; no request comes from this
 * handler, so the response hook does nothing.
 */
package galveMex.dispatcher;

import galveMex.GalveMexMidlet;
import galveMex.UiConfig;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.ImageStripScreen;
import unnamed.NetRequest;

public class TiledLoopMapDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        ImageStripScreen downloader;

        downloader = new ImageStripScreen(menuScreen, gameSession, UiConfig.mapThemeStyle,
                GalveMexMidlet.getSelectedLocation());
        menuScreen.showScreen(downloader);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest req) {
    }
}
