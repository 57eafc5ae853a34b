/*
 * Builds the hourly forecast panels and opens them in a ForecastGraphState when its menu entry is
 * chosen. With delayed panel creation off, the images are rendered once in the constructor and
 * reused on every action. With it on, they are rendered anew on each action.
 */
package galveMex.state.forecast;

import javax.microedition.lcdui.Image;

import galveMex.UiConfig;

import unnamed.AppConfig;
import unnamed.BaseMenuScreen;
import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.IconEntry;
import unnamed.MainMidlet;
import unnamed.Metrics;
import unnamed.NetRequest;
import unnamed.PageHandler;
import unnamed.TitleBarScreen;
import unnamed.UiSettings;

public class ForecastMenuState$HourlyForecastDispatcher implements PageHandler {
    	private Image[] cachedImages;
    	private Metrics[] hourlyData;
    	private IconEntry[] iconData;

    	public ForecastMenuState$HourlyForecastDispatcher(Metrics[] hourlyData, IconEntry[] iconData) {
    		this.hourlyData = hourlyData;
    		this.iconData = iconData;

    		// Pre-build images if not in delay mode
    		if (!UiSettings.delayFcstPanelCreation) {
    			// Rendering here happens while the menu's handler table is built, so the cost
    			// falls on opening the forecast menu instead of on selecting the entry.
    			cachedImages = buildImages(hourlyData, iconData);
    		}
    	}


    	public final void onAction(BaseMenuScreen menu, GameSession session) {
    		Image[] images = null;

    		// Build on-demand if in delay mode, otherwise use cached
    		if (UiSettings.delayFcstPanelCreation) {
    			images = buildImages(hourlyData, iconData);
    		} else {
    			images = cachedImages;
    		}

    		// The session supplies the title and the URL that the graph's view command will open.
    		ForecastGraphState panel = new ForecastGraphState(menu, session.title, images, session.requestUrl);
    		(menu).showScreen(panel);
    	}

    	public final void onActionWithData(BaseMenuScreen menu, GameSession session, NetRequest response) {
    	}


    	/**
    	 * Sizes the panels from the data and the icons, works out how many columns fit in the
    	 * content width, and renders the images. icons must hold at least one entry, because its
    	 * first image sets the icon height and width.
    	 */
    	private static Image[] buildImages(Metrics[] metrics, IconEntry[] icons) {
            int fcstIconWidth = 0;
            int fcstIconHeight = icons[0].image.getHeight();
			int fcstPfd = icons[0].image.getWidth();
			ForecastIcons popIcons =
				new ForecastIcons(UiConfig.precipFillOffsetX, UiConfig.precipFillOffsetY);
			int panelWidth = 0;
			int contentWidth = TitleBarScreen.contentWidth(8);
			int imageHeightMax = 0;

			// Compute panel width
			panelWidth = ForecastGraphState.maxHourlyWidth(metrics,
				Math.max(fcstPfd, popIcons.getBaseWidth()));
			// Trims 2 pixels when the width exceeds the icon width by at least 2, so panels are
			// not wider than they need to be.
			if ((panelWidth >= fcstPfd + 2)) {
				panelWidth = panelWidth - 2;
			}
			fcstIconWidth = panelWidth;
			int colCount = 0;

			// Compute columns per row
			colCount = (int) (contentWidth / (fcstIconWidth + 3));
			if ((colCount > AppConfig.maxForecastPanels)) {
				colCount = AppConfig.maxForecastPanels;
			}
			int imageWidth = (int) (contentWidth / colCount);
			int imageMargin = fcstIconWidth;
			imageHeightMax = ForecastGraphState.computeHourlyHeight(fcstIconHeight, popIcons.getBaseHeight());
			Image[] simages = null;
			simages = ForecastGraphState.renderHourlyImages(metrics, icons, popIcons, ((GameScreen) MainMidlet
				.getCanvas()).theme.fillColor, ((GameScreen) MainMidlet.getCanvas()).theme.inkColor, imageWidth,
				imageHeightMax, imageMargin);
            return simages;
    	}

    }
