package unnamed;


import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

/**
 * Locale chooser over the locales whose strings are present. The choice is saved as the settings'
 * unitIndex, the strings are reloaded, the language headers changed, and an update asked for so
 * the server's menus come in the new language.
 */
public final class LanguageScreen extends TitledScreen implements ResultListener {
  private final int[] localeIndices = Locales.getAvailableIndices();

  public LanguageScreen(final BaseMenuScreen parent) {
    super(parent, galveMex.UiConfig.menuThemeStyle);
    // Two locales may share a language name, so the locale code follows it.
    final String[] labels = new String[this.localeIndices.length];
    for (int i = 0; i < labels.length; i++) {
      labels[i] = Locales.localeNames[this.localeIndices[i]] + " (" + Locales.locales[this.localeIndices[i]] + ")";
    }
    // The title is the one of the menu item that opened this screen.
    final ItemList list = this.addList(parent.getSelectedItem().title, labels, this);
    // The locale in use starts selected.
    for (int i = 0; i < labels.length; i++) {
      if (this.localeIndices[i] == this.resources.unitIndex) {
        list.setSelected(i);
      }
    }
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
}
