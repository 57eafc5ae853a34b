package unnamed;


import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

/**
 * Theme chooser. The server sends the theme of the brand named in each update request, and row n
 * stands for brand n, so choosing a row makes it the brand and asks for an update. The reply
 * applies the new theme and rebuilds the menus.
 */
public final class SettingsScreen extends TitledScreen implements ResultListener {

  public SettingsScreen(final BaseMenuScreen parent) {
    super(parent, galveMex.UiConfig.menuThemeStyle);
    final String[] labels = AppStrings.themeNames;
    // The title is the one of the menu item that opened this screen.
    final ItemList list = this.addList(parent.getSelectedItem().title, labels, this);
    // The row of the brand in use starts selected.
    for (int i = 0; i < labels.length; i++) {
      if (String.valueOf(i).equals(AppConfig.brand)) {
        list.setSelected(i);
      }
    }
  }

  public final void onResult(final ItemList list) {
    AppConfig.brand = String.valueOf(list.getSelectedIndex());
    this.display.pushState(GalveMexMidlet.createRequest(this));
  }
}
