/*
 * Base for screens that show a scrollable tiled map inside a panel, with a sliding status bar, and
 * fetch tiles over the network at a stepped set of scales. attachView builds the panel, the status
 * bar and the MapScroller that the subclass creates. Subclasses then build tile requests and
 * dispatch them. Only the current pendingRequest has its responses, completion and errors applied.
 * A response sets the map bounds, labels and zoom levels. The zoom step, held statically in
 * currentZoom and zoomCount and so shared by every instance, decides which commands are offered. A
 * single refreshTask on the shared game timer animates or posts the status text.
 */
package unnamed;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;
import galveMex.UiConfig;

public abstract class TileMapScreen extends AppScreen implements ResultListener2, ResultListener3 {
	protected LabeledItem origin;
	protected GameSession context;
	protected TitleBarScreen panel;
	private int mapIndex;
	protected MapScroller mapLayer;
	/**
	 * Scale values indexed by zoom step minus one. The field is null until setZoomLevels is
	 * called, and while it is null getCurrentScale yields 0.
	 */
	private int[] zoomLevels;
	/**
	 * resetView sets this back to -1, which drops any scale a response supplied.
	 */
	protected int scaleOverride = -1;
	private int projectionId;
	/**
	 * One-based step into zoomLevels. Because it is static, every instance shares it. A value of
	 * 0, or any out-of-range value, makes getCurrentScale return 0.
	 */
	protected static int currentZoom;
	protected static int zoomCount;
	/**
	 * Only results and errors for this exact request are applied. Replies to older requests fail
	 * the identity check and are ignored.
	 */
	protected NetRequest pendingRequest = null;
	/**
	 * At most one timer task exists at a time. Each start method cancels the previous task, and
	 * LoadingAnimationTask stops itself once it no longer matches this field.
	 */
	private TimerTask refreshTask;
	private WrappedText statusBar;
	/**
	 * Holds the pixel width, not the height, of the sizing text in the small font. It sets the
	 * status bar's x offset and its minimum width while the loading dots run.
	 */
	private static final int statusFontHeight = UiSettings.smallFont.stringWidth(AppStrings.statusSizingText);
	protected boolean needsRefresh = true;

	public TileMapScreen(BaseScreen _context, GameSession initializer, int mapIndex,
			LabeledItem origin) {
		super(_context);
		this.context = initializer;
		this.mapIndex = mapIndex;
		this.origin = origin;
	}

	/**
	 * In plain mode each map command sits on the screen itself. Otherwise a single command opens
	 * them all as a menu.
	 */
	public void onStart() {
		((GameScreen) display).addCommand(AppUtil.backCommand);
		if (UiSettings.plainContextMenuCommands) {
			updateCommands();
		} else {
			((GameScreen) display).addCommand(AppUtil.helpCommand);
		}
		updateView();

	}

	public void onStop() {
		((GameScreen) display).removeCommand(AppUtil.backCommand);
		if (UiSettings.plainContextMenuCommands) {
			// Removes every command that updateCommands may have added, whatever the current zoom
			// step is.
			for (Enumeration list = buildCommandList().elements(); list.hasMoreElements();) {
				CommandItem item = (CommandItem) list.nextElement();
				((GameScreen) display).removeCommand(item.getCommand());
			}
			((GameScreen) display).removeCommand(AppUtil.skipCommand);
			((GameScreen) display).removeCommand(AppUtil.trashCommand);
			((GameScreen) display).removeCommand(AppUtil.expandCommand);
			((GameScreen) display).removeCommand(AppUtil.yesCommand);
			((GameScreen) display).removeCommand(AppUtil.undoCommand);
			((GameScreen) display).removeCommand(AppUtil.viewCommand);
		} else {
			((GameScreen) display).removeCommand(AppUtil.helpCommand);
		}
	}

	/**
	 * The kind of panel depends on whether an origin location was given. The map layer is sized to
	 * the panel body's inner area, and the status bar is added to the body after it.
	 */
	protected void attachView() {
		if (origin != null) {
			panel = GalveMexMidlet.createLocationPanel(mapIndex);
		} else {
			panel = GalveMexMidlet.createTextPanel(mapIndex, context.title);
		}
		int statusX = statusFontHeight + 4;
		int statusY = UiSettings.smallFont.getHeight() + 4;
		int statusWidth = UiSettings.horizontalWidgetSpacing;
		int statusHeight = 5;
		int align = 0;
		statusBar = new WrappedText(AppStrings.statusInitialText, statusWidth, statusHeight, statusX, statusY,
				UiSettings.smallFont, align);
		// Caps the bar at the panel's inner width, less one widget spacing on each side and 4 more
		// pixels.
		statusBar.setMaxWidth(panel.getInnerWidth() - (2 * UiSettings.horizontalWidgetSpacing)
				- 4);
		statusBar.setAllBorders(2);
		statusBar.setBordered2(true);
		statusBar.setTransparent(true);
		statusBar.setWrapped(true);
		statusBar.setForegroundOverride(0xFFFFFF);
		statusBar.setBackgroundOverride(0x000000);
		// With transitions on, the bar stays visible but starts at a negative x, so slideStatusIn
		// can animate it into view. Without transitions it is simply hidden.
		if (UiSettings.transitions) {
			statusBar.setVisible(true);
			statusBar.setPosX(-statusX);
		} else {
			statusBar.setVisible(false);
		}
		mapLayer = createLayer(panel.getBody().getInnerWidth(), panel.getBody()
				.getInnerHeight());
		mapLayer.showCorners(15);
		panel.getBody().addChild(mapLayer);
		panel.getBody().addChild(statusBar);
		((GameScreen) display).pushScreen(panel);
		needsRefresh = true;
	}

	/**
	 * Clearing pendingRequest makes late replies fail the identity checks. Dropping refreshTask
	 * makes a running LoadingAnimationTask cancel itself on its next run.
	 */
	protected final void detachView() {
		cancelPendingRequest();
		mapLayer.reset();
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		((GameScreen) display).removeScreen(panel);
	}

	/**
	 * Counts the whole tiles that fit on each axis plus two. For example, with 64-pixel tiles a
	 * 240x320 body gives (3+2)*(5+2)=35. With the cache on, a configured size of 0 doubles this to
	 * 70 and a size of 35 or more replaces it. A smaller nonzero size only prints a warning and
	 * keeps 35.
	 */
	protected static int computeCacheSize(int panelWidth, int panelHeight) {
		int entries = (panelWidth / TileEntity.tileWidth + 2)
				* (panelHeight / TileEntity.tileHeight + 2);
		if (UiConfig.tileCacheEnabled) {
			if (UiConfig.tileCacheSize >= entries) {
				entries = UiConfig.tileCacheSize;
			} else if (UiConfig.tileCacheSize == 0) {
				entries = entries << 1;

			} else {
				System.out
						.println("WARNING - Tile cache size may not be less than the minimum required for this screen. If you are trying to save heap, you should probably disable the tile cache.");
			}
		}
		System.out.println("cacheSize = " + entries);
		return entries;
	}

	protected abstract MapScroller createLayer(int tileWidth, int tileHeight);

	/**
	 * Errors from the add-location, help and update actions go to the superclass handler. Any
	 * other action, including a request with no req value, is shown as an error against the parent
	 * screen.
	 */
	public final void handleError(Throwable t, NetRequest request) {
		String reqCode;
		if (!ServiceActions.addLocationAction.equals(reqCode = request.get("req", null))
				&& !ServiceActions.getHelpMmlAction.equals(reqCode)
				&& !ServiceActions.updateAction.equals(reqCode)) {
			super.showError(getParent(), t, request);
		} else {
			super.handleError(t, request);
		}
	}

	/**
	 * Blank text slides the bar out, and any other text replaces the bar's text and slides it in.
	 * The bar is refreshed in both cases.
	 */
	public final synchronized void showStatus(String status) {
		if (!AppUtil.isBlank(status)) {
			statusBar.setText(status);
			slideStatusIn();
		} else {
			slideStatusOut();
		}
		statusBar.refresh();
	}

	/**
	 * Does nothing until the screen has started, whereas slideStatusOut has no such check.
	 */
	private synchronized void slideStatusIn() {
		if (isStarted()) {
			if (UiSettings.transitions) {
				statusBar.setVisible(true);
				statusBar.startAnimation(new MoveAnimation(10, panel.getPosX() + 5,
						statusBar.getPosY()));
			} else {
				statusBar.setVisible(true);
			}
		}
	}

	/**
	 * Moves the bar left until its right edge meets the panel's left edge. With transitions on, it
	 * stays visible so the move can be seen.
	 */
	private synchronized void slideStatusOut() {
		if (UiSettings.transitions) {
			statusBar.setVisible(true);
			statusBar.startAnimation(new MoveAnimation(20, panel.getPosX() - statusBar.getWidth2(),
					statusBar.getPosY()));
		} else {
			statusBar.setVisible(false);
		}
	}

	protected final synchronized void setZoomLevels(int[] zoomLevels) {
		this.zoomLevels = zoomLevels;
		zoomCount = zoomLevels.length;
	}

	/**
	 * Stores the one-based position of the matching scale. With no match, currentZoom keeps its
	 * old value. With duplicates, the last match wins, and updateCommands runs once per match.
	 */
	protected final synchronized void selectZoom(int currentZoomId) {
		if (this.zoomLevels != null) {
			for (int l = 0; l < zoomLevels.length; l++) {
				if (zoomLevels[l] == currentZoomId) {
					currentZoom = l + 1;
					updateCommands();
				}
			}
		}
	}

	/**
	 * Example: with zoomLevels {500, 1000, 2000}, a currentZoom of 2 returns 1000, while 0 or 4
	 * returns 0.
	 */
	public final synchronized int getCurrentScale() {
		if (zoomLevels != null) {
			if (currentZoom > 0 && currentZoom <= zoomLevels.length) {
				return zoomLevels[currentZoom - 1];
			}
		} else {
			return 0;
		}
		return 0;
	}

	public final synchronized void setScaleOverride(int zoomIndex) {
		scaleOverride = zoomIndex;
	}

	public final synchronized void setProjectionId(int projectionId) {
		this.projectionId = projectionId;
	}

	/**
	 * Adds format, tile size, scale, zoom step, the origin label when present and the screen size.
	 * It then lists the tile coordinates as t[i].x and t[i].y.
	 */
	protected final HttpRequest buildTileRequest(TileEntity[] tiles) {
		HttpRequest request = new HttpRequest(new PipeBuffer(-1));
		request.setUrl(context.url);
		request.put("fmt", "png");
		request.putInt("tileW", UiConfig.tileSize);
		request.putInt("tileH", UiConfig.tileSize);
		request.put("bpp", "8");
		request.putInt("scale", getCurrentScale());
		request.putInt("currentZoom", currentZoom);
		request.putInt("numZooms", zoomCount);
		if (origin != null) {
			request.put("uloc", origin.getLabel());
		}
		request.putInt("w", ((GameScreen) display).getWidth());
		request.putInt("h", ((GameScreen) display).getUsableHeight());
		// tiles are sent nearest to the current cell first
		Vector list = new Vector(tiles.length);
		// Insertion sort by Manhattan distance from the layer's current cell. Example with cell
		// (2,2) and tiles (5,2), (2,3), (0,0): the distances are 3, 1 and 4. The first tile goes
		// into the empty list, (2,3) is inserted before it, and (0,0) is appended.
		int[] xy = mapLayer.getCellIndex();
		for (int j = 0; j < tiles.length; j++) {
			TileEntity tile;
			int aTile = Math.abs((tile = tiles[j]).getTileX() - xy[0])
					+ Math.abs(tile.getTileY() - xy[1]);
			for (int k = 0; k < list.size(); k++) {
				TileEntity t = (TileEntity) list.elementAt(k);
				if (aTile < Math.abs(t.getTileX() - xy[0]) + Math.abs(t.getTileY() - xy[1])) {
					list.insertElementAt(tile, k);
					break;
				} else if (k == list.size() - 1) {
					list.addElement(tile);
					break;
				}
			}
			// The inner loop does not run while the list is empty, so the first tile is added
			// here. After that the loop always places each tile, and a tile at the same distance
			// as others goes after them.
			if (list.size() == 0) {
				list.addElement(tile);
			}
		}
		for (int i = 0; i < list.size(); i++) {
			request.putInt("t[" + i + "].x",
					((TileEntity) list.elementAt(i)).getTileX());
			request.putInt("t[" + i + "].y",
					((TileEntity) list.elementAt(i)).getTileY());
		}
		return request;
	}

	protected final synchronized void sendRequest(HttpRequest request) {
		dispatchRequest(request, null);
	}

	/**
	 * pendingRequest is set before sending, so a reply that arrives straight away already passes
	 * the identity checks.
	 */
	protected final synchronized void dispatchRequest(HttpRequest request, TripleCallback listener) {
		pendingRequest = request;
		request.code = 10;
		transitionHandler.send(request, this, listener);
	}

	/**
	 * Keeps the step within 1 to zoomCount. For example, with zoomCount 3, a shift of +1 from step
	 * 3 is ignored and updateCommands does not run.
	 */
	private void changeZoom(int zoomShift) {
		int newZoom;
		if ((newZoom = currentZoom + zoomShift) > 0 && newZoom <= zoomCount) {
			currentZoom = newZoom;
			updateCommands();
		}
	}

	/**
	 * Builds the menu form of the commands that updateCommands puts on the screen.
	 */
	protected Vector buildCommandList() {
		Vector items = new Vector();
		CommandItem skip = new CommandItem(AppUtil.skipCommand);
		items.addElement(skip);
		CommandItem zoomout = new CommandItem(AppUtil.trashCommand);
		items.addElement(zoomout);
		// select(true) is called on the step-down item at step 1 and on the step-up item at the
		// last step. With no zoom levels it is called on both.
		if (this.zoomLevels != null) {
			if (currentZoom == 1) {
				zoomout.select(true);
			}
			if (currentZoom == zoomCount) {
				skip.select(true);
			}
		} else {
			zoomout.select(true);
			skip.select(true);
		}
		if (origin != null) {
			items.addElement(new CommandItem(AppUtil.expandCommand));
			items.addElement(new CommandItem(AppUtil.yesCommand));
		}
		items.addElement(new CommandItem(AppUtil.undoCommand));
		// The view item is created with true when context.requestUrl is null or empty.
		items.addElement(new CommandItem(AppUtil.viewCommand, (AppUtil.isNullOrEmpty(context.requestUrl))));
		return items;
	}

	/**
	 * Returns true for the commands it handles, except the save-location and view commands, which
	 * return false, as do unknown commands.
	 */
	public boolean handleCommand(Command cmd, Widget source) {
		if (cmd == AppUtil.backCommand) {
			display.replaceState(parent);
			return true;
		} else if (cmd == AppUtil.helpCommand) {
			Vector items = buildCommandList();
			CommandItem[] commands = new CommandItem[items.size()];
			items.copyInto(commands);
			display.pushState(new CommandMenu(this, context.title, commands));
			return true;
		} else if (cmd == AppUtil.skipCommand) {
			// The scale is read before and after the step so the layer can rescale from the old
			// value to the new one. At a limit the step does not change, so both values are equal.
			int scaleBefore = getCurrentScale();
			changeZoom(1);
			mapLayer.scale(scaleBefore, getCurrentScale());
			mapLayer.setEnabled(false);
			resetView();
			return true;
		} else if (cmd == AppUtil.trashCommand) {
			int scaleBefore = getCurrentScale();
			changeZoom(-1);
			mapLayer.scale(scaleBefore, getCurrentScale());
			mapLayer.setEnabled(false);
			resetView();
			return true;
		} else if (cmd == AppUtil.expandCommand) {
			LocationsScreen screen;
			(screen = new LocationsScreen(this, AppStrings.locationsTitle, true)).setListener(this);
			display.pushState(screen);
			return true;
		} else if (cmd == AppUtil.yesCommand) {
			// A layer offset of (0,0) means the map has not moved from its origin, so the
			// unchanged-location message is shown instead of saving.
			if (mapLayer.getPosX2() == 0 && mapLayer.getPosY2() == 0) {
				display.pushState(new MessageDialog(this, AppStrings.saveLocationTitle,
						AppStrings.locationUnchangedMessage));
			} else if (GalveMexMidlet.getLocations().length >= UiConfig.maxLocs) {
				display.pushState(new MessageDialog(this, Labels.noticeTitle,
						AppStrings.tooManyLocationsMessage));
			} else {
				display.pushState(new InputDialog(this, this, AppStrings.saveLocationTitle,
						AppStrings.locationNamePrompt, false));
			}
			return false;
		} else if (cmd == AppUtil.undoCommand) {
			resetView();
			return true;
		} else if (cmd == AppUtil.viewCommand) {
			// Clearing pendingRequest first means replies to the tile request are no longer
			// applied once the linked screen opens.
			cancelPendingRequest();
			HttpRequest data = new HttpRequest();
			data.setUrl(context.requestUrl);
			openScreen(this, data, true);
			return false;
		} else if (cmd == AppUtil.zoomCommand) {
			resetView();
			display.replaceState(this);
			return true;
		}
		return false;
	}

	/**
	 * origin must be non-null here, because the save dialog is reached only through the command
	 * offered when origin is set. The offsets and scale are read before mapLayer.reset, which is
	 * called afterwards.
	 */
	public final void onResult(BaseScreen source, Object result) {
		if (source instanceof InputDialog) {
			HttpRequest data = new HttpRequest();
			data.put("req", ServiceActions.addLocationAction);
			data.putInt("imageryLocation.projectionId", projectionId);
			data.putInt("imageryLocation.pixelOffset.X", mapLayer.getPosX2());
			data.putInt("imageryLocation.pixelOffset.Y", mapLayer.getPosY2());
			data.put("imageryLocation.origin", origin.getLabel());
			data.putInt("imageryLocation.scale", getCurrentScale());
			if (result != null) {
				data.put("LocationName", (String) result);
			}
			mapLayer.reset();
			openScreen(this, data, true);
		}
	}

	/**
	 * Runs only in plain mode, and only when display.popScreen() returns this screen. It removes
	 * all six map commands and then adds back only those that apply to the current step, origin
	 * and URL.
	 */
	protected void updateCommands() {
		if (UiSettings.plainContextMenuCommands && display.popScreen() == this) {
			((GameScreen) display).removeCommand(AppUtil.skipCommand);
			((GameScreen) display).removeCommand(AppUtil.trashCommand);
			((GameScreen) display).removeCommand(AppUtil.expandCommand);
			((GameScreen) display).removeCommand(AppUtil.yesCommand);
			((GameScreen) display).removeCommand(AppUtil.undoCommand);
			((GameScreen) display).removeCommand(AppUtil.viewCommand);
			// Both branches add the same commands, in opposite order.
			if (!AppConfig.reverseSoftKeyOrder) {
				if (!AppUtil.isNullOrEmpty(context.requestUrl)) {
					((GameScreen) display).addCommand(AppUtil.viewCommand);
				}
				((GameScreen) display).addCommand(AppUtil.undoCommand);
				if (origin != null) {
					((GameScreen) display).addCommand(AppUtil.yesCommand);
					((GameScreen) display).addCommand(AppUtil.expandCommand);
				}
				if (currentZoom > 1) {
					((GameScreen) display).addCommand(AppUtil.trashCommand);
				}
				if (currentZoom < zoomCount) {
					((GameScreen) display).addCommand(AppUtil.skipCommand);
				}
			} else {
				if (currentZoom < zoomCount) {
					((GameScreen) display).addCommand(AppUtil.skipCommand);
				}
				if (currentZoom > 1) {
					((GameScreen) display).addCommand(AppUtil.trashCommand);
				}
				if (origin != null) {
					((GameScreen) display).addCommand(AppUtil.expandCommand);
					((GameScreen) display).addCommand(AppUtil.yesCommand);
				}
				((GameScreen) display).addCommand(AppUtil.undoCommand);
				if (!AppUtil.isNullOrEmpty(context.requestUrl)) {
					((GameScreen) display).addCommand(AppUtil.viewCommand);
				}
			}
		}
	}

	/**
	 * Cancels the pending request before resetting the layer, clears the labels and the scale
	 * override, and then asks the subclass to redraw before the commands are recomputed.
	 */
	public synchronized void resetView() {
		cancelPendingRequest();
		mapLayer.reset();
		mapLayer.setLabels((String[]) null);
		setScaleOverride(-1);
		updateView();
		updateCommands();
	}

	/**
	 * Zoom levels are stored before selectZoom runs, because selectZoom searches them for the id
	 * passed from frameCount.
	 */
	public final synchronized void applyResponse(NetRequest request, FrameHeader metadata) {
		if (request == pendingRequest) {
			mapLayer.setBounds(metadata.reserved1, metadata.reserved2, metadata.reserved3,
					metadata.reserved4);
			mapLayer.setEnabled(true);
			mapLayer.setZoom(metadata.frameTimeTags.length);
			mapLayer.setLabels(metadata.frameTimestamps);
			mapLayer.setTextColor(metadata.reserved6);
			setZoomLevels(metadata.frameIndexes);
			selectZoom(metadata.frameCount);
			setScaleOverride(metadata.timeValue);
			setProjectionId(metadata.reserved5);
		}
	}

	/**
	 * Only the current request can clear the pending slot and trigger a redraw.
	 */
	public synchronized void clearPendingRequest(NetRequest request,
			DataLoader dataLoader) {
		if (request == pendingRequest) {
			pendingRequest = null;
			updateView();
		}
	}

	protected abstract void updateView();

	/**
	 * Handles replies by their req value. A reply to update parses and applies a config and then
	 * opens the main menu. A reply to add-location sends a fresh update request sized to the
	 * screen, whose reply then takes the update path. A help reply opens a message dialog.
	 */
	public void onStateEntered(NetRequest request) {
		if (request instanceof HttpRequest) {
			HttpRequest data = (HttpRequest) request;
			try {
				String code;
				// If get returns null, equals throws a NullPointerException, which the catch
				// passes to handleError.
				if ((code = data.get("req", null)).equals(ServiceActions.updateAction)) {
					RecordingData config = new RecordingData();
					config.parse(data.stateName());
					GalveMexMidlet.applyConfig(config, data);
					onEvent(new MenuPage(null, GalveMexMidlet.getMainMenu()));
				} else if (code.equals(ServiceActions.addLocationAction)) {
					RecordLoader newConfig = new RecordLoader();
					newConfig.parse(data.stateName());
					HttpRequest dummy = new HttpRequest();
					dummy.put("req", ServiceActions.updateAction);
					dummy.put("f", "png");
					dummy.putInt("w", ((GameScreen) display).getWidth());
					dummy.putInt("h", ((GameScreen) display).getHeight());
					dummy.putInt("SevereIconSize", UiConfig.severeIconSize);
					if (AppConfig.brand != null) {
						dummy.put("brand", AppConfig.brand);
					}
					openScreen(this, dummy, true);
				} else if (code.equals(ServiceActions.getHelpMmlAction)) {
					ImageListRecord record;
					(record = new ImageListRecord()).parse(data.stateName());
					display.pushState(new MessageDialog(this, AppStrings.helpTitle,
							record.title, record.images));
				}
			} catch (Exception e) {
				handleError(e, data);
			}
		}
	}

	/**
	 * Resolves the menu against this screen and runs its handler on the selected item.
	 */
	public final void onEvent(MenuPage menu) {
		BaseMenuScreen dialog = menu.resolveMenu(this);
		PageHandler action = dialog.findHandler();
		action.onAction(dialog, dialog.getSelectedItem());
	}

	public final synchronized void close() {
		mapLayer.reset();
		cancelPendingRequest();
	}

	/**
	 * Offers zoomCommand as an extra command. This screen's handleCommand handles it by resetting
	 * the view and replacing the state with this screen.
	 */
	public final void onTimeout(NetRequest request) {
		ErrorDetailScreen fallback;
		(fallback = new ErrorDetailScreen(this, Labels.communicationsError, AppStrings.requestFailedPrefix
				+ request)).setExtraCommand(AppUtil.zoomCommand, -1, true);
		display.pushState(fallback);
	}

	public final synchronized void onRequestError(NetRequest request, Throwable t) {
		if (request == pendingRequest) {
			this.handleError(t, request);
		}
	}

	public final void refreshView() {
		mapLayer.refresh();
		display.repaint();
		updateCommands();
	}

	/**
	 * Replaces the state with this screen and clears queued transitions before pushing a new
	 * request.
	 */
	public final void onSizeChanged(int w, int h) {
		display.replaceState(this);
		transitionHandler.clear();
		display.pushState(GalveMexMidlet.createRequest(this));
	}

	public abstract void handleResult(NetRequest request, TileEntity tile);

	/**
	 * Also removes the layer's selected cells for value 2 whenever a request was pending.
	 */
	public final synchronized void cancelPendingRequest() {
		if (pendingRequest != null) {
			pendingRequest.cancel();
			pendingRequest = null;
			mapLayer.removeSelectedCells(2);
		}
	}

	/**
	 * Counter values 0 to 3 give zero to three dots, and the pattern repeats every four ticks. A
	 * negative counter, after int overflow, matches no case and leaves the text unchanged.
	 */
	protected synchronized void showLoadingText(int counter) {
		switch (counter % 4) {
		case 0:
			showStatus(AppStrings.loadingText);
			break;
		case 1:
			showStatus(AppStrings.loadingText + ".");
			break;
		case 2:
			showStatus(AppStrings.loadingText + "..");
			break;
		case 3:
			showStatus(AppStrings.loadingText + "...");
			break;
		}
	}

	/**
	 * Runs at once and then every 250 ms, so one cycle of dots takes one second.
	 */
	protected final synchronized void startLoadingAnimation() {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		statusBar.setMinWidth(statusFontHeight + 4);
		refreshTask = new LoadingAnimationTask(this);
		GameScreen.instance.timer.schedule(refreshTask, 0L, 250L);
	}

	/**
	 * Schedules a one-shot task at once, with the minimum width cleared so the bar fits the
	 * message.
	 */
	protected final synchronized void showLoadingMessage(String message) {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		statusBar.setMinWidth(0);
		refreshTask = new DelayedLoadTask(this, message);
		GameScreen.instance.timer.schedule(refreshTask, 0);
	}

	protected final synchronized void startDelayedAction(String messageId, long ms) {
		if (refreshTask != null) {
			refreshTask.cancel();
			refreshTask = null;
		}
		statusBar.setMinWidth(0);
		refreshTask = new ReloadTask(this, messageId, ms);
		GameScreen.instance.timer.schedule(refreshTask, 0);
	}

	/**
	 * Lets LoadingAnimationTask compare itself with the current task and stop when it has been
	 * replaced.
	 */
	static TimerTask getRefreshTask(TileMapScreen screen) {
		return screen.refreshTask;
	}

	static StateCanvas fromOwner(TileMapScreen screen) {
		return screen.display;
	}
}
