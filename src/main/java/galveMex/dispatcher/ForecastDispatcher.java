/*
 * Fetches and shows the forecast for the selected location in two steps. onAction builds an HTTP
 * request to the session URL carrying the location id and forecast icon size, then passes it to
 * the menu screen's handleEvent. onActionWithData fills a GameDataLoader from a returned
 * HttpRequest's state name and shows a ForecastMenuState over it.
 */
package galveMex.dispatcher;

import java.io.IOException;

import galveMex.GalveMexMidlet;
import galveMex.UiConfig;
import galveMex.state.forecast.ForecastMenuState;

import unnamed.GameSession;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.GameDataLoader;
import unnamed.HttpRequest;
import unnamed.NetRequest;

public class ForecastDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        HttpRequest req;
        req = new HttpRequest();
        req.setUrl(gameSession.url);
        // Needs a selected location; a null one would throw NullPointerException when its id is
        // read.
        req.putInt("locationId", GalveMexMidlet.getSelectedLocation().id);
        req.putInt("iconSize", UiConfig.fcstIconSize);

        menuScreen.handleEvent(req);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) throws IOException {
        GameDataLoader gfxTable;
        HttpRequest httpReq;

        // A response that is not an HttpRequest is ignored, and no screen is shown.
        if (rsp instanceof HttpRequest) {
            httpReq = (HttpRequest) rsp;
            gfxTable = new GameDataLoader();
            gfxTable.loadFromState(httpReq.stateName());
            // The screen gets the session's requestUrl, a different field from the url set on the
            // request in onAction.
            menuScreen.showScreen(new ForecastMenuState(menuScreen, gfxTable, gameSession.requestUrl));
        }
    }
}
