package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ServiceActions;

/**
 * Locale chooser over the locales whose strings are present. The choice is saved as the settings'
 * unitIndex, the strings are reloaded, the language headers changed, and an update asked for so
 * the server's menus come in the new language.
 */
public final class LanguageScreen extends AppScreen implements ResultListener {
  private final int[] localeIndices = Locales.getAvailableIndices();

  public LanguageScreen(final BaseMenuScreen parent) {
    super(parent);
    final TextBlock header;
    // The title is the one of the menu item that opened this screen.
    (header = new TextBlock(parent.getSelectedItem().title, 1, 0, 0, this.titleBar.getTopOffset().getInnerWidth(),
        this.titleBar.getTopOffset().getInnerHeight())).setEnabled(true);
    this.titleBar.getTopOffset().addChild(header);
    // Two locales may share a language name, so the locale code follows it.
    final String[] labels = new String[this.localeIndices.length];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = Locales.localeNames[this.localeIndices[i]] + " (" + Locales.locales[this.localeIndices[i]] + ")";
    }
    final ChoiceOptions layout = new ChoiceOptions();
    layout.setImage(((GameScreen) this.display).theme.listImage);
    layout.dirty = ItemList.computeItemOffset(labels.length, layout) > header.getInnerHeight();
    final ItemList list;
    (list = new ItemList(header.getInnerWidth(), header.getInnerHeight(), labels, this, layout)).setEnabled(true);
    // The locale in use starts selected.
    for (int i = 0; i < labels.length; i++) {
      if (this.localeIndices[i] == this.resources.unitIndex) {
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
    final int locale = this.localeIndices[list.getSelectedIndex()];
    this.resources.unitIndex = locale;
    try {
      RecordStoreUtil.save(AppConfig.msid, this.resources);
    } catch (final AppException error) {
      this.onError(this, error, this);
    }
    Labels.init(this.app, locale);
    AppStrings.setLocale(locale);
    // The same headers that createController puts for the locale at start-up.
    final String[] parts = AppUtil.splitString(Locales.locales[locale], '-');
    if (parts.length == 2) {
      this.transitionHandler.putHeader("rspTextLang", parts[0]);
      this.transitionHandler.putHeader("rspTextCountry", parts[1]);
    }
    this.display.pushState(GalveMexMidlet.createRequest(this));
  }

  public final void onCancel() {
    this.display.replaceState(this.parent);
  }

  /**
   * The update reply brings the menus in the new language; they are rebuilt down to the one that
   * opened this screen.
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
