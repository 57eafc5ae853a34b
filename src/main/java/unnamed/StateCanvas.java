/*
 * Holds only the top screen; each BaseScreen's getParent link forms the rest of the stack.
 * pushState, popState and replaceState move topState along that chain, calling hide, stop, show or
 * start3 on the screens they pass. Commands and keys go to the top state first, and errors are
 * handed to its onError. sizeChanged switches between the default and alternate font sets before
 * telling the top state to relayout.
 */
package unnamed;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

/**
 * The top state management API.  Implements a push-down stack of screens.  
 *
 */
public final class StateCanvas extends GameScreen implements CommandListener {
  
  private BaseScreen topState;
  /**
   * Size at the last handled change, used to tell a real resize from a repeat.
   */
  private int lastWidth, lastHeight;
  
  public StateCanvas(MainMidlet host) {
    super(host);
    lastWidth = getWidth();
    lastHeight = getHeight();
  }

  public final synchronized void pushState(BaseScreen newState) {
    // Plain push: the new state is a child of the current top, or the stack is empty. The old top
    // is stopped, not hidden.
    if (topState == null || newState.getParent() == topState) {
      if (topState != null) {
        topState.stop();
      }
      topState = newState;
      topState.show();
      AppUtil.sleep(AppConfig.statePaintDelay);
      repaintNow();
    } else { // पॉपअप
      // seek back toward the parent state, hiding each in order
      while (topState != null && topState != newState.getParent()) {
        topState.hide();
        topState = topState.getParent();
      }
      if (topState != null) {
        topState = newState;
        // An already active state is restarted with start3 instead of being shown again.
        if (!topState.isActive()) {
          topState.show();
        } else {
          topState.start3();
        }
        repaintNow();
      } else {
        // The parent was not on the chain, so every state has been hidden; the error is only
        // printed, and the new state becomes the root.
        new RuntimeException("Cannot place popup " + newState + " with parent "
            + newState.getParent() + " on top of " + topState 
            + "; a popup state can only be placed on top of its parent."
            + " AppCanvas allows this for now, but it will cause an exception in the future.").printStackTrace();
        // the stack is empty now; place the state as a new root
        topState = newState;
        topState.show();
        AppUtil.sleep(AppConfig.statePaintDelay);
        repaintNow();
      }
    }
  }

  public final synchronized void popState(BaseScreen state) {
    // Only the top state may pop itself. Its parent is shown if inactive and then always restarted
    // with start3.
    if (topState != state) {
      throw new IllegalStateException("Trying to exit " + state + ", but current state is " + topState);
    }
    topState.hide();
    topState = topState.getParent();
    if (topState != null) {
      if (!topState.isActive()) {
        topState.show();
      }
      topState.start3();
    }
    repaint();
  }

  public final synchronized BaseScreen popScreen() {
    return topState;
  }

  /**
   * Replaces the state stack with the given state.
   * @param newState
   */
  public final synchronized void replaceState(BaseScreen newState) {
    // seek back toward the parent state, hiding each in order
    while (topState != null && topState != newState) {
      topState.hide();
      if (topState == newState.getParent()) {
        break;
      }
      topState = topState.getParent();
    }
    // The field is cleared before the optional collection so it no longer refers to the old top.
    topState = null;
    if (AppConfig.stateChangeGc) {
      System.gc();
    }
    topState = newState;
    if (!topState.isActive()) {
      topState.show();
    } else {
      topState.start3();
    }
    AppUtil.sleep(AppConfig.statePaintDelay);
    repaint();
  }

  public final void commandAction(Command command, Displayable src) {
    try {
      // Primary opens settings over the current top, and secondary exits. Any other command goes
      // to the top state with the current screen's focused widget, or becomes a fire key press
      // when the OK key is mapped to the menu command.
      if (command == AppUtil.primaryCommand) {
        pushState(new SettingsScreen2(topState, this));
      } else if (command == AppUtil.secondaryCommand) {
        host.exit();
      } else {
        Widget focused = null;
        if (getCurrentScreen() != null) {
          focused = getCurrentScreen().getFocused();
        }
        if (AppConfig.mapOkKey && command == AppUtil.menuCommand) {
          keyPressed(UiSettings.fireKeyCode);
        } else {
          topState.handleCommand(command, focused);
        }
      }
    } catch (Throwable e) {
      // Any throwable from command handling is reported through the top state instead of
      // propagating.
      showError(e);
    }
  }
  
  protected final void dispatchKey(int keyCode, boolean pressed) {
    try {
      // The top state gets first refusal; unhandled keys, or keys with no state present, go to the
      // base canvas.
      if (topState == null || !topState.handleKey(keyCode, pressed)) {
        super.dispatchKey(keyCode, pressed);
      }
    } catch (Throwable e) {
      showError(e);
    }
  }
  
  protected final void dispatchPointer(int eventType, int x, int y) {
    super.dispatchPointer(eventType, x, y);
  }
  
  protected final void sizeChanged(int newWidth, int newHeight) {
    int forceWidth = UiSettings.forceWidth;
    // Without size handling, only a repaint is done, and only when a forced dimension is set; the
    // stored size is not updated.
    if (!UiSettings.handleSizeChanged) {
      if (forceWidth > 0 || UiSettings.forceHeight > 0 ||
          UiSettings.forceWidthAlt > 0 || UiSettings.forceHeightAlt > 0) {
        requestRepaint();
        repaint();
      }
      return;
    } 
    boolean resized;
    // With both forced widths set, the screen is wide only when the new width equals the alternate
    // width, and resized lets a width change alone count. Otherwise wide means landscape, for
    // example 320 by 240.
    if (forceWidth > 0 && UiSettings.forceWidthAlt > 0) {
      wideScreen = newWidth == UiSettings.forceWidthAlt;
      resized = true;
    } else {
      wideScreen = newWidth > newHeight;
      resized = false;
    }
    // Each font slot switches to its alternate or default value, and the browser style is rebuilt
    // from the new text and heading fonts.
    if (wideScreen) {
      KeyMap.setAltMode(true);
      UiSettings.smallFont = UiSettings.smallFontAlt;
      UiSettings.medFont = UiSettings.medFontAlt;
      UiSettings.boldFont = UiSettings.boldFontAlt;
      UiSettings.boldLargeFont = UiSettings.boldLargeFontAlt;
      UiSettings.mapFont = UiSettings.mapFontAlt;
      UiSettings.titleFont = UiSettings.titleFontAlt;
      UiSettings.menuFont = UiSettings.menuFontAlt;
      UiSettings.menuTitleFont = UiSettings.menuTitleFontAlt;
      UiSettings.buttonFont = UiSettings.buttonFontAlt;
      UiSettings.browserTextFont = UiSettings.browserTextFontAlt;
      UiSettings.browserHeadingFont = UiSettings.browserHeadingFontAlt;
      UiSettings.browserSubheadingFont = UiSettings.browserSubHeadingFontAlt;
      UiSettings.browserStyle.font = UiSettings.browserTextFont;
      UiSettings.browserStyle.fonts = new TextFont[] {UiSettings.browserHeadingFont, UiSettings.browserSubheadingFont};
    } else {
      wideScreen = false;
      KeyMap.setAltMode(false);
      UiSettings.smallFont = UiSettings.defaultSmallFont;
      UiSettings.medFont = UiSettings.defaultMedFont;
      UiSettings.boldFont = UiSettings.defaultBoldFont;
      UiSettings.boldLargeFont = UiSettings.defaultBoldLargeFont;
      UiSettings.mapFont = UiSettings.defaultMapFont;
      UiSettings.titleFont = UiSettings.defaultTitleFont;
      UiSettings.menuFont = UiSettings.defaultMenuFont;
      UiSettings.menuTitleFont = UiSettings.defaultMenuTitleFont;
      UiSettings.buttonFont = UiSettings.defaultButtonFont;
      UiSettings.browserTextFont = UiSettings.defaultBrowserTextFont;
      UiSettings.browserHeadingFont = UiSettings.defaultBrowserHeadingFont;
      UiSettings.browserSubheadingFont = UiSettings.defaultBrowserSubheadingFont;
      UiSettings.browserStyle.font = UiSettings.browserTextFont;
      UiSettings.browserStyle.fonts = new TextFont[] {UiSettings.browserHeadingFont, UiSettings.browserSubheadingFont};
    }
    if (topState != null) {
      // Relayout happens only when both dimensions change, or when the width changes in forced
      // mode: 240x320 to 320x240 relayouts, but 240x320 to 240x300 does not.
      if ((newWidth != lastWidth && newHeight != lastHeight) || 
          (resized && newWidth != lastWidth)) { // resize
        createBackBuffer();
        topState.onSizeChanged(newWidth, newHeight);
      }
    }
    requestRepaint();
    repaint();
    lastWidth = newWidth;
    lastHeight = newHeight;
  }
  
  /**
   * The error is printed, wrapped in AppException and passed to the top state's onError together
   * with this canvas.
   */
  private void showError(Throwable exception) {
    exception.printStackTrace();
    AppException e = new AppException(exception);
    topState.onError(topState, e, this);
  }
  
  public final void paint(Graphics g) {
    super.paint(g);
  }
  
}
