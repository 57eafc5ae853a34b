/*
 * Abstract base for full-screen weather content pages: it lays out below a title bar, paints the
 * title and a framed content box, and builds a context menu whose entries depend on the item's
 * category and the worker's mode. Menu picks in onChange either pop the display and send a Request
 * to the RequestWorker, open location or help popups, or call hooks such as onFire and onSelect
 * that subclasses override. Keys and commands first close any overlay on top, then map game
 * actions to the onUp/onDown/onLeft/onRight/onFire hooks. begin must run before setItem, since
 * setItem reads the worker's mode and onChange uses its loader.
 */
package phone;

import app.ui.Commands;
import app.ui.MenuText;
import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.BarImages;
import app.weather.Item;
import app.weather.Request;
import app.weather.SettingsStore;
import app.weather.WeatherPage;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.Checkbox;
import ui.ChoiceList;
import ui.Widget;
import ui.CommandListener2;
import ui.Container;
import ui.ImageWidget;
import ui.ListListener;

public abstract class ContentDisplay extends Container implements ListListener, CommandListener2 {
    /**
     * Inset of the content clip: paintFrame shrinks the clip by half of this on each side.
     */
    protected int padding = AppConfig.imageSizeReduction;
    /**
     * Size of the content area framed by paintFrame; the outline is drawn from 2 pixels before to
     * 1 pixel past this area on each axis.
     */
    protected int frameWidth;
    protected int frameHeight;
    /**
     * Set in begin; supplies the mode read by setItem, the location loader, and the sink for menu
     * Requests.
     */
    protected RequestWorker navigator;
    protected Item item;
    /**
     * Y coordinate where content starts; paintFrame draws the frame's top edge 2 pixels above it.
     */
    protected int contentTop;
    // entries index MenuText.radarButtonLabels
    protected int[] menuIds = { 3, 4 };

    /**
     * The ChoiceList inside dialog; onChange and onSelect compare against it to tell context-menu
     * events from location-list events.
     */
    protected ChoiceList menu;
    private Checkbox dialog;
    /**
     * flushOverlay pushes overlay only while this is true; volatile so a write from one thread is
     * seen by another.
     */
    protected volatile boolean redrawPending = false;
    /**
     * While this widget is on top of the display, the next key or command only closes it and
     * clears this field.
     */
    protected Container overlay;

    /**
     * Cast at field initialisation, so the display must already be a MainScreen when a page is
     * built or a ClassCastException is thrown.
     */
    protected MainScreen screen = (MainScreen) display;
    /**
     * Set by onKey when a matching direction is pressed; FIRE sets both unless this is an
     * AlertListScreen; nothing here clears them.
     */
    protected volatile boolean horizontalPressed;
    protected volatile boolean verticalPressed;

    public ContentDisplay() {
        setLayer(this, 1);
        // Title row is as tall as the larger of the title font and the title icon, e.g. font 16
        // and icon 20 give 20, before mapXtraTop is added.
        contentTop = Math.max(AppConfig.titleFont.getHeight(),
                getTheme().selImage.getHeight());
        contentTop += AppConfig.mapXtraTop;
        layoutMode = 0;

        active = true;

        // Leaves room for the bottom bar; begin later resets height to the full usable height.
        height = (display.getUsableHeight()) - screen.bottomBarHeight;
    }


    /**
     * After this, getItemType and the help entry would throw, so setItem must run again before the
     * menu is used.
     */
    public void clearReferences() {
        dialog = null;
        menu = null;
        item = null;
    }


    /**
     * Resets the page to the display origin at full width and usable height and stores the worker
     * that later calls need.
     */
    public void begin(RequestWorker worker, int mode) {
        posX = 0;
        posY = 0;
        width = display.getWidth();
        height = (display.getUsableHeight());
        navigator = worker;

        // The footer image is added only when both footer flags are off and, with switchNoFooter
        // set, only in portrait; it sits on the bottom edge, e.g. usable height 300 and footer 20
        // give y 280.
        if (!AppConfig.noFooter && !AppConfig.noImageFooter) {
            if (!AppConfig.switchNoFooter || screen.getWidth() < screen.getHeight()) {
                Image footer = BarImages.getInstance().bottomImage;
                ImageWidget label = new ImageWidget(footer, 0,
                        (display.getUsableHeight() - footer.getHeight()), false);
                addChild(label);
            }
        }
    }

    /**
     * Shows the context menu by pushing dialog onto the display stack; onCommand calls it when the
     * menu command arrives and dialog is not already shown.
     */
    public void dismissDialog() {
        display.push(dialog);
        display.requestRepaint();
    }

    protected final void flushOverlay() {
        if (redrawPending) {
            if (overlay != null) {
                display.push(overlay);
                display.markDirty();
                display.requestRepaint();
            }
        }
    }

    /**
     * Chooses menuIds, indices into MenuText.radarButtonLabels that onChange also switches on (0,
     * 1 and 2 send Requests 36, 37 and 35; 3 changes location; 4 shows help), then builds the
     * popup.
     */
    public void setItem(Item it) {
        item = it;

        // Categories not listed keep the previous menuIds, which start as {3, 4}.
        switch (it.category) {
            default:
                break;

            case 10:
            case 12:
            case 13:
                // Mode 1 leaves out id 1 and mode 3 leaves out id 0; when settings are busy, id 3
                // (change location) is dropped, e.g. mode 3 and busy give {1, 2, 4}.
                switch (navigator.getMode()) {
                    case 1:
                        menuIds = new int[]{ 0, 3, 2, 4 };
                        if (SettingsStore.getInstance().isBusy()) {
                            menuIds = new int[]{ 0, 2, 4 };
                        }
                        break;

                    case 3:
                        menuIds = new int[]{ 1, 3, 2, 4 };
                        if (SettingsStore.getInstance().isBusy()) {
                            menuIds = new int[]{ 1, 2, 4 };
                        }
                        break;

                    default:
                        menuIds = new int[]{ 0, 1, 3, 2, 4 };
                        if (SettingsStore.getInstance().isBusy()) {
                            menuIds = new int[]{ 0, 1, 2, 4 };
                        }
                        break;
                }
                break;

            // Category 11 puts id 9 first and ignores the busy state.
            case 11:
                switch (navigator.getMode()) {
                    case 1:
                        menuIds = new int[]{ 9, 0, 3, 2, 4 };
                        break;

                    case 3:
                        menuIds = new int[]{ 9, 1, 3, 2, 4 };
                        break;

                    default:
                        menuIds = new int[]{ 9, 0, 1, 3, 2, 4 };
                        break;
                }
                break;

            case 24:
            case 25:
                menuIds = new int[] { 3, 2, 4 };
                break;

            case 27:
                menuIds = new int[] { 10, 4 };
                break;
        }

        // Length before any back entry is appended, so it equals the back entry's index, e.g. {3,
        // 4} becomes {3, 4, 8} with entryCount 2.
        int entryCount = menuIds.length;
        // Adds id 8, which onChange routes as back, and takes the soft back command off the screen
        // in its place.
        if (AppConfig.contextMenuBack) {
            int[] buf = new int[menuIds.length + 1];

            for (int i = 0; i < menuIds.length; ++i) {
                buf[i] = menuIds[i];
            }
            buf[menuIds.length] = 8;
            menuIds = buf;

            screen.removeCommand(UiHelper.backCommand);
            screen.setExitEnabled(true);
        }
        String[] buf = new String[menuIds.length];
        for (int i = 0; i < menuIds.length; ++i) {
            buf[i] = MenuText.radarButtonLabels[menuIds[i]];
        }
        String favname;
        // Popup title comes from mapOptions at category minus 10, so the category must be at least
        // 10 and inside that array.
        favname = app.ui.MainScreen.mapOptions[it.category - 10];
        // For category 27 the title is the subtitle from its last space on, keeping the space,
        // e.g. "Alerts for Springfield" gives " Springfield"; with no space the whole subtitle is
        // used.
        if (it.category == 27) {
            if ((((WeatherPage) item).subtitle) != null && (((WeatherPage) item).subtitle).lastIndexOf(' ') != -1) {
                favname = (((WeatherPage) item).subtitle).substring((((WeatherPage) item).subtitle).lastIndexOf(' '));
            } else {
                favname = (((WeatherPage) item).subtitle);
            }
        }
        // The popup reports to this object, and its focused widget is the ChoiceList kept in menu.
        dialog = UiHelper.createListPopupAt(buf, favname, AppConfig.contextMenuLeft, this, AppConfig.pointerForgive);
        menu = (ChoiceList) dialog.getFocused();
        // Preselects the back entry and scrolls the list to its top so the first entries stay in
        // view.
        if (AppConfig.contextMenuBack) {
            menu.setSelectedIndex(entryCount);

            if (menu.getNavigator() != null) {
                menu.getNavigator().scrollToTop();
            }

        }
        menu.setLayer(this, 2);
        setFocused(this);
    }

    /**
     * Hook for menu id 5; empty here.
     */
    protected void onInfo() {

    }

    /**
     * Handles two lists: the context menu, chosen by menuIds at the picked index, and the location
     * manager's location list.
     */
    public void onChange(ChoiceList list) {
        final LocationManager u = navigator.getLoader();

        if (list == menu) {
            switch (menuIds[list.getIndex()]) {
                default:
                    break;

                // Each Request case pops the menu first, then sends its code together with this
                // page's layer.
                case 2:
                    display.popAndRedraw();
                    navigator.buildRequest(new Request(35, layer));
                    break;

                case 0:
                    display.popAndRedraw();
                    navigator.buildRequest(new Request(36, layer));
                    break;

                case 1:
                    display.popAndRedraw();
                    navigator.buildRequest(new Request(37, layer));
                    break;

                // Returns without popping, so the menu stays under the location chooser and the
                // location-list check below is skipped.
                case 3:
                    u.openChangeLocation(this, this, true);
                    return;

                case 4:
                    // help popup for the current page
                    String message = app.ui.MainScreen.mapHelpTexts
                            [item.category - 10];

                    // Map screens take help text by frame index through menuKeyCodes instead of by
                    // category.
                    if (this instanceof WeatherMapScreen) {
                        int selid = ((WeatherMapScreen) this).getFrameIndex();
                        message = app.ui.MainScreen.pageHelpTexts[AppConfig.menuKeyCodes[selid]];
                    }
                    if (this instanceof WeatherSliderBase) {
                        if (!(this instanceof ScrollStripItem)) {

                            // Busy mode leaves out the 'Locations' sentence, matching the menu
                            // that drops id 3 when busy.
                            if (SettingsStore.getInstance().isBusy()) {
                                message += "Select 'Zoom In' for a closer view.  " +
                                    "Select 'Zoom Out' for a wider view.  " +
                                    "Select 'Reload' to refresh the data on the image.";
                            } else {
                                message += "Select 'Zoom In' for a closer view.  " +
                                        "Select 'Zoom Out' for a wider view.  " +
                                        "Select 'Reload' to refresh the data on the image, and " +
                                        "select 'Locations' to get the image for a different location.";
                            }
                        }
                    }
                    if (this instanceof ScrollStripItem) {
                        message = ((WeatherPage)item).title;
                    }

                    String title = app.ui.MainScreen.mapOptions
                            [item.category - 10] + " Help";

                    // The help popup goes on top of the menu without popping it.
                    Checkbox options = UiHelper.createPopup(title, message);

                    display.push(options);
                    display.repaint();
                    options.setLayer(this, 3);
                    return;

                case 5:
                    onInfo();
                    break;

                case 6:
                    display.popAndRedraw();
                    onFire();
                    break;

                // After popping, forwards the back command with listener id 1, which onCommand
                // hands to the main screen.
                case 8:
                    display.popAndRedraw();
                    onCommand(UiHelper.backCommand, getFocused(), 1);

                    return;

                case 7:
                    // On verified-menu devices with the OK key mapped, swaps the back command for
                    // the menu command before onSelect runs.
                    if (AppConfig.javaVerifiedMenu && AppConfig.mapOKKey) {
                      ((Displayable) display).removeCommand(UiHelper.backCommand);
                      ((Displayable) display).addCommand(Commands.menuCommand);
                    }
                    display.popAndRedraw();
                    onSelect();
                    break;

                case 10:
                    display.popAndRedraw();
                    WeatherPage page = (WeatherPage) item;
                    String msg = "";

                    // Joins every pair value with a blank line after each; the title comes from
                    // the first key, and no values give the "None" popup.
                    for (int i = 0; i < page.pairValues.length; i++) {
                        msg += page.pairValues[i] + "\n\n";
                    }

                    Checkbox updates;
                    if (msg.length() > 0) {
                      updates = UiHelper.createPopup(page.pairKeys[0], msg);
                    } else {
                      updates = UiHelper.createPopup("None", "No text information is currently available.");
                    }
                    display.push(updates);
                    display.repaint();
                    updates.setLayer(this, 0);
                    break;
            }
        }

        if (list == u.locationList) {
            int index = u.toListIndex(list.getSelectedIndex());

            // With location services, picking the first entry when the worker has no extra data
            // shows an explanatory alert instead of selecting.
            if (AppConfig.hasSprintLbs && (index == 0) && !navigator.data.hasExtra) {
                screen.removeCommand(UiHelper.helpCommand);
                u.alertDialog =
                        screen.showAlert(
                        this,
                        "Mobile Location",
                        "'Mobile Location' finds your current position now " +
                        "and each time you start this application. " +
                        "Re-selecting 'Mobile Location' also updates your current position. " +
                        "\n\nPress the OK button to continue.",
                        null);
                u.alertDialog.setLayer(u, 21);
            } else {
                // Raw index 0 opens add-location; any other entry pops twice and makes the stored
                // name at the converted index current.
                if (list.getSelectedIndex() == 0) {
                    u.showAddLocation();
                } else {
                    display.popAndRedraw();
                    display.popAndRedraw();
                    index = u.toListIndex(list.getSelectedIndex());
                    u.setCurrentName(SettingsStore.getInstance().nameAt(index), false);
                }
            }
        }
    }

    /**
     * Draws the title icon at the left and the brand (when busy) or the current value, fitted to
     * the width left after the icon, zoom margins and 2 pixels.
     */
    protected final void paintTitle(Graphics g) {
        g.setClip(posX, posY, width, height);
        Image bgimage = getTheme().selImage;

        g.setFont(AppConfig.titleFont);
        g.setColor(getTheme().shadowColor);
        String title = SettingsStore.getInstance().
                isBusy() ? SettingsStore.getInstance().getBrand()
                        : SettingsStore.getInstance().getCurrentValue();

        title = UiHelper.fitText(title, g.getFont(),
                (width)
                        - bgimage.getWidth()
                        - 2 * AppConfig.defaultZoom
                        - 2);

        int stringWidth = g.getFont().stringWidth(title);
        int barX = posX + AppConfig.defaultZoom;

        g.drawImage(bgimage, barX, g.getFont().getHeight() / 2, Graphics.LEFT | Graphics.VCENTER);

        int min = barX + (bgimage.getWidth() + 2);
        // Centres the text but never lets it start before icon end plus 2, e.g. width 240 and text
        // 100 give 70, kept while the minimum is 28.
        int textX = (width - stringWidth) / 2;

        if (textX < min) {
            textX = min;
        }
        g.drawString(title, textX, g.getFont().getHeight() + AppConfig.fontVertMod - 1, Graphics.LEFT | Graphics.BOTTOM);
    }

    /**
     * Draws a one-pixel outline around the content area, then small corner marks in text and fill
     * colours; the right-hand marks are skipped when item is null or in category 11.
     */
    protected final void paintFrame(Graphics g) {
        g.setClip(posX + padding / 2, posY + padding / 2, (
                width) - padding, (
                display.getUsableHeight()) - padding);
        g.setColor(getTextColor());

        // With padding 4 and defaultZoom 2, x is 2 and x2 is frameWidth + 5.
        int as = padding / 2 + AppConfig.defaultZoom;
        int x = as - 2;

        int y = contentTop - 2;
        int x2 = x + frameWidth + 3;
        int y2 = y + frameHeight + 3;

        g.drawLine(x, y, x, y2);
        g.drawLine(x2, y, x2, y2);
        g.drawLine(x, y, x2, y);
        g.drawLine(x, y2, x2, y2);

        g.fillRect(x + 1, y + 1, 1, 3);
        g.fillRect(x + 1, y + 1, 3, 1);

        if (item != null && item.category != 11) {
            g.fillRect(x2 - 1, y + 1, 1, 3);
            g.fillRect(x2 - 3, y + 1, 3, 1);
        }

        g.setColor(getFillColor());
        g.fillRect(x, y, 1, 4);
        g.fillRect(x, y, 4, 1);
        g.fillRect(x + 2, y + 2, 1, 3);
        g.fillRect(x + 2, y + 2, 3, 1);
        g.fillRect(x + 1, y + 1, 1, 1);

        if (item != null && item.category != 11) {
            g.fillRect(x2, y, 1, 4);
            g.fillRect(x2 - 3, y, 4, 1);
            g.fillRect(x2 - 2, y + 2, 1, 3);
            g.fillRect(x2 - 4, y + 2, 3, 1);
            g.fillRect(x2 - 1, y + 1, 1, 1);
        }
    }

    protected void onSelect() {

    }

    /**
     * Sends Request 35, the same as menu id 2, then cancels the worker's current work.
     */
    public final void leaveScreen() {
        navigator.buildRequest(new Request(35, layer));
        navigator.cancel();
    }

    /**
     * A menu selection closes the menu and refreshes; a selection in the shown locations menu pops
     * it; the display is marked dirty in every case.
     */
    public void onSelect(ChoiceList list) {
        if (list == menu) {
            display.popAndRedraw();
            refresh();
        }

        LocationManager u = navigator.getLoader();
        Container m = u.getLocationsMenu();
        if (display.containsItem(m) && list == m.getFocused()) {
            display.popAndRedraw();
        }
        display.markDirty();
    }

    /**
     * Needs setItem first; throws on a null item.
     */
    public final int getItemType() {
        return item.category;
    }

    public void onKey(int keyCode) {
        // Keys are ignored while the worker shows a wait screen.
        if (navigator.hasWaitScreen()) {
            return;
        }

        // An overlay on top consumes the key, is closed and forgotten.
        if (display.peekWidget() == overlay) {
            display.popAndRedraw();
            display.markDirty();
            display.repaint();
            overlay = null;
            return;
        }

        int keyAction = display.getGameAction(keyCode);

        switch (keyAction) {
            case Canvas.UP:
                verticalPressed = true;
                onUp();
                break;

            case Canvas.DOWN:
                verticalPressed = true;
                onDown();
                break;

            case Canvas.LEFT:
                horizontalPressed = true;
                onLeft();
                break;

            case Canvas.RIGHT:
                horizontalPressed = true;
                onRight();
                break;

            case Canvas.FIRE:
                if (!(this instanceof AlertListScreen)) {
                    horizontalPressed = true;
                    verticalPressed = true;
                }
                onFire();

            default:
                break;
        }

        // Repaints after every key that reaches the switch.
        display.repaint();
    }

    protected void onUp() {}
    protected void onLeft() {}
    protected void onRight() {}
    protected void onDown() {}

    protected void onFire() {
    }

    public void onCommand(final Command c, final Widget s, int t) {
        if (display.peekWidget() == overlay) {
            display.popAndRedraw();
            display.markDirty();
            display.repaint();
            overlay = null;
            return;
        }

        // the back command registered with listener id 1 belongs to the main screen
        if (c == UiHelper.backCommand && t == 1) {
            screen.onCommand(c, s, t);
            return;
        }

        // The menu command closes the menu if it is the source, else closes a popup on top, else
        // opens the menu; if the menu is shown and another widget sent it, nothing happens.
        if (c == Commands.menuCommand) {
            if (s == menu) {
                display.popAndRedraw();
                refresh();
                display.repaint();
                return;
            }
            if (display.peekWidget() instanceof Checkbox) {
                display.popAndRedraw();
                display.requestRepaint();
                return;
            }
            if (!display.containsItem((Widget) dialog)) {
                // On verified-menu devices the menu command is replaced by back, plus OK when the
                // OK key is mapped, while the menu is open.
                if (AppConfig.javaVerifiedMenu) {
                    if (AppConfig.mapOKKey) {
                        ((Displayable) display).addCommand(Commands.okCommand);
                    }
                    screen.removeCommand(Commands.menuCommand);
                    screen.addCommand(UiHelper.backCommand);
                }
                dismissDialog();
                onAttach();
                return;
            }
        } else if (c == UiHelper.backCommand || c == Commands.goCommand) {
            // Closing the menu itself puts the menu command back in place of back.
            if (AppConfig.javaVerifiedMenu && display.peekWidget() == dialog) {
                screen.addCommand(Commands.menuCommand);
                screen.removeCommand(UiHelper.backCommand);
            }

            display.popAndRedraw();

            // OK stays only when the new top is the menu, a slider page or a widget focused on a
            // ChoiceList.
            if (display.peekWidget() != dialog && !(display.peekWidget()
                    instanceof WeatherSliderBase) && !(display.peekWidget().getFocused() instanceof ChoiceList)) {
                screen.removeCommand(Commands.okCommand);
            }
            refresh();
            display.repaint();
        }
    }

    /**
     * Appends ": ContentDisplay" to the inherited string.
     */
    public String toString() {
        return super.toString() + ": ContentDisplay";
    }

}
