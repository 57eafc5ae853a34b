package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;

/**
 * Theme chooser. The server sends the theme of the brand named in each update request, and row n
 * stands for brand n, so choosing a row makes it the brand and asks for an update. The reply
 * applies the new theme and rebuilds the menus.
 */
public final class SettingsScreen extends AppScreen implements ResultListener {

  public SettingsScreen(final BaseMenuScreen parent) {
    super(parent);
    final TextBlock header;
    // The title is the one of the menu item that opened this screen.
    (header = new TextBlock(parent.getSelectedItem().title, 1, 0, 0, this.titleBar.getTopOffset().getInnerWidth(),
        this.titleBar.getTopOffset().getInnerHeight())).setEnabled(true);
    this.titleBar.getTopOffset().addChild(header);
    final String[] labels = AppStrings.themeNames;
    final ChoiceOptions layout = new ChoiceOptions();
    layout.setImage(((GameScreen) this.display).theme.listImage);
    layout.dirty = ItemList.computeItemOffset(labels.length, layout) > header.getInnerHeight();
    final ItemList list;
    (list = new ItemList(header.getInnerWidth(), header.getInnerHeight(), labels, this, layout)).setEnabled(true);
    // The row of the brand in use starts selected.
    for (int i = 0; i < labels.length; i++) {
      if (String.valueOf(i).equals(AppConfig.brand)) {
        list.setSelected(i);
      }
    }
    header.addChild(list);
  }

  protected final void onStart() {
    this.titleBar.startAnimation();
    ((GameScreen) this.display).addCommand(AppUtil.backCommand);
  }

  protected final void onStop() {
    this.titleBar.stopAnimation();
    ((GameScreen) this.display).removeCommand(AppUtil.backCommand);
  }

  protected final void attachView() {
    ((GameScreen) this.display).pushScreen(this.titleBar);
  }

  protected final void detachView() {
    ((GameScreen) this.display).removeScreen(this.titleBar);
  }

  public final boolean handleCommand(final Command command, final Widget source) {
    if (AppUtil.isDismissCommand(command)) {
      this.display.replaceState(this.parent);
      return true;
    }
    return false;
  }

  public final void onResult(final ItemList list) {
    AppConfig.brand = String.valueOf(list.getSelectedIndex());
    this.display.pushState(GalveMexMidlet.createRequest(this));
  }

  public final void onCancel() {
    this.display.replaceState(this.parent);
  }

  /**
   * The update reply brings the chosen theme; the menus are rebuilt down to the one that opened
   * this screen.
   */
  public final void onStateEntered(final NetRequest request) {
    if (request instanceof HttpRequest) {
      final HttpRequest httpRequest = (HttpRequest) request;
      try {
        if (httpRequest.get("req", null).equals(ServiceActions.updateAction)) {
          final RecordingData record = new RecordingData();
          record.load(httpRequest.stateName());
          GalveMexMidlet.applyConfig(record, httpRequest);
          this.display.replaceState(new MenuPage(null, GalveMexMidlet.getMainMenu()).resolveMenu(this));
        }
      } catch (final IOException e) {
        this.handleError(e, request);
      }
    }
  }

  /**
   * Initialized before the constructor body runs, so the constructor can already use it.
   */
  private TitleBarScreen titleBar = new TitleBarScreen(galveMex.UiConfig.menuThemeStyle);
}
