/*
 * Builds the outlook forecast panels and opens them in a ForecastGraphState, using the same
 * cache-or-delay choice as the hourly dispatcher. Panel width comes from the label and temperature
 * texts, and the column count is forced to at least 4 before the cap is applied.
 */
package galveMex.state.forecast;

import javax.microedition.lcdui.Image;

import galveMex.UiConfig;

import unnamed.AppConfig;
import unnamed.BaseMenuScreen;
import unnamed.ConnectionInfo;
import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.IconEntry;
import unnamed.MainMidlet;
import unnamed.NetRequest;
import unnamed.PageHandler;
import unnamed.TitleBarScreen;
import unnamed.UiSettings;

public class ForecastMenuState$OutlookForecastDispatcher implements PageHandler {
    	private Image[] cachedImages;
    	private ConnectionInfo[] outlookData;
    	private IconEntry[] iconData;

    	public ForecastMenuState$OutlookForecastDispatcher(ConnectionInfo[] outlookData, IconEntry[] iconData) {
    		this.outlookData = outlookData;
    		this.iconData = iconData;

    		// Pre-build images if not in delay mode
    		if (!UiSettings.delayFcstPanelCreation) {
    			// Rendered eagerly unless delayed panel creation is enabled, in which case
    			// onAction renders on demand.
    			cachedImages = buildImages(outlookData, iconData);
    		}
    	}


    	public final void onAction(BaseMenuScreen menu, GameSession session) {
    		Image[] images = null;

    		// Build on-demand if in delay mode, otherwise use cached
    		if (UiSettings.delayFcstPanelCreation) {
    			images = buildImages(outlookData, iconData);
    		} else {
    			images = cachedImages;
    		}

    		ForecastGraphState panel = new ForecastGraphState(menu, session.title, images, session.requestUrl);
    		(menu).showScreen(panel);
    	}

    	public final void onActionWithData(BaseMenuScreen menu, GameSession session, NetRequest response) {
    	}


    	/**
    	 * icons must hold at least one entry, because its first image sets the icon size used for
    	 * the minimum width and the height formula.
    	 */
    	private static Image[] buildImages(ConnectionInfo[] infos, IconEntry[] icons) {
            int fcstIconHeight = icons[0].image.getHeight();
			int fcstPfd = icons[0].image.getWidth();
			ForecastIcons popIcons =
				new ForecastIcons(UiConfig.precipFillOffsetX, UiConfig.precipFillOffsetY);
			int panelWidth = 0;
			int contentWidth = TitleBarScreen.contentWidth(8);
			int imageHeightMax = 0;
			panelWidth = ForecastGraphState.maxOutlookWidth(infos,
				Math.max(fcstPfd, popIcons.getBaseWidth()));
			int colCount = 0;
			int imageWidth = 0;
			// The column count never drops below 4 before the cap. For example, a content width of
			// 240 and a panel width of 70 give 240 / 73 = 3, which is raised to 4, so each image
			// is 60 wide and narrower than the text it measured.
			colCount = Math.max(((int) (contentWidth / (panelWidth + 3))), (4));
			if ((colCount > AppConfig.maxForecastPanels)) {
				colCount = AppConfig.maxForecastPanels;
			}
			imageWidth = contentWidth / colCount;
			imageHeightMax = ForecastGraphState.computeOutlookHeight(fcstIconHeight, popIcons
				.getBaseHeight());
			Image[] simages = null;
			simages = ForecastGraphState.renderOutlookImages(infos, icons, popIcons, ((GameScreen) MainMidlet
				.getCanvas()).theme.fillColor, ((GameScreen) MainMidlet.getCanvas()).theme.inkColor, imageWidth,
				imageHeightMax, panelWidth);
            return simages;
    	}

    }
