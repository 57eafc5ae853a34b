/*
 * Builds a menu screen from a GameSession's children: a title bar, optionally with a title text
 * block, holding a list of the child entries. Picking an entry goes to the base screen's handling
 * unless it is a label entry, and the soft key is exit on a root menu and back on a submenu. After
 * a screen-size change it requests fresh configuration; when the update response arrives it
 * rebuilds the main menu and uses resolveMenu to walk back to the same submenu and selection.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

import javax.microedition.lcdui.Command;

import galveMex.GalveMexMidlet;

public class MenuPage extends BaseMenuScreen {

  public MenuPage(final BaseScreen parent, final GameSession menu) {
    this(parent, menu, GalveMexMidlet.getDispatchers());
  }

  public MenuPage(final BaseScreen parent, final GameSession menu, final Hashtable handlers) {
    super(parent, menu, handlers);
    this.titleBar = new TitleBarScreen(galveMex.UiConfig.menuThemeStyle);
    String title = menu.title;
    // Falls back to the short title when the full one is as wide as the title bar body or wider.
    if (UiSettings.titleFont.stringWidth(title) >= this.titleBar.getBody().getInnerWidth()) {
      title = menu.shortTitle;
    }
    int align;
    WidgetContainer container;
    // Without a title the list goes straight into the title bar body with align 2; with one it
    // goes into a TextBlock with align 16, and horizontal centring adds bit 1, so 16 becomes 17.
    if (AppUtil.isNullOrEmpty(title)) {
      align = 2;
      container = this.titleBar.getBody();
    } else {
      align = 16;
      (container = new TextBlock(title, 1, 0, 0, this.titleBar.getBody().getInnerWidth(),
          this.titleBar.getBody().getInnerHeight())).setEnabled(true);
      this.titleBar.getBody().addChild(container);
    }
    if (UiSettings.menuHCenter) {
      align |= 1;
    }
    // Outside demo mode, null children and those named UI.DemoInfo are dropped; this rewrites
    // menu.children on the passed GameSession itself.
    if (!AppScreen.demoMode) {
      final String demoInfo = "UI.DemoInfo";
      final Vector kept = new Vector(menu.children != null ? menu.children.length : 0);
      if (menu.children != null) {
        for (int i = 0; i < menu.children.length; i++) {
          if (menu.children[i] != null && !menu.children[i].getName().equals(demoInfo)) {
            kept.addElement(menu.children[i]);
          }
        }
      }
      menu.children = new GameSession[kept.size()];
      kept.copyInto(menu.children);
    }
    final TextItem[] items = new TextItem[menu.children.length];
    for (int i = 0; i < items.length; i++) {
      items[i] = new TextItem(menu.children[i].title, null);
      items[i].setAltText(menu.children[i].shortTitle);
      items[i].setIcon(GalveMexMidlet.getIcon(menu.children[i].iconIndex));
      // Label entries start selected, and onResult does nothing for them.
      if (menu.children[i].getName().equals("Label.Label")) {
        items[i].select(true);
      }
    }
    int height = container.getInnerHeight();
    final ChoiceOptions layout = new ChoiceOptions();
    layout.setImage(((GameScreen) this.display).theme.listImage);
    int neededHeight;
    // When the items need more height than the container, the list keeps the container height and
    // the layout is marked dirty; otherwise the list shrinks to the height it needs.
    if ((neededHeight = ItemList.computeItemOffset(items.length, layout)) > height) {
      layout.dirty = true;
    } else {
      height = neededHeight;
    }
    int width = container.getInnerWidth();
    // When centred horizontally, the list is only as wide as its items need, capped at the
    // container width.
    if ((align & 1) == 1) {
      width = Math.min(ItemList.computeItemsWidth(items, layout), container.getInnerWidth());
    }
    this.itemList = new ItemList(width, height, items, this, layout);
    this.itemList.setEnabled(true);
    container.addAligned(this.itemList, align);
  }

  public void onStart() {
    this.titleBar.startAnimation();
    this.titleBar.setSelectable(false);
    // A root menu (no parent) shows the primary command and a submenu the back command; onStop
    // removes the same one, so parent must not change while started.
    if (this.parent == null) {
      ((GameScreen) this.display).addCommand(AppUtil.primaryCommand);
      return;
    }
    ((GameScreen) this.display).addCommand(AppUtil.backCommand);
  }

  public void onStop() {
    this.titleBar.stopAnimation();
    this.titleBar.setSelectable(true);
    if (this.parent == null) {
      ((GameScreen) this.display).removeCommand(AppUtil.primaryCommand);
      return;
    }
    ((GameScreen) this.display).removeCommand(AppUtil.backCommand);
  }

  protected final void attachView() {
    this.itemList.updateVisibleRange();
    ((GameScreen) this.display).pushScreen(this.titleBar);
  }

  protected final void detachView() {
    ((GameScreen) this.display).removeScreen(this.titleBar);
  }

  public final void onResult(final ItemList list) {
    if (!this.getSelectedItem().getName().equals("Label.Label")) {
      super.onResult(list);
    }
  }

  public boolean handleCommand(final Command command, final Widget source) {
    // Backspace exits: when convertible, credentials are stored first, and a storage error goes to
    // onError without stopping the platform request.
    if (command == AppUtil.backspaceCommand) {
      if (AppConfig.isConvertible) {
        try {
          this.app.storeCredentials();
        } catch (final AppException e) {
          this.onError(this, e, this);
        }
      }
      AppUtil.requestPlatform(this.app, AppConfig.platformRequestExit || AppConfig.isConvertible);
      return true;
    }
    if (command == AppUtil.backCommand && this.parent != null) {
      this.display.replaceState(this.parent);
    }
    // Every command counts as handled, including unknown ones and back on a root menu.
    return true;
  }

  public final void handleEvent(final NetRequest request) {
    final HttpRequest httpRequest = (HttpRequest) request;
    this.openScreen(this, httpRequest, true);
  }

  // rebuilds the chain of submenus that leads to the given screen
  public final BaseMenuScreen resolveMenu(final BaseScreen screen) {
    // Collects the selected item of each menu ancestor, and the stack hands them back root first.
    // Example: a screen under submenu S (selected X) under the root (selected B) pushes X then B,
    // so B is popped first to open S's page, then X is selected in it.
    final Stack path = new Stack();
    for (BaseScreen current = screen.getParent(); current != null && current instanceof BaseMenuScreen; current = current.getParent()) {
      path.push(((BaseMenuScreen) current).getSelectedItem());
    }
    BaseMenuScreen menu = this;
    while (!path.isEmpty()) {
      final GameSession selected = (GameSession) path.pop();
      final GameSession[] items = menu.getItems().children;
      for (int i = 0; i < items.length; i++) {
        // Entries with id Integer.MIN_VALUE never match; a match is selected and, if it is a
        // submenu, a new page under the current menu becomes the next level. With no match, the
        // next popped item is tried against the same menu.
        if (items[i].id != Integer.MIN_VALUE && items[i].id == selected.id) {
          menu.selectItem(items[i]);
          if (items[i].getName().equals("Submenu.Submenu")) {
            menu = new MenuPage(menu, items[i]);
          }
        }
      }
    }
    // Returns the deepest menu rebuilt, or this page if nothing matched.
    return menu;
  }

  public final void onSizeChanged(final int width, final int height) {
    // Remembers whether this screen was not started, so onStateEntered can reselect and activate
    // its item afterwards.
    this.wasStopped = !this.isStarted();
    this.showScreen(this);
    this.transitionHandler.clear();
    // Pushes a configuration request whose response is handled in onStateEntered.
    this.display.pushState(GalveMexMidlet.createRequest(this));
  }

  public void onStateEntered(final NetRequest request) {
    final HttpRequest httpRequest = (HttpRequest) request;
    try {
      final String action = httpRequest.get("req", null);
      // Responses other than the update action go to the base handling.
      if (action == null || !action.equals(galveMex.ServiceActions.updateAction)) {
        super.onStateEntered(request);
      } else {
        final RecordingData record = new RecordingData();
        record.load(httpRequest.stateName());
        GalveMexMidlet.applyConfig(record, httpRequest);
        // A fresh main menu is built from the applied configuration and walked to this screen's
        // position before it replaces the current state.
        final BaseMenuScreen menu = new MenuPage(null, GalveMexMidlet.getMainMenu()).resolveMenu(this);
        this.display.replaceState(menu);
        if (this.wasStopped && this.getSelectedItem().id != Integer.MIN_VALUE) {
          menu.selectItem(this.getSelectedItem());
          menu.activate();
        }
      }
      // If the screen size changed again meanwhile, another refresh is started.
      if (GalveMexMidlet.isScreenSizeChanged()) {
        this.onSizeChanged(((GameScreen) this.display).getWidth(), ((GameScreen) this.display).getUsableHeight());
      }
      return;
    } catch (final Exception e) {
      e.printStackTrace();
      this.handleError(e, request);
      return;
    }
  }

  protected TitleBarScreen titleBar;
  protected boolean wasStopped = false;
}
