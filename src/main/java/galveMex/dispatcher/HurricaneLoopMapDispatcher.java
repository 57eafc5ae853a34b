/*
 * Requests and shows the hurricane loop. onAction asks the session URL for fmt png with scale 0,
 * sized to the map theme's content area, with anim set to horiz. It also passes maxFrames as
 * frames, bufSize as rspMaxLen, and serverDrawnHurrTimestamp as stampTime, then hands the request
 * to the menu screen. onActionWithData loads the response's state into a TileTable and shows it in
 * a PhotoViewScreen.
 */
package galveMex.dispatcher;

import java.io.IOException;

import galveMex.UiConfig;

import unnamed.GameSession;
import unnamed.TileTable;
import unnamed.PhotoViewScreen;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.HttpRequest;
import unnamed.TitleBarScreen;
import unnamed.NetRequest;
import unnamed.AppConfig;

public class HurricaneLoopMapDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        HttpRequest loopRequest;

        loopRequest = new HttpRequest();
        loopRequest.setUrl(gameSession.url);
        loopRequest.put("fmt", "png");
        loopRequest.putInt("scale", 0);
        loopRequest.putInt("w",
                TitleBarScreen.contentWidth(UiConfig.mapThemeStyle));
        loopRequest.putInt("h",
                TitleBarScreen.contentHeight(UiConfig.mapThemeStyle));
        loopRequest.put("anim", "horiz");
        loopRequest.putInt("frames", AppConfig.maxFrames);
        loopRequest.putInt("rspMaxLen", AppConfig.bufSize);

        loopRequest.putBoolean("stampTime",
                UiConfig.serverDrawnHurrTimestamp);

        menuScreen.handleEvent(loopRequest);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) throws IOException {
        TileTable tileset;

        tileset = new TileTable();
        // The response is cast without an instanceof check, so any NetRequest that is not an
        // HttpRequest throws ClassCastException before a screen is built.
        tileset.loadFromState(((HttpRequest) rsp).stateName());
        menuScreen.showScreen(new PhotoViewScreen(menuScreen, gameSession, UiConfig.mapThemeStyle, tileset));
    }
}
