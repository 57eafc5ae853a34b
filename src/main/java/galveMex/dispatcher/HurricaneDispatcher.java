/*
 * Loads the hurricane preview in two steps. onAction builds a request to the session URL that
 * passes the map theme's content height as "h" and width as "w", plus the zeroSprites,
 * hasTranslucent and timestamp-anchor settings, and hands it to the menu screen. onActionWithData
 * reads a returned HttpRequest's state into a SpriteMapEntity and shows it in a PreviewScreen.
 */
package galveMex.dispatcher;

import java.io.IOException;

import galveMex.UiConfig;

import unnamed.GameSession;
import unnamed.PreviewScreen;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.HttpRequest;
import unnamed.SpriteMapEntity;
import unnamed.TitleBarScreen;
import unnamed.NetRequest;
import unnamed.AppConfig;

public class HurricaneDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        HttpRequest hurricaneRequest;

        hurricaneRequest = new HttpRequest();
        hurricaneRequest.setUrl(gameSession.url);
        // Height and width both come from mapThemeStyle, the same style later given to
        // PreviewScreen, so the request and the screen are sized from one style.
        hurricaneRequest.putInt("h",
                TitleBarScreen.contentHeight(UiConfig.mapThemeStyle));
        hurricaneRequest.putInt("w",
                TitleBarScreen.contentWidth(UiConfig.mapThemeStyle));
        hurricaneRequest.putBoolean("zeroSprites", UiConfig.zeroSprites);
        hurricaneRequest.putBoolean("hasTranslucent", AppConfig.hasTranslucent);
        hurricaneRequest.put("timeStampAnchor", AppConfig.timestampAnchor);
        menuScreen.handleEvent(hurricaneRequest);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) throws IOException {
        SpriteMapEntity spriteMap;
        HttpRequest httpReq;

        // A response of any other NetRequest type is ignored.
        if (rsp instanceof HttpRequest) {
            httpReq = (HttpRequest) rsp;
            spriteMap = new SpriteMapEntity();
            spriteMap.loadFromState(httpReq.stateName());
            menuScreen.showScreen(new PreviewScreen(menuScreen, spriteMap,
                    UiConfig.mapThemeStyle, gameSession));
        }
    }
}
