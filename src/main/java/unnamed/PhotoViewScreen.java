/*
 * Shows frames from a tile table in a media bar inside a titled panel, and lets the user step
 * between offsets by requesting a new image from the server. frameOffsets holds the offsets from
 * the reply header and frameIndex is the 1-based position of the current one; the next, previous
 * and undo commands turn that position back into an offset for requestFrame. When a reply matching
 * pendingRequest arrives, onStateEntered replaces the media bar with one built from the new table.
 * Commands appear either as soft keys or in a help menu, depending on
 * UiSettings.plainContextMenuCommands.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;

// экран для просмотра изображений
public final class PhotoViewScreen extends AppScreen {
  private MediaBar imageView;
  private int frameIndex;
  private int frameCount;
  private int[] frameOffsets;
  private GameSession item;
  private TitleBarScreen imageLoader;
  private String pendingRequest;
  /**
   * Tells onStart whether to start the bar; onStop leaves it true only if the bar was running.
   */
  private boolean firstLoad = true;

  public PhotoViewScreen(BaseScreen parent, GameSession item, int title, TileTable result) {
    super(parent);
    this.item = item;
    imageLoader = GalveMexMidlet.createTextPanel(title, this.item.title);
    ImageSet info = buildInfo(result);
    imageView = new MediaBar(0, 0, info, null);
    imageView.showCorners(15);
    imageView.setLabels(result.header.frameTimestamps);
    imageView.setColor(result.header.reserved6);
    setFrameOffsets(result.header.frameIndexes);
    selectFrame(result.header.frameCount);
    imageLoader.getBody().addChild(imageView);
    return;
  }

  /**
   * Maps header fields onto the ImageSet's cell width, count and height and takes the frames from
   * the first tile, so tiles needs at least one entry.
   */
  private static ImageSet buildInfo(TileTable result) {
    ImageSet info = new ImageSet();
    info.cellWidth = result.header.loopCount;
    info.cellCount = result.header.frameDelay;
    info.cellHeight = result.header.endDelay;
    info.frames = result.tiles[0].images;
    return info;
  }

  /**
   * frameCount always equals the array length; offsets must not be null.
   */
  private synchronized void setFrameOffsets(int[] offsets) {
    frameOffsets = offsets;
    frameCount = frameOffsets.length;
    return;
  }

  /**
   * Stores the 1-based position of offset, so offsets {10, 20, 30} with offset 20 give frameIndex
   * 2; an offset that is not present leaves frameIndex unchanged.
   */
  private synchronized void selectFrame(int offset) {
    if (frameOffsets != null) {
      for (int i = 0; i < frameOffsets.length; i++) {
        if (frameOffsets[i] == offset) {
          frameIndex = i + 1;
          final PhotoViewScreen self = this;
          // With plain soft-key commands, when popScreen returns this screen, the commands are
          // removed and added back so that prev shows only past the first frame and next only
          // before the last.
          if (UiSettings.plainContextMenuCommands && self.display.popScreen() == self) {
            ((GameScreen) self.display).removeCommand(AppUtil.nextCommand);
            ((GameScreen) self.display).removeCommand(AppUtil.prevCommand);
            ((GameScreen) self.display).removeCommand(AppUtil.undoCommand);
            ((GameScreen) self.display).removeCommand(AppUtil.viewCommand);

            if (!AppConfig.reverseSoftKeyOrder) {
              if (!AppUtil.isNullOrEmpty(self.item.requestUrl)) {
                ((GameScreen) self.display).addCommand(AppUtil.viewCommand);
              }
              ((GameScreen) self.display).addCommand(AppUtil.undoCommand);
              if (self.frameIndex > 1) {
                ((GameScreen) self.display).addCommand(AppUtil.prevCommand);
              }
              if (self.frameIndex < self.frameCount) {
                ((GameScreen) self.display).addCommand(AppUtil.nextCommand);
              }
            } else {
              if (self.frameIndex < self.frameCount) {
                ((GameScreen) self.display).addCommand(AppUtil.nextCommand);
              }
              if (self.frameIndex > 1) {
                ((GameScreen) self.display).addCommand(AppUtil.prevCommand);
              }
              ((GameScreen) self.display).addCommand(AppUtil.undoCommand);
              if (!AppUtil.isNullOrEmpty(self.item.requestUrl)) {
                ((GameScreen) self.display).addCommand(AppUtil.viewCommand);
              }
            }
          }
        }
      }
    }
    return;
  }

  /**
   * Returns the offset at frameIndex, or 0 when there are no offsets or the index is out of range.
   */
  private synchronized int currentOffset() {
    if (frameOffsets == null) {
      return 0;
    }
    if (frameIndex > 0 && frameIndex <= frameOffsets.length) {
      return frameOffsets[frameIndex - 1];
    }
    return 0;
  }

  /**
   * The same 1-based lookup for any position: with three offsets, i of 0 or 4 gives 0.
   */
  private int offsetAt(int i) {
    if (frameOffsets == null) {
      return 0;
    }
    if (i > 0 && i <= frameOffsets.length) {
      return frameOffsets[i - 1];
    }
    return 0;
  }

  /**
   * Selects prev at the first frame, next at the last, and both when there are no offsets; onStart
   * adds only unselected items, so a selected item is left out of the soft keys.
   */
  private Vector buildCommands() {
    Vector items = new Vector();
    TextItem next = new CommandItem(AppUtil.nextCommand);
    items.addElement(next);
    TextItem prev = new CommandItem(AppUtil.prevCommand);
    items.addElement(prev);
    if (frameOffsets != null) {
      if (frameIndex == 1) {
        prev.select(true);
      }
      if (frameIndex == frameCount) {
        next.select(true);
      }
    } else {
      prev.select(true);
      next.select(true);
    }
    items.addElement(new CommandItem(AppUtil.undoCommand));
    items.addElement(new CommandItem(AppUtil.viewCommand, AppUtil.isNullOrEmpty(item.requestUrl)));
    return items;
  }

  public final boolean handleCommand(Command command, Widget source) {
    if (command == AppUtil.backCommand) {
      display.replaceState(parent);
      return true;
    }
    if (command == AppUtil.helpCommand) {
      Vector items = buildCommands();
      CommandItem[] commands = new CommandItem[items.size()];
      items.copyInto(commands);
      display.pushState(new CommandMenu(this, item.title, commands));
      return true;
    }
    if (command == AppUtil.nextCommand) {
      // At the last frame offsetAt returns 0, so offset 0 is requested.
      requestFrame(offsetAt(frameIndex + 1));
      return true;
    }
    if (command == AppUtil.prevCommand) {
      requestFrame(offsetAt(frameIndex - 1));
      return true;
    }
    if (command == AppUtil.undoCommand) {
      requestFrame(currentOffset());
      return true;
    }
    if (command == AppUtil.viewCommand) {
      HttpRequest request = new HttpRequest();
      String url = item.requestUrl;
      request.setUrl(url);
      openScreen(this, request, true);
      return true;
    }
    return false;
  }

  public final void onStateEntered(NetRequest request) {
    if (request instanceof HttpRequest) {
      HttpRequest http = (HttpRequest) request;
      try {
        String requestKey = "req";
        String action = (String) http.get(requestKey, null);
        // A help reply shows its title and images in a message dialog.
        if (action.equals(galveMex.ServiceActions.getHelpMmlAction)) {
          ImageListRecord images = new ImageListRecord();
          images.load(http.stateName());
          display.pushState(new MessageDialog(this, galveMex.AppStrings.photoErrorTitle, images.title, images.images));
          return;
        }
        // Only a reply whose 'req' value matches pendingRequest rebuilds the viewer; the setup
        // repeats the constructor's, then focuses the new bar and calls dismissDialog.
        if (action.equals(pendingRequest)) {
          imageLoader.getBody().clearChildren();
          imageView = null;
          TileTable result = new TileTable();
          result.load(http.stateName());
          ImageSet info = buildInfo(result);
          imageView = new MediaBar(0, 0, info, null);
          imageView.showCorners(15);
          imageView.setLabels(result.header.frameTimestamps);
          imageView.setColor(result.header.reserved6);
          setFrameOffsets(result.header.frameIndexes);
          selectFrame(result.header.frameCount);
          imageLoader.getBody().addChild(imageView);
          imageLoader.setFocus(imageView);
          dismissDialog();
        }
        return;
      } catch (Exception e) {
        handleError(e, http);
        return;
      }
    }
    return;
  }

  public final void onStart() {
    ((GameScreen) display).addCommand(AppUtil.backCommand);
    if (UiSettings.plainContextMenuCommands) {
      int i;
      if (!AppConfig.reverseSoftKeyOrder) {
        Vector items = buildCommands();
        // Items are added here from last to first, and in the reversed-order branch from first to
        // last.
        for (i = items.size() - 1; i >= 0; i--) {
          CommandItem item = (CommandItem) items.elementAt(i);
          if (!item.isSelected()) {
            ((GameScreen) display).addCommand(item.getCommand());
          }
        }
      } else {
        Vector items = buildCommands();
        Enumeration e = items.elements();
        while (e.hasMoreElements()) {
          CommandItem item = (CommandItem) e.nextElement();
          if (!item.isSelected()) {
            ((GameScreen) display).addCommand(item.getCommand());
          }
        }
      }
    } else {
      ((GameScreen) display).addCommand(AppUtil.helpCommand);
    }

    // The bar starts on the first onStart, and later only if it was running at the last stop.
    if (firstLoad) {
      imageView.start();
    }
    firstLoad = false;
  }

  public final void onStop() {
    ((GameScreen) display).removeCommand(AppUtil.backCommand);
    if (UiSettings.plainContextMenuCommands) {
      // Every item is removed, selected or not, because any of them may have been added in
      // onStart.
      Vector items = buildCommands();
      Enumeration e = items.elements();
      while (e.hasMoreElements()) {
        CommandItem item = (CommandItem) e.nextElement();
        ((GameScreen) display).removeCommand(item.getCommand());
      }
    } else {
      ((GameScreen) display).removeCommand(AppUtil.helpCommand);
    }
    firstLoad = imageView.isRunning();
    imageView.stop();
  }

  /**
   * Asks item.url for one PNG at the given offset, sized to the panel's content area, with the
   * frame count and response limit taken from AppConfig; pendingRequest is set from this request's
   * 'req' value.
   */
  private void requestFrame(final int offset) {
    HttpRequest request = new HttpRequest();
    String url = item.url;
    request.setUrl(url);
    String requestKey = "req";
    String action = (String) request.get(requestKey, null);
    pendingRequest = action;
    request.put("fmt", "png");
    request.putInt("scale", offset);
    int width = TitleBarScreen.contentWidth(galveMex.UiConfig.mapThemeStyle);
    request.putInt("w", width);
    int height = TitleBarScreen.contentHeight(galveMex.UiConfig.mapThemeStyle);
    request.putInt("h", height);
    String animation = "horiz";
    request.put("anim", animation);
    int frames = AppConfig.maxFrames;
    request.putInt("frames", frames);
    int responseMaxLen = AppConfig.bufSize;
    request.putInt("rspMaxLen", responseMaxLen);
    // A time stamp is requested only on devices without pointer events.
    request.putBoolean("stampTime", !((GameScreen) display).hasPointerEvents());
    openScreen(this, request, true);
    return;
  }

  protected final void attachView() {
    ((GameScreen) display).pushScreen(imageLoader);
    return;
  }

  protected final void detachView() {
    ((GameScreen) display).removeScreen(imageLoader);
    return;
  }
}
