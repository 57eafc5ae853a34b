/*
 * Shows a tile map whose layer is a HotspotCarousel of status bubbles, and fetches bubble data for
 * it. updateView sends one request for the cells flagged 1 and marks them 2. The reply comes back
 * through onRefresh, which starts an async SpriteSheetData load; handleResult then flags each
 * updated cell 8, and clearPendingRequest fills bubbleCache and adds the hotspots. bubbleCache
 * maps status keys to StatusMessage entries, and the write command turns the statuses found on
 * cells flagged 8 into a colour legend. A hotspot popup can offer a report flow: confirm, send a
 * report request, then show its result in onStateEntered.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import galveMex.AppStrings;
import galveMex.ServiceActions;

public final class BubbleListScreen extends TileMapScreen {
  
  /**
   * Copied from the loaded data's looping flag; when true, popups get the report command,
   * otherwise they get action mode 0.
   */
  private boolean hasMore = false;
  /**
   * Keyed by Integer status id, with StatusMessage entries as values. It only grows, and whether
   * it is empty decides if the write command is offered.
   */
  private Hashtable bubbleCache;
  /**
   * Last popup shown; the report confirmation dialog is parented on it.
   */
  private MessageDialog currentPopup;
  
  public BubbleListScreen(BaseScreen parent, GameSession context, int zoomCount,
                          LabeledItem config) {
    super(parent, context, zoomCount, config);
    this.bubbleCache = new Hashtable(20);
  }

  /**
   * Builds the carousel with this screen as its last argument, which is why the rest of the class
   * can cast mapLayer to HotspotCarousel.
   */
  protected final MapScroller createLayer(int layerWidth, int layerHeight) {
    return new HotspotCarousel(layerWidth, layerHeight,
        TileMapScreen.computeCacheSize(layerWidth, layerHeight),
        FrameSprite.defaultFactory, this);
  }
  
  public final void onStart() {
    super.onStart();
    ((HotspotCarousel) mapLayer).resume();
  }
  
  public final void onStop() {
    super.onStop();
    ((HotspotCarousel) mapLayer).pause();
  }

  protected final Vector buildCommandList() {
    Vector commands = super.buildCommandList();
    // Inserted just before the last entry of the parent's list, so with three parent commands it
    // lands at index 2; the flag passed is whether bubbleCache is empty.
    commands.insertElementAt(new CommandItem(
        AppUtil.writeCommand, bubbleCache.isEmpty()), commands.size() - 1);
    return commands;
  }
  
  protected final void updateCommands() {
    // Runs only when this screen is the top state. All seven commands are removed first, so the
    // re-added set matches the current zoom, origin, url and cache without duplicates.
    if (UiSettings.plainContextMenuCommands && display.popScreen() == this) {
      GameScreen host = (GameScreen) display;
      host.removeCommand(AppUtil.skipCommand);
      host.removeCommand(AppUtil.trashCommand);
      host.removeCommand(AppUtil.expandCommand);
      host.removeCommand(AppUtil.yesCommand);
      host.removeCommand(AppUtil.undoCommand);
      host.removeCommand(AppUtil.writeCommand);
      host.removeCommand(AppUtil.viewCommand);

      if (!AppConfig.reverseSoftKeyOrder) {
        if (!AppUtil.isNullOrEmpty(context.requestUrl)) {
          host.addCommand(AppUtil.viewCommand);
        }
        if (!bubbleCache.isEmpty()) {
          host.addCommand(AppUtil.writeCommand);
        }
        host.addCommand(AppUtil.undoCommand);
        if (origin != null) {
          host.addCommand(AppUtil.yesCommand);
          host.addCommand(AppUtil.expandCommand);
        }
        // Trash needs room to zoom out and skip needs room to zoom in: at zoom 1 of 3 only skip is
        // added, and at 3 of 3 only trash.
        if(currentZoom > 1) {
          host.addCommand(AppUtil.trashCommand);
        }
        if(currentZoom < zoomCount) {
          host.addCommand(AppUtil.skipCommand);
        }
      } else {
        // The mirror order of the branch above, with the same conditions, for reversed soft keys.
        if(currentZoom < zoomCount) {
          host.addCommand(AppUtil.skipCommand);
        }
        if(currentZoom > 1) {
          host.addCommand(AppUtil.trashCommand);
        }
        if (origin != null) {
          host.addCommand(AppUtil.expandCommand);
          host.addCommand(AppUtil.yesCommand);
        }
        host.addCommand(AppUtil.undoCommand);
        if (!bubbleCache.isEmpty()) {
          host.addCommand(AppUtil.writeCommand);
        }
        if (!AppUtil.isNullOrEmpty(context.requestUrl)) {
          host.addCommand(AppUtil.viewCommand);
        }
      }
    }
  }
  
  /**
   * Drops the carousel's cursor before the base reset runs.
   */
  public final void resetView() {
    ((HotspotCarousel) mapLayer).setCursor(null);
    super.resetView();
  }

  public final boolean handleCommand(Command command, Widget focused) {
    if (command == AppUtil.writeCommand) {
      // Each swatch is a square as tall as one line of the browser font.
      int imgSize = UiSettings.browserStyle.font.getHeight();
      Vector statusCache = new Vector();     
      // The layer's monitor is held while the flagged cells and their frame arrays are read.
      synchronized (mapLayer) {
        TileEntity[] liveCells = mapLayer.getCellsWithFlag(true, 8);
        for (int i = 0; i < liveCells.length; i++) {
          FrameSprite sprite = (FrameSprite) liveCells[i];
          for (int f = 0; f < sprite.frameDurations.length; f++) {
            StatusMessage status;
            // Each frame's frameHeights value is tried as a status key. A status seen on several
            // frames or cells is kept once, in first-seen order.
            if ((status = (StatusMessage) bubbleCache.get(new Integer(sprite.frameHeights[f]))) != null) {
              if (!statusCache.contains(status)) {
                statusCache.addElement(status);
              }
            }
          }
        }
      }
      StringBuffer html = new StringBuffer();
      Image[] statusColors = new Image[statusCache.size()];
      for (int i = 0; i < statusCache.size(); i++) {
        StatusMessage status = (StatusMessage) statusCache.elementAt(i);
        // The swatch is the status colour filled 1 pixel in from each edge, then a black outline
        // over the full square.
        Image swatch = Image.createImage(imgSize, imgSize);
        Graphics g;
        (g = swatch.getGraphics()).setColor(status.code);
        g.fillRect(1, 1, swatch.getWidth() - 2, swatch.getHeight() - 2);
        g.setColor(0);
        GameScreen.drawRect(g, 0, 0, swatch.getWidth(), swatch.getHeight());
        statusColors[i] = swatch;
        // The number after img is the index into statusColors, which holds the swatch for the same
        // position i of statusCache.
        html.append("<p><img ").append(i).append(" fl/>").append(status.message);
      }
      // When no flagged cell has a cached status, the fixed no-statuses text is shown instead of
      // an empty legend.
      if (html.length() == 0) {
        html.append(AppStrings.noStatusesText);
      }
      BrowserStyle style = UiHelper.createStyle(UiSettings.smallFont);
      RichTextLayout statusLayout = new RichTextLayout(style);
      statusLayout.setContent(html.toString(), statusColors);
      statusLayout.setForegroundOverride(0xffffff);
      // This is the height left for the legend after the title row; for example, a maxHeight of
      // 200 and a 16-pixel title font give 186.
      int maxHeight = CollapsibleItem.maxHeight() + 2 - UiSettings.titleFont.getHeight();
      ScrollPane view = UiHelper.createLayoutItem(
          statusLayout, CollapsibleItem.maxWidth(), maxHeight);
      // The pane shrinks to the laid-out text when that is shorter than its maximum.
      view.setHeight(Math.min(statusLayout.getHeight2(), view.getHeight2()));
      int bgColor = 0x987650;
      view.setSkins(new BorderImages(0, bgColor, 0xffffff, 0, true, UiSettings.scrollBarSize),
          new BorderImages(0, bgColor, 0xffffff, 0, false, UiSettings.scrollBarSize));
      CollapsibleItem content = new CollapsibleItem(view, AppStrings.statusLegendTitle, 0);
      // The item's background is captured as the inactive colour before the next line overrides
      // the background.
      content.setInactiveColor(content.getBackground());
      content.setBackgroundOverride(bgColor);
      display.pushState(new MessageDialog(this, content));
      return true;
    } else if (command == AppUtil.clearCommand) {
      MessageDialog dialog = new MessageDialog(currentPopup, AppStrings.reportConfirmTitle,
          AppStrings.reportConfirmMessage);
      dialog.setExtraCommand(AppUtil.editCommand, -1, true);
      display.pushState(dialog);
      return true;
    } else if(command == AppUtil.editCommand) {
      HttpRequest request = new HttpRequest();
      request.put("req", ServiceActions.reportBadPersObsAction);
      request.put("bubbleId", ((HotspotCarousel) mapLayer).getHotspotId());
      openScreen(this, request, true);
      return true;
    }
    return super.handleCommand(command, focused);
  }
  
  /**
   * Replies to any request other than pendingRequest are ignored; the bubble data is parsed
   * asynchronously with this screen as listener.
   */
  public final synchronized void onRefresh(NetRequest request) {
    if (request == pendingRequest) {
      SpriteSheetData bubbles = new SpriteSheetData();
      bubbles.loadAsync((HttpRequest) request, this);
    }
  }
  
  public final synchronized void handleResult(NetRequest request,
                                              TileEntity updatedCell) {
    // Flag 8 is what the write command's legend scan looks for.
    if (request == pendingRequest) {
      FrameSprite tile = (FrameSprite) updatedCell;
      mapLayer.flagCell(tile, 8);
      refreshView();
    }
  }

  public final synchronized void clearPendingRequest(NetRequest request,
                                                     DataLoader response) {
    showLoadingMessage((String) null);
    SpriteSheetData bubbles = (SpriteSheetData) response;
    // ids and palette are parallel arrays, so ids[i] becomes the key for palette[i]; an existing
    // key is overwritten.
    hasMore = bubbles.looping;
    for (int i = 0; i < bubbles.ids.length; i++) {
      Integer statusKey = new Integer(bubbles.ids[i]);
      bubbleCache.put(statusKey, bubbles.palette[i]);
    }
    // Each hotspot takes its colour from the status keyed by sizes[i]. An unknown key gives -1,
    // which showPopup treats as no colour.
    for (int i = 0; i < bubbles.offsets.length; i++) {
      Integer statusKey = new Integer(bubbles.sizes[i]);
      StatusMessage status = (StatusMessage) bubbleCache.get(statusKey);
      int statusColor = status != null ? status.code : -1;
      ((HotspotCarousel) mapLayer).addHotspot(
          bubbles.offsets[i], bubbles.sizes[i], statusColor, bubbles.names[i], bubbles.labels[i]);
    }
    // After togglePlayback, frames are reset when there is no cursor or when the cursor lies
    // outside the layer's rect.
    int[] rect = mapLayer.getRect();
    HotspotCarousel hotspot = (HotspotCarousel) mapLayer;
    TileMapBubble cursor = hotspot.togglePlayback();
    if (cursor != null) {
      if (!cursor.hitsRect(rect[0], rect[1], rect[2], rect[3])) {
        hotspot.resetFrames();
      }
    } else {
      hotspot.resetFrames();
    }
    // Playback resumes and the view redraws only while the screen is started; the base class is
    // told last.
    if (isStarted()) {
      hotspot.resume();
      refreshView();
    }
    super.clearPendingRequest(request, response);
  }
  
  protected final synchronized void updateView() {
    TileEntity[] tilesToLoad;
    // A new request is built only when none is pending and at least one cell carries flag 1.
    if (pendingRequest == null &&
        (tilesToLoad = mapLayer.getCellsWithFlag(true, 1)).length > 0) {
      startLoadingAnimation();
      int zoomValue = scaleOverride;
      int maxFrames = AppConfig.bubbleMaxFrames;
      HttpRequest request = super.buildTileRequest(tilesToLoad);
      request.put("anim", "horiz");
      request.putInt("timeValue", zoomValue);
      request.putInt("frames", maxFrames);
      // The character budget scales with tile count: 4 tiles with a per-tile limit of 50 ask for
      // 200.
      request.putInt("maxChars", tilesToLoad.length*AppConfig.bubbleTileMaxChars);
      sendRequest(request);
      // The sent cells are marked with flag 2 after the request goes out.
      mapLayer.markCells(tilesToLoad, 2);
      refreshView();
    }
  }
  
  public final void onStateEntered(NetRequest request) {
    super.onStateEntered(request);
    if (request instanceof HttpRequest) {
      HttpRequest httpRequest = (HttpRequest) request;
      try {
        String action = httpRequest.get("req", null);
        // Only the report action is handled here; any failure while loading goes to handleError.
        if (action.equals(ServiceActions.reportBadPersObsAction)) {
          ImageListRecord bubbleList = new ImageListRecord();
          bubbleList.load(httpRequest.stateName());
          display.pushState(new MessageDialog(this, AppStrings.reportResultTitle,
              bubbleList.title, bubbleList.images));
        }
      } catch (Exception e) {
        handleError(e, request);
      }
    }
  }
  
  public final void showPopup(String bubbleId, String message, int statusColor) {
    CollapsibleItem content = UiHelper.newScreen(bubbleId, message);
    // -1 means no status colour, which leaves the item's default colours.
    if (statusColor > -1) {
      content.setColor(statusColor);
      // Bright colours get black inactive text and dark ones get white: a luminance of 200 gives
      // 0, and a luminance of 90 gives 0xffffff.
      if (UiHelper.luminance(statusColor) > 150) {
        content.setInactiveColor(0);
      } else {
        content.setInactiveColor(0xffffff);
      }
    }
    // Kept so the report confirmation can be stacked on this popup.
    currentPopup = new MessageDialog(this, content);
    if (hasMore) {
      currentPopup.setExtraCommand(AppUtil.clearCommand, 0, true);
    } else {
      currentPopup.setActionMode(0);
    }
    display.pushState(currentPopup);
  }
  
  /**
   * Only triggers updateView, which does nothing while a request is pending.
   */
  public final void slideStatusIn() {
    updateView();
  }
}
