/*
 * Requests a forecast graph image sized to the current screen and opens a forecast screen once the
 * image arrives. onAction shows the menu screen and builds an HTTP request for the session URL. It
 * adds the drawing area size, the size limits, the selected location and the image format, then
 * passes the request on as an event. The reply comes back through onActionWithData, which loads
 * the image bundle and shows it together with the session's follow-up URL.
 */
package galveMex.state.forecast;

import galveMex.GalveMexMidlet;
import galveMex.UiConfig;

import unnamed.BaseMenuScreen;
import unnamed.GameSession;
import unnamed.ImageBundle;
import unnamed.PageHandler;
import unnamed.HttpRequest;
import unnamed.NetRequest;
import unnamed.UiSettings;
import unnamed.TitleBarScreen;

final class ForecastLoader implements PageHandler {
    public final void onAction(BaseMenuScreen source, GameSession session) {
        source.showScreen(source);
        HttpRequest req = new HttpRequest();
        NetRequest result = req;
        req.setUrl(session.url);
        
        // The height leaves room for the scroll arrow plus one pixel, e.g. content height 200 and
        // arrow size 8 give h = 191.
        result.putInt("h", TitleBarScreen.contentHeight(UiConfig.forecastGraphThemeStyle) //$NON-NLS-1$
                - UiSettings.arrowSize - 1);
        result.putInt("w", TitleBarScreen.contentWidth(UiConfig.forecastGraphThemeStyle)); //$NON-NLS-1$
        result.putInt("maxWidth", UiConfig.fcstGraphMaxWidth); //$NON-NLS-1$
        result.putInt("maxHeight", UiConfig.fcstGraphMaxHeight); //$NON-NLS-1$
        result.putInt("locationId", GalveMexMidlet.getSelectedLocation().id); //$NON-NLS-1$
        result.put("fmt", "png"); //$NON-NLS-1$ //$NON-NLS-2$
        
        // The built request is handed back to the menu screen, which sends it; the reply arrives
        // later through onActionWithData.
        source.handleEvent(result);
    }

    public final void onActionWithData(BaseMenuScreen source, GameSession session, NetRequest result) {
        try {
            // Replies that are not HttpRequest are ignored.
            if (result instanceof HttpRequest) {
                ImageBundle lb = new ImageBundle();
                // Collecting garbage before decoding frees memory for what may be a large graph
                // image.
                System.gc();
                lb.load(((HttpRequest) result).stateName());
                source.showScreen(new ForecastScreen(source, lb, session.requestUrl));
            }

        } catch (Throwable t) {
            source.handleError(t, result);
        }
    }
}
