/*
 * Runs the forecast options menu: each item type is routed to a PageHandler through a string-keyed
 * table, and the menu's soft-key commands and server responses are handled here. The MML and graph
 * handlers are static and shared. The hourly and outlook dispatchers are created per menu from the
 * forecast data, and may render their images during construction. An update response rebuilds this
 * menu on top of a fresh main menu and restores the current selection.
 */
package galveMex.state.forecast;

import java.util.Hashtable;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;

import unnamed.AppConfig;
import unnamed.AppUtil;
import unnamed.BaseMenuScreen;
import unnamed.BaseScreen;
import unnamed.CommandMenu;
import unnamed.GameDataLoader;
import unnamed.GameScreen;
import unnamed.HttpRequest;
import unnamed.ImageListRecord;
import unnamed.LocationsScreen;
import unnamed.MenuPage;
import unnamed.MessageDialog;
import unnamed.NetRequest;
import unnamed.PageHandler;
import unnamed.RecordingData;
import unnamed.ResultListener2;
import unnamed.UiSettings;
import unnamed.Widget;

/**
 * Handles the forecast options menu.
 */
public final class ForecastMenuState extends MenuPage implements ResultListener2 {
	private String location;
	private GameDataLoader forecastInfo;
	/**
	 * These three handlers are shared by every instance, because they hold no per-menu data.
	 */
	private static PageHandler graphDispatcher = new ForecastLoader();
	private static PageHandler mmlDispatcher = new MmlDispatcher();
	private static PageHandler tabularDispatcher = new TabularMmlDispatcher();

	public ForecastMenuState(BaseScreen screen, GameDataLoader forecastInfo, String locationUrl) {
		super(screen, forecastInfo.data, createHandlers(forecastInfo));
		this.forecastInfo = forecastInfo;
		location = locationUrl;
	}

	/**
	 * Builds the handler table that the menu base uses to look up each item's handler by type key.
	 * A new hourly and outlook dispatcher is built for every menu, so their image caches follow
	 * the forecastInfo passed in.
	 */
	private static Hashtable createHandlers(GameDataLoader forecastInfo) {
		Hashtable handlers = new Hashtable(10);
		handlers.put("MML.MML", mmlDispatcher);
		handlers.put("MML.TabularMML", tabularDispatcher);
		handlers.put("UI.Graph", graphDispatcher);
		handlers.put("UI.12HourForecast", new ForecastMenuState$HourlyForecastDispatcher(forecastInfo.elements,
			forecastInfo.links));
		handlers.put("UI.OutlookForecast", new ForecastMenuState$OutlookForecastDispatcher(forecastInfo.groups,
			forecastInfo.links));
		return handlers;
	}

	public final void onStart() {
		titleBar.startAnimation();
		titleBar.setSelectable(false);
		((GameScreen) display).addCommand(AppUtil.backCommand);
		// With plain context commands, expand and the optional view command are added directly, in
		// an order that depends on the soft-key layout. Otherwise one help command is added, which
		// later opens a menu holding those commands.
		if (UiSettings.plainContextMenuCommands) {
			if (AppConfig.reverseSoftKeyOrder) {
				((GameScreen) display).addCommand(AppUtil.expandCommand);
				// The view command is offered only when a location URL exists.
				if (!AppUtil.isNullOrEmpty(location)) {
					((GameScreen) display).addCommand(AppUtil.viewCommand);
				}
			} else {
				if (!AppUtil.isNullOrEmpty(location)) {
					((GameScreen) display).addCommand(AppUtil.viewCommand);
				}
				((GameScreen) display).addCommand(AppUtil.expandCommand);
			}
		} else {
			((GameScreen) display).addCommand(AppUtil.helpCommand);
		}
	}

	public final void onStop() {
		titleBar.stopAnimation();
		titleBar.setSelectable(true);
		((GameScreen) display).removeCommand(AppUtil.backCommand);
		// The view command is removed even when it was never added.
		if (UiSettings.plainContextMenuCommands) {
			((GameScreen) display).removeCommand(AppUtil.expandCommand);
			((GameScreen) display).removeCommand(AppUtil.viewCommand);
		} else {
			((GameScreen) display).removeCommand(AppUtil.helpCommand);
		}
	}

	public final boolean handleCommand(Command command, Widget widget) {
		if (AppUtil.isDismissCommand(command)) {
			display.pushState(parent);
			return true;
		} else if (command == AppUtil.helpCommand) {
			Command[] commands;
			// The help menu repeats the direct commands and includes view only when there is a
			// location URL.
			if (AppUtil.isNullOrEmpty(location)) {
				commands = new Command[] {AppUtil.expandCommand,};
			} else {
				commands = new Command[] {AppUtil.expandCommand, AppUtil.viewCommand,};
			}
			display.pushState(new CommandMenu(this, items.title, commands));
			return true;
		} else if (command == AppUtil.expandCommand) {
			LocationsScreen lscreen = new LocationsScreen(this, AppStrings.locationsTitle, true);
			// This menu registers as the listener, so the locations screen reports back through
			// onEvent or onCancel.
			lscreen.setListener(this);
			display.pushState(lscreen);
			return true;
		} else if (command == AppUtil.viewCommand) {
			HttpRequest request = new HttpRequest();
			request.setUrl(location);
			openScreen(this, request, true);
			return true;
		}
		return false;
	}

	public final void onCancel() {
		display.pushState(parent);
	}

	public final void onEvent(MenuPage page) {
		BaseMenuScreen screen = page.resolveMenu(this);
		display.pushState(screen);
		// The resolved menu is pushed first, then its handler is run on the selected item, so any
		// screen the handler opens lands on top of it.
		screen.findHandler().onAction(screen, screen.getSelectedItem());
	}

	public final void onStateEntered(NetRequest response) {
		String action = response.get("req", null);
		HttpRequest httpResp = ((HttpRequest) response);
		try {
			// Help responses open a dialog built from the parsed body. Update responses apply the
			// new configuration and rebuild the menu. Every other action goes to the default
			// handling. Any exception in these branches is passed to handleError.
			if (action.equals(ServiceActions.getHelpMmlAction)) {
				ImageListRecord data = new ImageListRecord();
				data.parse(httpResp.stateName());
				display.pushState(new MessageDialog(this, AppStrings.dialogTitle,
					 data.title, data.images));
			} else if (action.equals(ServiceActions.updateAction)) {
				RecordingData request = new RecordingData();
				request.parse(httpResp.stateName());
				GalveMexMidlet.applyConfig(request, httpResp);
				// The rebuilt menu sits on a new main menu, so going back from it reaches the
				// refreshed main menu.
				MenuPage mainPage = new MenuPage(null, GalveMexMidlet.getMainMenu());
				BaseMenuScreen mainScreen = mainPage.resolveMenu(this);
				BaseMenuScreen refreshedScreen = new ForecastMenuState(mainScreen, forecastInfo, location);
				display.pushState(refreshedScreen);
				// The previous selection is restored only when this menu had started, which keeps
				// the user's position after the update.
				if (isStarted()) {
					refreshedScreen.selectItem(getSelectedItem());
					refreshedScreen.activate();
				}
			} else {
				super.onStateEntered(response);
			}
		} catch (Exception e) {
			handleError(e, response);
		}
	}

	public final void close() {
	}
}
