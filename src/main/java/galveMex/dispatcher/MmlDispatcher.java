/*
 * Shows a dialog for the selected location, using content from the session when it has any and
 * from the server otherwise. onAction shows a DialogScreen built from the session's mmlString and
 * images, or else passes a bare request for the session URL to the menu screen. onActionWithData
 * fills an ImageListRecord from the returned state and shows the same kind of dialog from its
 * title and images.
 */
package galveMex.dispatcher;

import java.io.IOException;

import galveMex.GalveMexMidlet;
import galveMex.UiConfig;

import unnamed.GameSession;
import unnamed.ImageListRecord;
import unnamed.AppUtil;
import unnamed.BaseMenuScreen;
import unnamed.HttpRequest;
import unnamed.DialogScreen;
import unnamed.PageHandler;
import unnamed.NetRequest;

public class MmlDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        HttpRequest req;

        // A blank mmlString and the literal "themmlstring" both count as no content, so either one
        // falls through to the request below.
        if (!AppUtil.isBlank(gameSession.mmlString)
                && !"themmlstring".equals(gameSession.mmlString)) {
            menuScreen.showScreen(new DialogScreen(menuScreen, GalveMexMidlet.getSelectedLocation().name,
                    UiConfig.mmlThemeStyle, gameSession.mmlString, gameSession.images));
            return;
        }
        req = new HttpRequest();
        req.setUrl(gameSession.url);
        menuScreen.handleEvent(req);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) throws IOException {
        ImageListRecord imageList;
        HttpRequest httpReq;

        if (rsp instanceof HttpRequest) {
            httpReq = (HttpRequest) rsp;
            imageList = new ImageListRecord();
            imageList.loadFromState(httpReq.stateName());
            menuScreen.showScreen(new DialogScreen(menuScreen, GalveMexMidlet.getSelectedLocation().name,
                    UiConfig.mmlThemeStyle, imageList.title, imageList.images));
        }
    }
}
