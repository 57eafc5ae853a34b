/*
 * Shows forecast detail text for a menu item, in mode 1. When the session already holds usable
 * text, the detail screen opens at once. Otherwise the session URL is requested through the menu,
 * and onActionWithData opens the screen from the parsed reply.
 */
package galveMex.state.forecast;

import java.io.IOException;

import galveMex.GalveMexMidlet;
import galveMex.UiConfig;

import unnamed.BaseMenuScreen;
import unnamed.GameSession;
import unnamed.HttpRequest;
import unnamed.ImageListRecord;
import unnamed.AppUtil;
import unnamed.NetRequest;
import unnamed.PageHandler;

final class MmlDispatcher implements PageHandler {

    	public final void onAction(BaseMenuScreen menu, GameSession session) {
    		// A blank value or the literal "themmlstring" counts as no text, which sends the
    		// request path instead.
    		if ((!AppUtil.isBlank(session.mmlString) && !"themmlstring".equals(session.mmlString))) {
    			ForecastDetailScreen mmlScreen = new ForecastDetailScreen(menu, GalveMexMidlet
    				.getSelectedLocation().name, UiConfig.forecastThemeStyle, session.mmlString, session.images, 1,
    					session.requestUrl);
    			(menu).showScreen(mmlScreen);
    		} else {
    			HttpRequest request = new HttpRequest();
    			request.setUrl(session.url);
    			(menu).handleEvent(request);
    		}
    	}

    	public final void onActionWithData(BaseMenuScreen menu, GameSession session, NetRequest response) throws IOException {
    		// Only HttpRequest responses are parsed; any other response type leaves the screen
    		// unchanged.
    		if (response instanceof HttpRequest) {
    			ImageListRecord imageRecord = new ImageListRecord();
    			// The parsed title becomes the detail text, but the images come from the session
    			// and not from the response.
    			imageRecord.parse(((HttpRequest) response).stateName());
    			ForecastDetailScreen mmlScreen = new ForecastDetailScreen(menu, GalveMexMidlet
    				.getSelectedLocation().name, UiConfig.forecastThemeStyle, imageRecord.title, session.images, 1,
    					session.requestUrl);
    			(menu).showScreen(mmlScreen);
    		}
    	}

    }
