/*
 * Shows the tiled lightning map for the selected location. A MapImageScreen is built from the
 * session, the map theme style and the current location, then shown at once; this handler makes no
 * request, so its response hook is empty.
 */
package galveMex.dispatcher;

import galveMex.GalveMexMidlet;
import galveMex.UiConfig;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.MapImageScreen;
import unnamed.NetRequest;

public class TiledLightningMapDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        MapImageScreen downloader;

        downloader = new MapImageScreen(menuScreen, gameSession, UiConfig.mapThemeStyle,
                GalveMexMidlet.getSelectedLocation());
        menuScreen.showScreen(downloader);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest req) {
    }
}
