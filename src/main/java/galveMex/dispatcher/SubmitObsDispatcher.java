/*
 * Opens the observation form, but only after checking for a display name. With a blank name, a
 * DisplayNameScreen replaces the current screen. Otherwise onAction builds a request whose "req"
 * field is the personal obs data action and passes it to the menu screen. onActionWithData then
 * fills an IconTable from the returned state and shows a RequestForm with the session title and
 * the selected location's name.
 */
package galveMex.dispatcher;

import java.io.IOException;

import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;

import unnamed.GameSession;
import unnamed.DisplayNameScreen;
import unnamed.PageHandler;
import unnamed.BaseMenuScreen;
import unnamed.AppUtil;
import unnamed.HttpRequest;
import unnamed.IconTable;
import unnamed.NetRequest;
import unnamed.RequestForm;
import unnamed.MainMidlet;

public class SubmitObsDispatcher implements PageHandler {
    public final void onAction(BaseMenuScreen menuScreen, GameSession gameSession) {
        HttpRequest req;

        if (AppUtil.isBlank(MainMidlet.getSettings().displayName)) {
            menuScreen.replaceScreen(new DisplayNameScreen(menuScreen, gameSession, this));
            return;
        }
        req = new HttpRequest();
        req.put("req", ServiceActions.getPersonalObsDataAction);
        menuScreen.handleEvent(req);
    }

    public final void onActionWithData(BaseMenuScreen menuScreen, GameSession gameSession, NetRequest rsp) throws IOException {
        IconTable iconTable;
        HttpRequest httpReq;

        // A response that is not an HttpRequest is ignored, and no form is shown.
        if (rsp instanceof HttpRequest) {
            httpReq = (HttpRequest) rsp;
            iconTable = new IconTable();
            iconTable.loadFromState(httpReq.stateName());
            menuScreen.showScreen(new RequestForm(menuScreen, gameSession.title,
                    GalveMexMidlet.getSelectedLocation().name, iconTable));
        }
    }
}
