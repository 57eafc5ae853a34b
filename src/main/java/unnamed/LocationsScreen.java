/*
 * Shows a screen listing weather locations and handles adding, renaming, deleting and mapping
 * them. Row 0 is always the add-location entry. When location services are on, the next row shows
 * the current position, followed by one row per stored location from index 1 onward. The
 * constructor builds the rows into either a popup balloon or a title-bar screen, depending on
 * singleMode. List taps and dialog choices flow through onResult and onSelect, which push dialogs
 * or input screens or send HttpRequests; replies return to onStateEntered, which dispatches on the
 * "req" value. The reloadPending flag and resultListener decide where an update reply finally
 * lands.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Command;

import galveMex.AppStrings;
import galveMex.GalveMexMidlet;
import galveMex.ProgressBarItem;
import galveMex.ServiceActions;
import galveMex.UiConfig;

/**
 * Main screen for manging weather locations.
 */
public final class LocationsScreen extends AppScreen implements ResultListener, SelectionListener, ResultListener3 {

    /**
     * View associated with the screen.
     */
    private WidgetContainer view;

    /**
     * Title for location screen
     */
    private String title;

    /**
     * Options configured for device
     */
    private final int menuOptions[];

    /**
     * Whether selecting a location shows its map directly
     */
    private boolean singleMode;

    /**
     * Indices corresponding to displayed options rather than all options
     */
    private int dialogOptions[];

    /**
     * List to display locations
     */
    private ItemList list;

    /**
     * Callback associated with screen
     */
    private ResultListener2 resultListener = null;

    /**
     * Dialog used to add a location
     */
    private ChoiceMenuState locationChoiceDialog;

    /**
     * Options dialog for individual location
     */
    private ChoiceMenuState optionsDialog;

    /**
     * Delete confirmation dialog
     */
    private ChoiceMenuState deleteDialog;

    /**
     * Location search results
     */
    private String searchResults[];

    /**
     * Dialog for location search results
     */
    private ChoiceMenuState searchResultsDialog;

    /**
     * Constructs a new instance.
     * @param parent {@link #parent}
     * @param title {@link #title}
     */
    public LocationsScreen(BaseScreen parent, String title, boolean singleMode) {
        // The parent is handed to the base class; dismiss, cancel and several rebuild paths later
        // return to it or reuse it.
        super(parent);
        this.title = title;
        this.singleMode = singleMode;
        // Ids 0 to 4 index AppStrings.addLocationMethods, and menuOptions keeps only the enabled
        // ones in fixed order. For example, with only zipEntry and searchEntry on, menuOptions
        // becomes {1, 4}, so dialog row 1 later selects method 4 in onSelect.
        int available[] = new int[AppStrings.addLocationMethods.length];
        int len = 0;
        if(AppConfig.hasLbs) {
            available[len++] = 0;
        }
        if(AppConfig.zipEntry) {
            available[len++] = 1;
        }
        if(AppConfig.cityStateEntry) {
            available[len++] = 2;
        }
        if(AppConfig.postalEntry) {
            available[len++] = 3;
        }
        if(AppConfig.searchEntry) {
            available[len++] = 4;
        }
        // The scratch array is trimmed to the enabled count so that menuOptions.length is zero
        // when no method is enabled, which onResult checks.
        menuOptions = new int[len];
        System.arraycopy(available, 0, menuOptions, 0, len);
        // Popup theme colours apply in single mode and list theme colours otherwise; they are used
        // only for the circle marker on the current-location row.
        int textForeground = singleMode ? ((GameScreen)display).theme.popupTextColor : ((GameScreen)display).theme.listTextColor;
        int foreground = singleMode ? ((GameScreen)display).theme.popupForeground : ((GameScreen)display).theme.listForeground;
        // Only the full list, not the popup, shows rank and order icons and temperatures.
        boolean useUnconfiguredMarker = !singleMode;
        // Integer.MIN_VALUE marks an unknown temperature, which is skipped. maxWidth becomes the
        // widest temperature text in the menu font and is later used as rightPadding, so every
        // temperature column gets the same width.
        int maxWidth = 0;
        WeatherLocation locations[] = GalveMexMidlet.getLocations();
        for(int i = 0; i < locations.length; i++) {
            if(locations[i].currentTemp != Integer.MIN_VALUE) {
                maxWidth = Math.max(maxWidth, UiSettings.menuFont.stringWidth(""+locations[i].currentTemp+"°F"));
            }
        }
        int n = maxWidth;
        // The location array is fetched again before the rows are built; the row-to-index mapping
        // below depends on this array.
        locations = GalveMexMidlet.getLocations();
        // The vector is sized for one row per location plus the add-location row, which is always
        // inserted first so that row 0 means "add" in onResult.
        Vector vit;
        (vit = new Vector(locations.length + 1))	.addElement(
                                                   new IconLabelItem(this,
                                                                    AppStrings.addLocationTitle,
                                                                    null));
        // With location services, one extra row shows the current location's name. It gets the
        // circle marker, and in list mode its icons and temperature, only when it is also the
        // selected location.
        if (AppConfig.hasLbs) {
            WeatherLocation current;
            IconLabelItem item = new IconLabelItem(this,
                                        (current = GalveMexMidlet.getCurrentLocation()).name,
                                        null);
            if(current == GalveMexMidlet.getSelectedLocation()) {
                item.leftIcon = UiHelper.createCircleIcon(textForeground, foreground, UiSettings.menuFont.getBaseline());
                if(useUnconfiguredMarker) {
                    item.setIcon(GalveMexMidlet.getIcon(current.rank));
                    item.rightIcon = GalveMexMidlet.getIcon(current.order);
                    if(current.currentTemp != Integer.MIN_VALUE) {
                        item.text = ""+current.currentTemp+"°F";
                        item.rightPadding = n;
                    }
                }
            }
            vit.addElement(item);
        }
        // The loop starts at index 1, so locations[0] gets no row of its own here. indexOffset
        // maps rows back: with location services, row 1 gives index 0 and row 2 gives index 1;
        // without them, row 1 gives index 1.
        for(int i = 1; i < locations.length; i++) {
            WeatherLocation location = locations[i];
            IconLabelItem item = new IconLabelItem(this, location.name, null);
            if(useUnconfiguredMarker) {
                item.setIcon(GalveMexMidlet.getIcon(location.rank));
                item.rightIcon = GalveMexMidlet.getIcon(location.order);
                if(location.currentTemp != Integer.MIN_VALUE) {
                    item.text = ""+location.currentTemp+"°F";
                    item.rightPadding = n;
                }
            }
            vit.addElement(item);
        }
        // The rows are copied into an array because the ItemList sizing helpers and the
        // constructor take TextItem[].
        TextItem labels[] = new TextItem[vit.size()];
        vit.copyInto(labels);
        ChoiceOptions layout = new ChoiceOptions();
        // Spacing comes from the popup style in single mode or the list style otherwise, matching
        // the colour choice above.
        layout.setBounds(singleMode ? ((GameScreen)display).theme.popupStyle : ((GameScreen)display).theme.listStyle);
        // The natural list size is computed from the item count and widest label before any view
        // exists, so createView can size a balloon to fit it.
        int height = ItemList.computeItemOffset(labels.length, layout);
        int width = ItemList.computeItemsWidth(labels, layout);
        WidgetContainer container;
        // A view is built at the natural size first, and its inner height shows whether the rows
        // fit; that call also sets view.
        boolean scrolls = height > (container = createView(title, width, height, singleMode)).getInnerHeight(); // check whether the list needs to scroll
        // Assigning scrolls to layout.dirty is deliberate. In single mode the balloon is rebuilt
        // with a clamped height, and since createView sets view again, the first balloon is
        // discarded. The list view keeps its container and simply scrolls.
        if(layout.dirty = scrolls) {
            if(singleMode) {
                container = createView(title, width, ItemList.clampOffset(labels.length, layout, container.getInnerHeight()),
                               singleMode);
            }
        }
        (list = new ItemList(container.getInnerWidth(), container.getInnerHeight(), labels, this, layout))
            .setSelectable(false);
        // In list mode the container is the TextBlock inside the title-bar body, not view itself,
        // so the list sits under the header text.
        container.addChild(list); // add list to view
    }

    /**
     * Creates the view for the screen.
     *
     * @param s header text for list
     * @param w width of list
     * @param h height of list
     * @return container that holds the list
     */
    private WidgetContainer createView(String s, int w, int h, boolean singleMode) {
        // In single mode the balloon is grown by its chrome and capped at the maximum size. For
        // example, h 120, vertical extent 10 and header 20 ask for 150 unless maxHeight is
        // smaller. The balloon is both view and returned container. Otherwise view is the
        // TitleBarScreen and the returned container is the TextBlock filling its body.
        if (singleMode == true) {
            CollapsibleItem balloon;
            (balloon = new CollapsibleItem(s))
                .setHeight(Math.min(h + balloon.getVerticalExtent()
                                    + balloon.getHeaderHeight(), CollapsibleItem.maxHeight()));
            balloon.setWidth(Math.min(w + balloon.getHorizontalExtent(), CollapsibleItem.maxWidth()));
            balloon.recenter();
            return view = balloon;
        } else {
            TitleBarScreen screen = new TitleBarScreen(UiConfig.locationsThemeStyle);
            TextBlock block = new TextBlock(s, 1, 0, 0, screen.getBody().getInnerWidth(), screen.getBody().getInnerHeight());
            screen.getBody().addChild(block);
            view = screen;
            return block;
        }
    }

    /**
     * @see #view
     */
    protected final void onStart() {
        // Only the title-bar variant animates, so the balloon skips this step.
        if(view instanceof TitleBarScreen) {
            ((TitleBarScreen)view).startAnimation(); // call onStart() implementation specific to the class
        }
        // The view is unpaused before the commands are added, so the screen is live when back and
        // view become available; onStop undoes both.
        view.setPaused(false);
        ((GameScreen)display).addCommand(AppUtil.backCommand); // add back command to command list
        ((GameScreen)display).addCommand(AppUtil.viewCommand); // add help command to command list
    }


    /**
     * @see #view
     */
    protected final void onStop() {
        // This mirrors onStart: the title-bar animation stops, the view pauses, and the same two
        // commands are removed so they do not linger on other screens.
        if(view instanceof TitleBarScreen) {
            ((TitleBarScreen)view).stopAnimation(); // call onStop() implementation specific to the class
        }
        // Pausing keeps the hidden view from running while another state is on top.
        view.setPaused(true);
        ((GameScreen)display).removeCommand(AppUtil.backCommand); // remove back command from command list
        ((GameScreen)display).removeCommand(AppUtil.viewCommand); // remove help command from command list
    }

    /**
     * @see #view
     */
    protected final void attachView() {
        ((GameScreen)display).pushScreen(view); // push view
    }

    /**
     * @see #view
     */
    protected final void detachView() {
        ((GameScreen)display).removeScreen(view); // remove view
    }

    /**
     * Maps selected line to location index.
     *
     * @param i line selection
     * @return adjusted index
     */
    private static int indexOffset(int i)  { return (i + (AppConfig.hasLbs ? 0 : 1)) - 1; }

    /**
     * Maps selected line to proper location.
     * 
     * @return corresponding locations or <code>null</code>
     */
    private WeatherLocation selectedLocation() { return locationAt(indexOffset(list.getSelectedIndex())); }

    /**
     * @see #list
     */
    public final void onSizeChanged(int h, int w)  {
        // reply to size changes with a full screen refresh
        display.replaceState(this);
        // The screen itself was just put back as the current state, and pending transitions are
        // dropped before a fresh request is queued.
        transitionHandler.clear();
        // Set before the request so that, when no resultListener is set, the update reply in
        // onStateEntered rebuilds this screen instead of falling through to the main menu.
        reloadPending = true;
        // The request state built for this screen is pushed on top, and its reply returns through
        // this screen's callbacks.
        display.pushState(GalveMexMidlet.createRequest(this));
    }

    /**
     * @return possibly <code>null</code> location at a given index
     */
    private static WeatherLocation locationAt(int i) {
        // The result is null for a missing array or an out-of-range index. For example, with
        // location services, row 0 maps through indexOffset to -1, which yields null here.
        WeatherLocation locations[];
        return (locations = GalveMexMidlet.getLocations()) != null
            && i > -1
            && i < locations.length
            ? locations[i]
            : null;
    }

    /**
     * @see #list
     */
    public final void onResult(ItemList l) {
        // handle selection in the list
        int n; // local temporary
        // n first holds the list row; row 0 is the add-location entry.
        if((n = list.getSelectedIndex()) == 0) // check if we're on the add entry
        {
            // The count checked against maxLocs includes locations[0], since it uses the full
            // array length.
            if(GalveMexMidlet.getLocations().length >= UiConfig.maxLocs) {
                display.pushState(new MessageDialog(this, AppStrings.errorTitle,
                                            AppStrings.tooManyLocationsText));
                return;
            }
            // With every entry method disabled, menuOptions is empty and an error is shown instead
            // of an empty dialog.
            if (menuOptions.length == 0) {
                display.pushState(new MessageDialog(this, AppStrings.errorTitle,
                                            AppStrings.noAddMethodsText));
                return;
            }
            // display dialog for location addition if so
            locationChoiceDialog = new ChoiceMenuState(this,
                                                   UiHelper.mapIndicesToStrings
                                                       (menuOptions,
                                                        AppStrings.addLocationMethods),
                                                   AppStrings.addLocationTitle);
            // The dialog reports row choices to onSelect, where menuOptions turns the row back
            // into a method id.
            locationChoiceDialog.setChoiceListener(this); // set callback for line
            // selection
            display.pushState(locationChoiceDialog); // display dialog

            return;
        }
        WeatherLocation location;
        // n is reused as the location index; a null result, such as for an out-of-range row, does
        // nothing.
        if((location = locationAt(n = indexOffset(n))) !=  null) // grab location for selection
        {
            // Index 0 under location services is the current-location row, which always refreshes
            // through openUrl instead of opening an options dialog.
            if(AppConfig.hasLbs && n == 0) // options for current location
            {
                // The dialog carries the list command as an extra command, and handleCommand
                // answers that command by sending the same update request.
                if(GalveMexMidlet.getSelectedLocation() != GalveMexMidlet.getCurrentLocation()) {
                    MessageDialog dialog;
                    (dialog = new MessageDialog(this, AppStrings.notCurrentLocationTitle,
                                            AppStrings.notCurrentLocationText)).setExtraCommand
                        (AppUtil.listCommand, 1, true);
                    display.pushState(dialog);

                    return;
                }

                // request map for current location
                try {
                    // openUrl may raise SecurityException, for example when a location or network
                    // permission is refused; the user then gets an error dialog.
                    openUrl(ServiceActions.updateAction);
                } catch(SecurityException ex)  {
                    display.pushState(new MessageDialog(this, AppStrings.securityErrorTitle, AppStrings.securityErrorText));
                }
            } else { // other locations
                // The popup variant skips the options dialog and asks for the map straight away.
                if(singleMode) {
                    requestMap(location, null);
                    return;
                }

                // display dialog of options for selected
                optionsDialog = new ChoiceMenuState(this, UiHelper.mapIndicesToStrings((dialogOptions = ServiceActions.compactIds), AppStrings.locationActions), location.name);
                optionsDialog.setChoiceListener(this);
                display.pushState(optionsDialog); // display options dialog
            }
        }
    }

    /**
     * @see #onResult(ItemList)
     */
    private boolean reloadPending;

    /**
     * Returns true for dismiss and view. The menu and list commands trigger a refresh but still
     * return false.
     */
    public final boolean handleCommand(Command c, Widget source) {
        // handle dismiss command
        if(AppUtil.isDismissCommand(c)) {
            // Dismiss replaces this state with the parent, so this screen is not left on the
            // stack.
            display.replaceState(parent);
            return true;
        } else if(c == AppUtil.viewCommand) {
            // request help for managing locations
            HttpRequest request;
            (request = new HttpRequest()).put("req", ServiceActions.getHelpMmlAction);
            // The help request names the topic through the helpItem field, and its reply is
            // handled in onStateEntered under the help action.
            request.put("helpItem", "managelocations");
            openScreen(this, request, true);

            return true;
        } else if(c == AppUtil.menuCommand || c == AppUtil.listCommand) {
            // reload the map for the current location
            try {
                // The menu and list commands share the current-location refresh path used by
                // onResult.
                openUrl(ServiceActions.updateAction);
            } catch(SecurityException ex)  {
                display.pushState(new MessageDialog(this, AppStrings.securityErrorTitle, AppStrings.securityErrorText));
            }
        }
        return false;
    }

    /**
     * @see #parent
     */
    public final void onStateEntered(NetRequest rr) {
        // HttpRequest replies carry stored results read through stateName(); BaseResponse replies
        // are handled in the second branch below.
        if(rr instanceof HttpRequest) {
            try {
                HttpRequest r = (HttpRequest)rr; // cast as http request
                String req;
                // A missing req falls back to the empty string, so it matches no action and
                // nothing happens.
                if((req = r.get("req", "")).equals(ServiceActions.updateAction))
                    {
                        // The stored reply is loaded into a RecordingData and applied together
                        // with the request before any navigation.
                        RecordingData config;
                        (config = new RecordingData()).load(r.stateName()); // load result

                        // apply the configuration and the attached response
                        GalveMexMidlet.applyConfig(config, r);

                        // boot back to main menu
                        MenuPage menu = new MenuPage(null,
                                                        GalveMexMidlet.getMainMenu());
                        // The order of checks matters: an installed callback wins; then
                        // reloadPending rebuilds this screen with the new main menu as parent;
                        // otherwise the main menu replaces this screen.
                        if(resultListener != null) // use callback if avialable
                        {
                            resultListener.onEvent(menu); // run rest of callback
                        } else if(reloadPending) {
                            // display clone of the screen
                            display.replaceState((new LocationsScreen(menu, title, singleMode)));
                        }
                        else {
                            display.replaceState(menu);
                        }
                    }
                else if(req.equals(ServiceActions.addLocationAction)) // load response into record
                    {
                        // After an add, the result record is loaded and a map is requested with no
                        // locationId.
                        RecordLoader loader;
                        (loader = new RecordLoader())
                            .load(r.stateName());
                        // reload screen
                        requestMap((WeatherLocation)null, (String)null);
                    }
                else if(req.equals(ServiceActions.renameLocationAction)) // load response into record
                    {
                        RecordLoader loader;
                        (loader = new RecordLoader())
                            .load(r.stateName());
                        WeatherLocation selected;
                        // When the renamed entry is the selected location, or the screen size
                        // changed, a new map is requested and the local patch below is skipped.
                        if((selected = (WeatherLocation)selectedLocation()).id == GalveMexMidlet.getSelectedLocation().id
                           || GalveMexMidlet.isScreenSizeChanged()) {
                            // request the map again after the rename
                            requestMap((WeatherLocation)null, (String)null);
                            return;
                        }

                        // Otherwise the cached report list is updated in place at the same index,
                        // and the screen is rebuilt from it.
                        ReportList entity = GalveMexMidlet.getLocationsEntity();
                        int index = indexOffset(list.getSelectedIndex());
                        // update single entity to avoid clone
                        String name = r.get("locationName", null);
                        WeatherLocation entry;
                        // The index is checked against the cached array, and a null entry is left
                        // alone.
                        if(entity.reports != null && index > -1 && index < entity.reports.length && (entry = entity.reports[index]) !=  null)  {
                            entry.name = name;
                        }

                        // The screen is rebuilt with the same parent, so its rows pick up the
                        // patched name.
                        display.replaceState(new LocationsScreen(parent, title, singleMode));
                    }
                else if(req.equals(ServiceActions.deleteLocationAction)) // load response into record
                    {
                        RecordLoader loader;
                        (loader = new RecordLoader())
                            .load(r.stateName());
                        WeatherLocation selected;
                        // When the deleted entry was the selected location, a map for another
                        // location is requested before returning.
                        if((selected = (WeatherLocation)selectedLocation()).id == GalveMexMidlet.getSelectedLocation().id) {
                            // currently selected location deleted, so move to another one
                            if(GalveMexMidlet.getLocations().length >= 2) {
                                requestMap(GalveMexMidlet.getLocations()[2], null); // attempt to load other screen
                            } else {
                                requestMap((WeatherLocation)null, (String)null);
                            }
                            return;
                        }

                        // Otherwise the deleted entry is cut out of the cached array.
                        ReportList entity = GalveMexMidlet.getLocationsEntity();
                        int index = indexOffset(list.getSelectedIndex());

                        // remove the deleted entry locally to avoid clone
                        if(entity.reports != null && index > 0 && index < entity.reports.length)
                            {
                                // The entries before and after index are copied into an array one
                                // shorter. For example, with length 4 and index 1, entry 0 is kept
                                // and entries 2 and 3 move to slots 1 and 2. Because of the index
                                // > 0 check, entry 0 is never removed here.
                                WeatherLocation remaining[] = new WeatherLocation[entity.reports.length - 1];
                                System.arraycopy(entity.reports, 0, remaining, 0, index);
                                if(index < entity.reports.length - 1)
                                    {
                                        System.arraycopy(entity.reports, index + 1, remaining, index, remaining.length - index);
                                    }
                                // The shortened array replaces the cached one before the screen is
                                // rebuilt from it.
                                entity.reports = remaining;
                            }
                        display.replaceState(new LocationsScreen(parent, title, singleMode));
                    }
                else if(req.equals(ServiceActions.getMatchingLocationsAction)) {
                    // The names are kept in searchResults so that onSelect can turn the chosen row
                    // back into the string sent as uloc.
                    LookupTable table;
                    (table = new LookupTable())
                        .load(r.stateName());
                    searchResultsDialog = new ChoiceMenuState(this, searchResults = table.names,
                                                          AppStrings.searchResultsTitle);
                    searchResultsDialog.setChoiceListener(this);
                    display.pushState(searchResultsDialog);
                }
                else if(req.equals(ServiceActions.getHelpMmlAction)) {
                    // show help text
                    ImageListRecord help;
                    (help = new ImageListRecord()).load(r.stateName());
                    // Help is shown as a message dialog holding the record's title and images.
                    display.pushState(new MessageDialog(this, AppStrings.helpTitle,
                                                help.title, help.images));
                }
            } catch(Exception e) {
                // Any exception while loading or applying a reply goes to handleError, which
                // checks for update failures first.
                handleError(e, rr);
            }
        }
        else if(rr instanceof BaseResponse) {
            // For a BaseResponse, an update reply leads to a map request for the location under
            // the list cursor.
            BaseResponse r = (BaseResponse)rr; // cast as a base response
            String req;
            if((req = r.get("req", "")).equals(ServiceActions.updateAction)) // current location map request
                {
                    // pop back to map
                    requestMap((WeatherLocation)selectedLocation(),
                               (String)null);
                }
            else if(req.equals(ServiceActions.addLocationAction))
                {
                    // An add reply leads to a new add request whose uloc is null.
                    HttpRequest request;
                    (request = new HttpRequest())
                        .put("req",
                             ServiceActions.addLocationAction);
                    request.put("uloc", (String)null);
                    openScreen(this, request, true);
                }
        }
    }

    /**
     * @see #onStateEntered(NetRequest)
     */
    public final void onTimeout(NetRequest rr) {
        if(rr instanceof BaseResponse) {
            // The loading flag is cleared before the dialog, so the failure screen is not treated
            // as still loading.
            AppScreen.loading = false;

            String req;
            // The refresh-failed text has its switches expanded with the unit index. Other
            // timeouts fall through to the base handling.
            if((req = rr.get("req", null)).equals(ServiceActions.updateAction)) {
                // show refresh failure dialog
                display.pushState(new MessageDialog(this, AppStrings.refreshFailedTitle,
                                            SwitchWords.expandSwitches(AppStrings.refreshFailedText, resources.unitIndex)));
                return;
            }
        }
        super.onTimeout(rr);
    }

    /**
     * @see #onStateEntered(NetRequest)
     */
    public final void handleError(Throwable e, NetRequest rr) {
        if(rr instanceof BaseResponse) {
            // This has the same shape as onTimeout: an update failure clears the loading flag and
            // shows the refresh dialog, and other failures go to the base class.
            AppScreen.loading = false;
            String req;
            if((req = rr.get("req", null)).equals(ServiceActions.updateAction)) {
                // show refresh failure dialog
                display.pushState(new MessageDialog(this, AppStrings.refreshFailedTitle,
                                            SwitchWords.expandSwitches(AppStrings.refreshFailedText, resources.unitIndex)));
                return;
            }
        }
        super.handleError(e, rr);
    }

    /**
     * @see #onStateEntered(NetRequest)
     */
    public final void onError(BaseScreen source, AppException t, Object extra) {
        // The error is passed to AppUtil and printed first. Then the current screen is popped and
        // becomes the parent of the detail screen, so leaving the detail screen returns to it.
        AppUtil.handleError(t, extra);
        t.printStackTrace();
        // show error details
        ErrorDetailScreen errorScreen;
        errorScreen = new ErrorDetailScreen(display.popScreen(), t);
        display.pushState(errorScreen);
    }
    /**
     * Cancel goes back to the parent, like the dismiss command.
     */
    public final void onCancel() { display.replaceState(parent); }

    /**
     * Attempts to delete a location.
     *
     * @param location target location
     */
    private void removeLocation(WeatherLocation location) {
        // Deleting only proceeds while more than two locations exist; otherwise the refusal dialog
        // is shown.
        if(GalveMexMidlet.getLocations().length > 2) {
            // try to perform deletion
            reloadPending = true;
            HttpRequest request;
            (request = new HttpRequest())
                .put("req", ServiceActions.deleteLocationAction);
            // reloadPending is set before sending, so an update reply reached through requestMap
            // after the delete rebuilds this screen.
            request.putInt("locationId", location.id);
            openScreen(this, request, true);
        } else {
            // tell user since there aren't enough entries
            display.pushState(new MessageDialog(this, AppStrings.deleteRefusedTitle, AppStrings.deleteRefusedText));
        }
    }

    /**
     * @see #optionsDialog, #deleteDialog
     */
    public final void onSelect(ChoiceMenuState d, int i) {
        // The location is taken from the list cursor, not from the dialog, so every dialog acts on
        // whichever row was last selected.
        int n; // local temporary
        WeatherLocation location = locationAt(n = indexOffset(list.getSelectedIndex()));

        // handle confirmation
        if(d == deleteDialog && UiSettings.locDeletePrompt) {
            switch(i) {
            case 0: removeLocation(location); break;
            case 1: display.popState(display.popScreen()); break;
            }
        }

        // handle option choice
        if(d == optionsDialog) {
            // The row is mapped back to its action id through dialogOptions, as filled in
            // onResult.
            switch(dialogOptions[i]) {
            case 0: // show map for selected location
                // Clearing reloadPending makes the following update reply go to the main menu or
                // the callback, not to a rebuilt list.
                reloadPending = false;
                if(AppConfig.hasLbs && n == 0) {
                    // request map again for current location
                    try {
                        openUrl(ServiceActions.updateAction);
                    } catch(SecurityException ex)  {
                        display.pushState(new MessageDialog(this, AppStrings.securityErrorTitle, AppStrings.securityErrorText));
                    }
                } else {
                    // request map for selected
                    requestMap(location, (String)null);
                }
                break;
            case 1: // request rename of location
                // The input dialog reports to this screen, and its text arrives in
                // onResult(BaseScreen, Object) as the new name.
                display.pushState(new InputDialog(this, this,
                                          AppStrings.renameTitle,
                                          AppStrings.renamePrompt,
                                          true));
                break;
            case 2: // request deletion of location
                if(UiSettings.locDeletePrompt) {
                    (deleteDialog = new ChoiceMenuState(optionsDialog, AppStrings.confirmOptions, "Delete?"))
                        .setChoiceListener(this);
                    display.pushState(deleteDialog);
                } else {
                    removeLocation(location);
                }
                break;

                // unknown option
            default:
                // An unknown id is reported with the options dialog as parent.
                display.pushState(new MessageDialog(d,
                                            AppStrings.invalidChoiceTitle,
                                            AppStrings.invalidChoiceText));
            }
        }
            // handle addition dialog
        else if(d == locationChoiceDialog)
            {
                // request the chosen entry method
                switch(menuOptions[i]) {
                // Method 0 uses the device position through openUrl. The break sits inside both
                // try and catch, so this case never falls through to case 1.
                case 0: try {
                    openUrl(ServiceActions.addLocationAction);
                    break;
                } catch(SecurityException ex)  {
                    display.pushState(new MessageDialog(this, AppStrings.securityErrorTitle, AppStrings.securityErrorText));
                    break;
                }
                // Each entry screen gets the dialog as parent and this screen as listener; its
                // typed text returns through onResult(BaseScreen, Object).
                case 1: display.pushState(new PostalCodeScreen(d, this)); break;
                case 2: display.pushState(new ComposeScreen(d, this)); break;
                case 3: display.pushState(new TextInputScreen(d, this)); break;
                case 4: display.pushState(new InputScreen(d, this)); break;
                }
            } else if(d == searchResultsDialog) {
            // add the chosen search result
            HttpRequest request;
            (request = new HttpRequest())
                .put("req", ServiceActions.addLocationAction);
            // The chosen row indexes the names saved when the search reply arrived.
            request.put("uloc", searchResults[i]);
            openScreen(this, request, true);
        }
    }

    public final void onResult(BaseScreen t, Object choice) {
        // The location is looked up before the type checks, but only the rename path uses it.
        WeatherLocation location = (WeatherLocation)selectedLocation();
        if(t instanceof InputDialog) {
            // ensure choice for old location is reloaded
            reloadPending = true;
            HttpRequest request;
            (request = new HttpRequest())
                .put("req", ServiceActions.renameLocationAction);
            request.put("locationName", (String)choice);
            request.putInt("locationId", location.id);
            // The request is opened from the input screen t, not from this screen, so the reply
            // flow starts over the entry screen.
            openScreen(t, request, true);
        } else if(t instanceof PostalCodeScreen || t instanceof ComposeScreen || t instanceof TextInputScreen) {
            HttpRequest request;
            (request = new HttpRequest())
                .put("req", ServiceActions.addLocationAction);
            // The three free-text entry screens share the add request, with the text sent as uloc.
            request.put("uloc", (String)choice);
            openScreen(t, request, true);
        }
        else if(t instanceof InputScreen)
            {
                HttpRequest request;
                (request = new HttpRequest())
                    .put("req", ServiceActions.getMatchingLocationsAction);
                // Search text goes out under SearchString, and the reply fills searchResults in
                // onStateEntered.
                request.put("SearchString", (String)choice);
                openScreen(t, request, true);
            }
    }

    /**
     * Requests a map from the server.
     */
    private void requestMap(WeatherLocation location, String followMe) {
        if(resultListener != null) {
            // Any installed callback is told to close before the new map request is sent.
            resultListener.close(); // request close of handler
        }

        // send request and setup loader and listener for it
        HttpRequest request;
        (request = new HttpRequest())
            .put("req", ServiceActions.updateAction);
        // The map size sent is the display width and the usable height.
        request.put("f", "png"); // request map in png format
        request.putInt("w", ((GameScreen)display).getWidth());
        request.putInt("h", ((GameScreen)display).getUsableHeight());
        request.putInt("SevereIconSize", UiConfig.severeIconSize);
        // locationId, followMeLoc and brand are sent only when they are set; a null location asks
        // for a map without a location id.
        if(location != null) {
            request.putInt("locationId", location.id);
        }
        if(followMe != null) {
            request.put("followMeLoc", followMe);
        }
        if(AppConfig.brand != null) {
            request.put("brand", AppConfig.brand);
        }
        openScreen(this, request, true);
    }

    /**
     * Shows a status screen for a request.
     *
     * @param req {@link ServiceActions} constant for request
     */
    private void openUrl(String req) {
        // display status indicator since the request may take some time
        ScreenWrapper wrapper = new ScreenWrapper(this,
                                                new ProgressBarItem());
        // A GPS poller is created before the request is built, since this path serves the
        // current-location refresh and add actions.
        RequestManager.createGpsPoller();
        HttpRequest request = new HttpRequest();

        // A null req leaves the request without a req field.
        if(req != null)
            {
                request.put("req", req);
            }
        if(AppConfig.brand != null)
            {
                request.put("brand", AppConfig.brand);
            }
        // The progress wrapper is tied to the request and its content is handed to the transition
        // handler. The wrapper is pushed after sending, so it shows until the reply arrives.
        wrapper.setListener(request);
        transitionHandler.send(request, this, wrapper.getContent());
        display.pushState(wrapper); // display status screen
    }

    /**
     * @see #resultListener
     */
    public final void setListener(ResultListener2 l) { resultListener = l; }
}
