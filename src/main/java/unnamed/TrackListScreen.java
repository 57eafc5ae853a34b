/*
 * Shows a titled list of weather locations, with the title showing whether GPS is on. Choosing a
 * row pushes an AlertSettingsScreen for the matching location, while cancelling or a dismiss
 * command replaces this screen with its parent. The lifecycle hooks push and remove the title bar
 * menu, start and stop its animation, and add and remove the back command.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Image;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;

public final class TrackListScreen extends BaseScreen implements ResultListener {
    private TitleBarScreen menu;
    private ItemList list;
    private boolean includeDefault;

    public TrackListScreen(BaseScreen parent, boolean includeDefault) {
        this(parent, includeDefault, 0);
    }

    /**
     * index is the list row selected initially.
     */
    public TrackListScreen(BaseScreen parent, boolean includeDefault, int index) {
        super(parent);
        this.includeDefault = includeDefault;
        // The title bar menu is the screen pushed on attach; a header text block fills its body
        // and the list sits inside the header.
        this.menu = new TitleBarScreen(19);
        String modeName;
        // The GPS label is read once at construction and not updated later.
        if (GalveMexMidlet.isGpsEnabled()) {
            modeName = AppStrings.gpsOnLabel;
        } else {
            modeName = AppStrings.gpsOffLabel;
        }
        String title = AppStrings.trackListTitle + " - " + modeName;
        TextBlock header;
        (header = new TextBlock(title, 1, 0, 0,
                this.menu.getBody().getInnerWidth(), this.menu.getBody().getInnerHeight())).setTransparent(true);
        this.menu.getBody().addChild(header);
        // Theme marker colors are passed outline first; buildItems hands them to the circle icon
        // in the reverse order.
        TextItem[] items = this.buildItems(((GameScreen) this.display).theme.markerOutlineColor, ((GameScreen) this.display).theme.markerColor);
        ChoiceOptions options = new ChoiceOptions();
        boolean dirty = true;
        options.dirty = dirty;
        options.setBounds(((GameScreen) this.display).theme.listLayout);
        // The list fills the header's inner area and reports choices back here through onResult
        // and onCancel.
        this.list = new ItemList(
                header.getInnerWidth(),
                header.getInnerHeight(),
                items,
                this,
                options);
        this.list.setTransparent(true);
        this.list.setSelected(index);
        header.addChild(this.list);
    }

    protected final void onStart() {
        this.menu.startAnimation();
        ((GameScreen) this.display).addCommand(AppUtil.backCommand);
    }

    protected final void onStop() {
        this.menu.stopAnimation();
        ((GameScreen) this.display).removeCommand(AppUtil.backCommand);
    }

    protected final void attachView() {
        ((GameScreen) this.display).pushScreen(this.menu);
    }

    protected final void detachView() {
        ((GameScreen) this.display).removeScreen(this.menu);
    }

    public final void onResult(ItemList result) {
        int index;
        // Rows map to location indexes: with includeDefault the list starts at locations[0],
        // without it at locations[1], so row 0 then means index 1.
        int position = index = result.getSelectedIndex() + (this.includeDefault ? 0 : 1);
        WeatherLocation[] locations;
        WeatherLocation location;
        // Nothing happens when the locations are null or the index falls outside the array.
        if ((location = (locations = GalveMexMidlet.getLocations()) != null && position > -1 && position < locations.length ? locations[position] : null) != null) {
            AlertSettingsScreen settings = new AlertSettingsScreen(this, location);
            this.display.pushState(settings);
        }
    }

    public final void onCancel() {
        this.display.replaceState(this.parent);
    }

    /**
     * Returns true only for commands AppUtil treats as dismiss, which leave the same way as
     * onCancel.
     */
    public final boolean handleCommand(Command command, Widget widget) {
        if (AppUtil.isDismissCommand(command)) {
            this.display.replaceState(this.parent);
            return true;
        }
        return false;
    }

    /**
     * Builds one row per location: locations[0] only when includeDefault is set, then every later
     * index. The locations array must be non-null here.
     */
    private TextItem[] buildItems(int first, int second) {
        WeatherLocation[] locations = GalveMexMidlet.getLocations();
        Vector items = new Vector(locations.length);
        if (this.includeDefault) {
            LabeledItem current;
            // The current location gets a circle icon sized to the menu font only when it is the
            // same object as the selected location.
            Image image = (current = GalveMexMidlet.getCurrentLocation()) == GalveMexMidlet.getSelectedLocation() ? UiHelper.createCircleIcon(second, first, UiSettings.menuFont.getHeight()) : null;
            // The label comes from the current location but the notifying flag from locations[0].
            items.addElement(new IconTextItem(this, current.getLabel(), image, locations[0].isNotifying()));
        }
        for (int index = 1; index < locations.length; ++index) {
            LabeledItem item = locations[index];
            items.addElement(new IconTextItem(this, item.getLabel(), null, locations[index].isNotifying()));
        }
        TextItem[] result = new TextItem[items.size()];
        items.copyInto(result);
        return result;
    }

    public final int getSelectedIndex() {
        return this.list.getSelectedIndex();
    }
}
