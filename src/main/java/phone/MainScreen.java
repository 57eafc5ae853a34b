/*
 * Main canvas of the weather app: it draws a status bar, a left main menu or one of its submenus,
 * and an optional footer, and it turns list choices and soft-key commands into work for a
 * RequestWorker controller, which builds Requests and runs the location loader. What is visible is
 * kept on the widget stack inherited from Screen (push, pop, clearStack, peekWidget), and
 * setCurrentMenu rebuilds `form` from the status bar, the chosen menu and the footer and pushes
 * it. After construction, initialize must run before any menu is used, because it sets up the
 * labels, the bar geometry and both menus. commandAction handles the global commands itself and
 * passes the rest to the focused widget's layer listener, often this screen's onCommand. Back,
 * exit, help, buy, menu and the placeholder command are added and removed so the soft keys match
 * whatever is on top.
 */
package phone;

import app.ui.Commands;
import app.ui.MenuText;
import app.ui.Settings;
import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.BarImages;
import app.weather.Item;
import app.weather.Option;
import app.weather.Request;
import app.weather.SettingsStore;
import app.weather.StringTable;
import ui.Checkbox;
import ui.ChoiceList;
import ui.CommandListener2;
import ui.Container;
import ui.ImageWidget;
import ui.LabelWidget;
import ui.ListListener;
import ui.Screen;
import ui.TextField;
import ui.Widget;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class MainScreen extends Screen implements ListListener, CommandListener2, CommandListener
{
    /**
     * Settings store that supplies the theme images, the current location, the alert state and the
     * readiness flags used in sizeChanged.
     */
    private SettingsStore owner;
    public RequestWorker controller;
    public Container form;
    /**
     * True only while sizeChanged hands the loader a new listener and name after a resize;
     * setLayoutPending can also set it.
     */
    private volatile boolean layoutPending;
    /**
     * Flags for the hidden key sequences. keyPressed sets them only while resetArmed is true, and
     * a later '#' acts on them.
     */
    private boolean keyNineSeen = false;
    private boolean keyOneSeen = false;
    private boolean resetArmed = false;
    /**
     * Set once a reset or server toggle has run from the key sequence.
     */
    public boolean resetDone = false;
    /**
     * Menu ids for the left and right menus; each id indexes MenuText.menuTitles, and the label
     * arrays run parallel to them.
     */
    private int[] leftCommandIds;
    private int[] rightCommandIds;
    private String[] leftLabels;
    private String[] rightLabels;
    private Container aboutAlert;
    private Container infoAlert;
    public LabelWidget leftMenu;
    public LabelWidget currentMenu;
    private LabelWidget rightMenu;
    private LabelWidget pendingMenu;
    private Checkbox exitAlert;
    private Checkbox detailsAlert;
    private ImageWidget statusBar;
    public ImageWidget bottomBar;
    /**
     * Height of the footer image, or 0 when layoutBars drops the footer; menu height calculations
     * subtract it.
     */
    public volatile int bottomBarHeight;
    /**
     * Theme captured at construction and read by layoutBars; refreshStatus reads owner.theme
     * directly, so a later theme change reaches existing bars only through refreshStatus.
     */
    private BarImages theme2;
    private Checkbox lastAlert;
    public NotifyMeMenu helpMenu;
    /**
     * Menu geometry set by layoutBars: menuBottom is the height available to a menu, not a y
     * coordinate.
     */
    private int menuX = 0;
    private int menuY = 0;
    private int menuBottom = 0;
    private int menuWidth = 0;
    private boolean spareFlag = false;
    private boolean initialized = false;
    /**
     * Tracks whether the back command is currently registered; commandAction ignores back while
     * this is false.
     */
    private boolean exitCommandVisible = false;
    private int lastWidth;
    private int lastHeight;
    /**
     * Request to run when a go command arrives from a widget with layer index 42.
     */
    public Request nextScreen = null;
    /**
     * While false, sizeChanged treats a size change as happening during startup and starts a
     * RedrawTask instead of reloading.
     */
    public static boolean resizeReady = false;
    /**
     * Set when the expiry popup is shown on exit with modeSwitchOnExit on; a later resize then
     * calls exitApp.
     */
    private static boolean adminMode = false;
    /**
     * At most one RedrawTask thread is started, because sizeChanged only creates one while this is
     * null.
     */
    private Thread resizeThread;

    public final Container getForm()
    {
        return this.form;
    }

    /**
     * The starting soft keys depend on AppConfig flags: an optional placeholder, exit unless
     * noExit, then either OK or another placeholder.
     */
    public MainScreen(SettingsStore settings)
    {
        this.owner = settings;
        this.theme2 = this.owner.theme;
        setCommandListener(this);

        if (AppConfig.cmdPlaceholder)
        {
            addCommand(UiHelper.emptyCommand);
        }

        if (!AppConfig.noExit)
        {
            addCommand(Commands.exitCommand2);
        }

        if (AppConfig.mapOKKey)
        {
            addCommand(Commands.okCommand);
        }
        else if (AppConfig.blankSoftKey)
        {
            addCommand(UiHelper.emptyCommand);
        }

        // The starting size is stored so sizeChanged only reacts to a real change; getHeight here
        // may return AppConfig.canvasHeight in place of the real height.
        this.lastWidth = getWidth();
        this.lastHeight = this.getHeight();
        this.layoutPending = false;
    }

    /**
     * Every added command goes through this override so exitCommandVisible follows the back
     * command; commandAction relies on it to decide whether back is honoured.
     */
    public final void addCommand(Command command)
    {
        if (command == UiHelper.backCommand)
        {
            this.exitCommandVisible = true;

            if (AppConfig.extraBack)
            {
                this.addCommand(null);
            }
        }

        super.addCommand(command);
    }

    /**
     * Mirror of addCommand: removing the back command clears exitCommandVisible before the command
     * leaves the canvas.
     */
    public final void removeCommand(Command command)
    {
        if (command == UiHelper.backCommand)
        {
            this.exitCommandVisible = false;

            if (AppConfig.extraBack)
            {
                this.removeCommand(null);
            }
        }

        super.removeCommand(command);
    }

    /**
     * The argument is not read; the method always sets the flag to true.
     */
    public final void setExitEnabled(boolean loader)
    {
        this.exitCommandVisible = true;
    }

    public final Checkbox getLastAlert()
    {
        return this.lastAlert;
    }

    public final void setLastAlert(Checkbox x)
    {
        this.lastAlert = x;
    }

    public final void setController(RequestWorker val)
    {
        this.controller = val;
    }

    /**
     * Rebuilds both menus from the current labels and geometry, so layoutBars should run first
     * after a resize. When the replaced menu was the current one, the old widget leaves the form
     * and currentMenu moves to the new widget, so a later setCurrentMenu(currentMenu) shows the
     * rebuilt one. An open notify submenu is rebuilt as well.
     */
    public final void refreshMenus()
    {
        LabelWidget tempLeft = this.createMenu(null, this.leftLabels, this, true);
        if (this.currentMenu == this.leftMenu)
        {
            this.form.removeChild(this.leftMenu);
            this.currentMenu = tempLeft;
        }

        this.leftMenu = tempLeft;
        LabelWidget tempRight = this.createMenu(MenuText.menuTitles[0], this.rightLabels, this, false);
        if (this.currentMenu == this.rightMenu)
        {
            this.form.removeChild(this.rightMenu);
            this.currentMenu = tempRight;
        }

        this.rightMenu = tempRight;

        if (this.helpMenu != null)
        {
            this.helpMenu.refreshMenus();
        }
    }

    /**
     * Computes the bars and the menu area. The footer is dropped when noFooter is set, or when
     * switchNoFooter is set and the screen is landscape or square (width >= height); otherwise it
     * sits flush with the bottom of the usable height.
     */
    public final void layoutBars()
    {
        if (AppConfig.noFooter || AppConfig.switchNoFooter && this.getWidth() >= this.getHeight())
        {
            this.bottomBar = null;
            this.bottomBarHeight = 0;
        }
        else
        {
            this.bottomBar = new ImageWidget(this.theme2.bottomImage, 0, this.getUsableHeight() - this.theme2.bottomImage.getHeight(), false);
            this.bottomBarHeight = this.bottomBar.getHeight2();
        }

        this.statusBar = new ImageWidget(this.theme2.topImage, 0, 0, false);
        int startYBuff = 2;

        if (AppConfig.noStartYBuff)
        {
            startYBuff = 0;
        }

        // Example: status bar 20 high, buffer 2, menuVertMod 0 gives menuY 22; with usable height
        // 300, footer 30 and menuHeightMod 0, menuBottom = 300 - 22 - 30 = 248.
        this.menuY = (this.statusBar.getHeight2() + startYBuff) + AppConfig.menuVertMod;
        this.menuX = AppConfig.menuIndent;
        this.menuBottom = this.getUsableHeight() - this.menuY - this.bottomBarHeight + AppConfig.menuHeightMod;
        this.menuWidth = this.getWidth() - this.menuX;
        // The exit confirmation list is prebuilt here; commandAction replaces it with a fresh one
        // when exit is pressed.
        this.exitAlert = UiHelper.createListPopupAt(app.ui.MainScreen.yesNoOptions, "Exit?", 0, this, AppConfig.pointerForgive);
    }

    /**
     * Must run once before the menus are used: it stores the controller, builds the id and label
     * arrays, lays out the bars, creates both menus and shows the left one. After this, the
     * initialized flag makes exit ask for confirmation.
     */
    public final void initialize(RequestWorker controller)
    {
        this.controller = controller;
        this.leftCommandIds = UiHelper.menuOrder;
        this.rightCommandIds = UiHelper.iconOrder;

        // The extra entry goes in front of the regular left menu items.
        if (controller.dirty)
        {
            // One slot larger so id 17 can sit at index 0 while the regular ids shift up one; for
            // example, menuOrder {0, 2, 15} becomes {17, 0, 2, 15}, and onChange maps the selected
            // index through this array.
            this.leftCommandIds = new int[UiHelper.menuOrder.length + 1];

            for (int i = 0; i < UiHelper.menuOrder.length; i++)
            {
                this.leftCommandIds[i + 1] = UiHelper.menuOrder[i];
            }

            this.leftCommandIds[0] = 17;
        }

        this.leftLabels = new String[this.leftCommandIds.length];
        this.rightLabels = new String[UiHelper.iconOrder.length];

        for (int i = 0; i < this.leftCommandIds.length; i++)
        {
            this.leftLabels[i] = MenuText.menuTitles[this.leftCommandIds[i]];
        }

        for (int i = 0; i < this.rightCommandIds.length; i++)
        {
            this.rightLabels[i] = MenuText.menuTitles[this.rightCommandIds[i]];
        }

        // layoutBars has to come before createMenu, because createMenuFull reads menuX, menuY,
        // menuWidth and menuBottom.
        this.layoutBars();
        this.leftMenu = this.createMenu(null, this.leftLabels, this, true);
        this.rightMenu = this.createMenu(MenuText.menuTitles[0], this.rightLabels, this, false);
        this.setCurrentMenu(this.leftMenu);
        setCommandListener(this);
        this.initialized = true;
    }

    public final LabelWidget createMenu(String title, String[] commands, ListListener onChange, boolean isLeft)
    {
        return this.createMenuFull(title, commands, onChange, isLeft, false);
    }

    /**
     * Sizes a menu so it fits between the status bar and the footer. The list height is capped at
     * the available height minus the title, then the title is added back. Example: the list needs
     * 300, menuBottom is 248 and the title is 20, so min(300, 228) = 228, and 228 + 20 = 248.
     * includeFooter also counts the footer's height as available.
     */
    public final LabelWidget createMenuFull(String title, String[] commands, ListListener onChange, boolean isLeft, boolean includeFooter)
    {
        int menuHeight = ChoiceList.measureHeight(AppConfig.menuFont, commands.length, AppConfig.menuLineMod);
        int titleHeight = LabelWidget.heightFor(0);
        if (title == null)
        {
            titleHeight = 0;
        }

        int availableHeight = this.menuBottom;

        if (includeFooter)
        {
            availableHeight += bottomBarHeight;
        }

        menuHeight = Math.min(menuHeight, availableHeight - titleHeight);
        menuHeight += titleHeight;
        LabelWidget menu = UiHelper.createChoiceBox(title, commands, onChange, this.menuX, this.menuY, this.menuWidth, menuHeight, false);
        // The menu's layer is this screen with index 0, so commands reaching it through
        // commandAction go to this screen's onCommand.
        menu.setLayer(this, 0);
        ((ChoiceList) menu.getFocused()).getNavigator().scrollToTop();

        // Only left menus that are shorter than the area are centred vertically. Example: height
        // 100 with menuBottom 248 gives a gap of (248 - 100) / 2 = 74, so y = menuY + 74.
        if (menuHeight < this.menuBottom && isLeft)
        {
            int gap = (this.menuBottom - menuHeight) / 2;
            menu.setY(this.menuY + gap);
        }

        return menu;
    }

    public final void showMenuScreen(String itemName, CommandListener2 onCommand, ListListener onChange, boolean addCommands, int minimumItems)
    {
        // The loader draws the location list inside the same rectangle as the menus.
        this.controller.getLoader().open(itemName, onCommand, onChange, addCommands, this.menuX, this.menuY, this.menuWidth, this.menuBottom, minimumItems);
    }

    /**
     * Called when an item is chosen in any list; the argument is matched against the focused list
     * of the left menu, the right menu and the exit popup in that order. Each left-menu choice
     * first swaps exit for back, then switches on the menu id (not the index), so the prepended id
     * 17 does not shift the cases.
     */
    public final void onChange(ChoiceList leftMenu)
    {
        if (this.leftMenu != null && leftMenu == this.leftMenu.getFocused())
        {
            if (!AppConfig.addExit)
            {
                this.removeCommand(Commands.exitCommand2);
            }

            this.addCommand(UiHelper.backCommand);

            switch (this.leftCommandIds[leftMenu.getIndex()])
            {
                // Id 0 opens the right menu in place of the left one inside the same form, and
                // back later returns through onCommand.
                case 0:
                    this.form.removeChild(this.leftMenu);
                    this.form.addChild(this.rightMenu);
                    this.currentMenu = this.rightMenu;
                    this.markDirty();
                    this.requestRepaint();

                    return;
                case 1:
                    this.controller.buildRequest(new Request(17, this));

                    return;
                case 2:
                    this.form.removeChild(this.leftMenu);
                    // A new NotifyMeMenu is built each time and becomes currentMenu; its labels
                    // get the same markers as the left menu through fillLabels.
                    this.helpMenu = new NotifyMeMenu(this, this.controller);
                    this.form.addChild(this.helpMenu.mainMenu);
                    this.currentMenu = this.helpMenu.mainMenu;
                    this.fillLabels(this.helpMenu.menuIds, this.helpMenu.menuLabels);
                    this.markDirty();
                    this.requestRepaint();

                    return;
                case 3:
                case 18:
                    // Ids 3 and 18 share one popup; only id 18 adds the version and brand block in
                    // front of it.
                    if (this.leftCommandIds[leftMenu.getIndex()] == 18)
                    {
                        this.showAbout(true);

                        return;
                    }

                    this.showAbout(false);

                    return;
                case 4:
                    {
                        if (!AppConfig.addExit)
                        {
                            this.removeCommand(Commands.exitCommand2);
                        }

                        if (AppConfig.cmdPlaceholder)
                        {
                            this.removeCommand(UiHelper.emptyCommand);
                        }

                        String brand = this.controller.midlet.brand.footer;

                        // The built-in text is used when the brand footer is missing or empty.
                        if ((brand == null) || ("".equals(brand)))
                        {
                            brand = "By Example Software, Inc.\n Copyright 2008.  Visit www.weather-app.example";
                        }

                        this.aboutAlert = UiHelper.createPopup(AppConfig.aboutTitle, "Version " + AppConfig.versionString + "\n" + brand);
                        this.aboutAlert.setLayer(this, 11);
                        this.push(this.aboutAlert);
                        this.requestRepaint();

                        return;
                    }
                // Id 15 hands the screen to the loader's location list with the help command; the
                // loader also listens for changes, and this screen receives its commands.
                case 15:
                    if (!AppConfig.addExit)
                    {
                        this.removeCommand(Commands.exitCommand2);
                    }

                    if (AppConfig.cmdPlaceholder)
                    {
                        this.removeCommand(UiHelper.emptyCommand);
                    }

                    this.addCommand(UiHelper.helpCommand);
                    this.form.removeChild(this.leftMenu);
                    this.showMenuScreen("Manage Locs", this, this.controller.getLoader(), true, 0);

                    return;
                case 17:
                    this.controller.buildRequest(new Request(21, this));
                    this.requestRepaint();

                    return;
                case 19:
                    return;
                case 25:
                    this.form.removeChild(this.leftMenu);
                    this.form.addChild(null);
                    this.currentMenu = null;
                    this.markDirty();
                    this.requestRepaint();

                    break;
                default:
                    break;
            }

            return;
        }

        if (this.rightMenu != null && leftMenu == this.rightMenu.getFocused())
        {
            // Right-menu ids each map to a fixed request code that the controller carries out; ids
            // with no case do nothing.
            switch (this.rightCommandIds[leftMenu.getIndex()])
            {
                case 5:
                    this.controller.buildRequest(new Request(10, this));

                    return;
                case 6:
                    this.controller.buildRequest(new Request(13, this));

                    return;
                case 7:
                    this.controller.buildRequest(new Request(12, this));

                    return;
                case 11:
                    this.controller.buildRequest(new Request(14, this));

                    return;
                case 12:
                    this.controller.buildRequest(new Request(15, this));

                    break;
                case 16:
                    this.controller.buildRequest(new Request(11, this));

                    return;
                default:
                    break;
            }

            return;
        }

        if (this.exitAlert != null && leftMenu == this.exitAlert.getFocused())
        {
            // Index 0 is the first option of yesNoOptions. When an expiry message exists, exit
            // shows it instead of closing; its layer index 27 makes the next back or go in
            // onCommand shut down, and the buy command is offered.
            if (leftMenu.getIndex() == 0)
            {
                if (GalveMexMidlet.expiryMessage != null)
                {
                    Checkbox expiredAlert = UiHelper.createPopup(AppConfig.midletName, this.controller.midlet.buildExpiryMessage(true));
                    expiredAlert.setLayer(this, 27);
                    expiredAlert.disable(false);
                    this.addCommand(UiHelper.buyCommand);
                    this.removeCommand(UiHelper.backCommand);
                    this.push(expiredAlert);

                    if (AppConfig.modeSwitchOnExit)
                    {
                        adminMode = true;
                    }

                    this.requestRepaint();
                    return;
                }

                this.controller.shutdown(false, false);

                return;
            }

            // Any other option closes the popup. Back stays only when the form is on top and a
            // submenu is showing, because back then still has somewhere to go; otherwise the
            // top-level soft keys are restored.
            this.popAndRedraw();
            this.exitAlert = null;

            if (this.peekWidget() == this.form && this.currentMenu != this.leftMenu)
            {
                ;
            }
            else
            {
                this.removeCommand(UiHelper.backCommand);
            }

            if (!AppConfig.noExit)
            {
                this.addCommand(Commands.exitCommand2);
            }

            this.markDirty();
            this.repaint();
        }
    }

    /**
     * Builds the info text in this order: an optional version and brand block, the expiry message
     * if any, then the app name and intro text. In demo mode the buy command is added, and
     * commandAction sends buy from this popup to the buy page with forceDemoExit.
     */
    private void showAbout(boolean addVersions)
    {
        StringBuffer s = new StringBuffer();

        StringBuffer versions = null;

            if (addVersions)
            {
                versions = new StringBuffer();
                String brand = this.controller.midlet.brand.footer;

                if ((brand == null) || ("".equals(brand)))
                {
                    brand = "By Example Software, Inc.\n Copyright 2008.  Visit www.weather-app.example";
                }

                versions.append("\n\n");
                versions.append("Version ").append(AppConfig.versionString).append("\n").append(brand).append("\n\n");
            }

            if (versions != null)
            {
                s.append(versions.toString());
            }

        if (GalveMexMidlet.expiryMessage != null)
        {
            s.append(GalveMexMidlet.expiryMessage);
        }

        s.append(AppConfig.midletName).append(" ").append(app.ui.MainScreen.introText);
        this.infoAlert = UiHelper.createPopup(app.ui.MainScreen.helpLabel, s.toString());
        this.infoAlert.setLayer(this, 11);

        if (AppConfig.demoMode)
        {
            this.addCommand(UiHelper.buyCommand);

            if (AppConfig.cmdPlaceholder)
            {
                this.removeCommand(UiHelper.emptyCommand);
            }
        }

        this.push(this.infoAlert);
        this.requestRepaint();
    }

    /**
     * Shows a text popup whose commands go to the given listener's onCommand with layer index 0.
     * Back is always added so the popup can be dismissed, and an extra command can be added next
     * to it.
     */
    public final Checkbox showAlert(CommandListener2 listener, String adId, String proposedUrl, Command command)
    {
        Checkbox alert = UiHelper.createPopup(adId, proposedUrl);
        alert.setLayer(listener, 0);

        if (AppConfig.cmdPlaceholder)
        {
            this.addCommand(UiHelper.emptyCommand);
        }

        this.addCommand(UiHelper.backCommand);

        if (command != null)
        {
            this.addCommand(command);
        }

        this.push(alert);
        this.requestRepaint();

        return alert;
    }

    /**
     * The item is cast to StringTable, so any other Item type fails here. The loop runs over
     * values, so names must be at least as long. Example: names {"A"} and values {"1"} give
     * "A\n-1\n\n".
     */
    public final void showLog(Item oneLog, String label)
    {
        StringTable obj = (StringTable) oneLog;
        StringBuffer s = new StringBuffer();

        for (int i = 0; i < obj.values.length; i++)
        {
            s.append(obj.names[i]).append("\n");
            s.append("-").append(obj.values[i]);
            s.append("\n\n");
        }

        this.showAlert(this, label, s.toString(), null);
    }

    /**
     * Choosing a list item in a popup this screen listens to acts like back.
     */
    public final void onSelect(ChoiceList list)
    {
        this.commandAction(UiHelper.backCommand, this);
    }

    /**
     * First drops any location whose removal is pending, then, when resize handling is on, clears
     * the busy state if a submenu is open and redoes the layout and menus. With useLimitedMenus
     * the left menu is shown again; otherwise the locations are reloaded (if none is pending) and
     * the current labels are refreshed in place.
     */
    public final void reloadMenus(boolean useLimitedMenus)
    {
        this.refreshStatus();
        LocationManager loader = this.controller.getLoader();

        if (loader.pendingLocation != null)
        {
            loader.removeLocation(this.owner.indexOfLocation(loader.pendingLocation), loader.pendingListener);
            loader.pendingLocation = null;
            loader.pendingListener = null;
        }

        if (AppConfig.handleSizeChanged)
        {
            if (this.helpMenu != null)
            {
                this.owner.setBusy(false);
            }

            this.refreshStatus();
            this.layoutBars();
            this.refreshMenus();
        }

        if (useLimitedMenus)
        {
            this.setCurrentMenu(this.leftMenu);
        }
        else
        {
            if (loader.pendingLocation == null)
            {
                this.controller.getLoader().refreshLocations(true);
            }

            this.fillLabels(this.leftCommandIds, this.leftLabels);
            this.markDirty();
            this.requestRepaint();
        }
    }

    /**
     * Rebuilds labels from MenuText.menuTitles before adding markers, so markers never pile up
     * over repeated calls. "@" means an enabled Option whose value equals Option.nextId; "!" takes
     * precedence when bit 0 or bit 1 of the current location's interval is set. Example: interval
     * 3 gives "!", so the label L of each id 2 entry becomes "!L".
     */
    private void fillLabels(int[] ids, String[] menuStrings)
    {
        int i;

        for (i = 0; i < ids.length; ++i)
        {
            menuStrings[i] = MenuText.menuTitles[ids[i]];
        }

        if (this.helpMenu != null)
        {
            for (i = 0; i < this.helpMenu.menuIds.length; ++i)
            {
                this.helpMenu.menuLabels[i] = MenuText.menuTitles[this.helpMenu.menuIds[i]];
            }
        }

        String additionalMenuData = "";

        if (Settings.enabled && (Option.entries != null))
        {
            for (i = 0; i < Option.entries.length; ++i)
            {
                if ((Option.entries[i].value == Option.nextId) && (Option.entries[i].enabled))
                {
                    additionalMenuData = "@";
                }
            }
        }

        if (((this.owner.getCurrentLocation().interval & 1) != 0) || ((this.owner.getCurrentLocation().interval & 2) != 0))
        {
            additionalMenuData = "!";
        }

        if (!additionalMenuData.equals(""))
        {
            for (i = 0; i < ids.length; ++i)
            {
                if (ids[i] == 2)
                {
                    menuStrings[i] = additionalMenuData + menuStrings[i];
                }
            }

            if (this.helpMenu != null)
            {
                for (i = 0; i < this.helpMenu.menuIds.length; ++i)
                {
                    // In the notify submenu only the "!" marker is used, and only on id 13
                    // entries.
                    if (!"@".equals(additionalMenuData) && (this.helpMenu.menuIds[i] == 13))
                    {
                        this.helpMenu.menuLabels[i] = additionalMenuData + this.helpMenu.menuLabels[i];
                    }
                }
            }
        }

        // Id 15 entries get their own "!" when the store reports alerts, even if id 2 already has
        // a marker.
        if (this.owner.hasAlerts())
        {
            for (i = 0; i < ids.length; ++i)
            {
                if (ids[i] == 15)
                {
                    menuStrings[i] = "!" + menuStrings[i];
                }
            }
        }

        ((ChoiceList) this.leftMenu.getFocused()).setItems(menuStrings);

        // The open notify submenu's list is refreshed from its label array as well.
        if (this.helpMenu != null)
        {
            ((ChoiceList) this.helpMenu.mainMenu.getFocused()).setItems(this.helpMenu.menuLabels);
        }
    }

    public final void refreshStatus()
    {
        // Reads the theme from the owner each time, so a theme changed after construction shows up
        // here.
        this.statusBar.setImage(this.owner.theme.topImage);

        if ((!AppConfig.noFooter) && (this.bottomBar != null))
        {
            this.bottomBar.setImage(this.owner.theme.bottomImage);
        }
    }

    /**
     * A content page replaces the whole widget stack. The soft keys switch to menu, plus back
     * unless contextMenuBack is set, since a back command would then come from the context menu.
     */
    public final void showPage(ContentDisplay content)
    {
        if (!AppConfig.addExit)
        {
            this.removeCommand(Commands.exitCommand2);
        }

        if (AppConfig.cmdPlaceholder)
        {
            this.removeCommand(UiHelper.emptyCommand);
        }

        if (!AppConfig.contextMenuBack)
        {
            this.addCommand(UiHelper.backCommand);
        }

        this.addCommand(Commands.menuCommand);
        this.clearStack();
        this.push(content);
        content.flushOverlay();
    }

    /**
     * Rebuilds the form around the chosen menu; null means re-show the current one. It clears the
     * stack, so any popups are gone afterwards. The left menu counts as top level: the submenu
     * references are dropped and exit replaces back. Help, buy and menu are always removed,
     * because they belong to other screens.
     */
    public final void setCurrentMenu(LabelWidget menuToShow)
    {
        this.aboutAlert = null;
        this.exitAlert = null;

        if (menuToShow == null)
        {
            menuToShow = this.currentMenu;
        }

        if (menuToShow == this.leftMenu)
        {
            this.helpMenu = null;
            this.pendingMenu = null;
            this.removeCommand(UiHelper.backCommand);

            if (!AppConfig.noExit)
            {
                this.addCommand(Commands.exitCommand2);
            }
        }
        else if (AppConfig.contextMenuBack)
        {
            if (AppConfig.cmdPlaceholder)
            {
                this.addCommand(UiHelper.emptyCommand);
            }

            this.addCommand(UiHelper.backCommand);
        }

        this.removeCommand(UiHelper.helpCommand);
        this.removeCommand(UiHelper.buyCommand);
        this.clearStack();
        this.refreshStatus();
        this.fillLabels(this.leftCommandIds, this.leftLabels);
        // A new form is built on every call at full width and usable height; its focus is set to
        // the menu's list so key presses reach that list.
        this.form = new Container(0, 0, this.getWidth(), this.getUsableHeight());
        this.form.setAbsoluteLayout(0);

        this.form.addChild(this.statusBar);
        this.form.addChild(menuToShow);

        if (this.bottomBar != null)
        {
            this.form.addChild(this.bottomBar);
        }

        this.form.setFocused(menuToShow.getFocused());

        this.push(this.form);
        this.currentMenu = menuToShow;

        this.removeCommand(Commands.menuCommand);

        if (AppConfig.cmdPlaceholder)
        {
            this.addCommand(UiHelper.emptyCommand);
        }

        // The app state is activated again each time a menu is shown, as in showNotify.
        this.controller.midlet.appState.activate();
        this.requestRepaint();
    }

    public final void paint(Graphics graphics)
    {
        super.paint(graphics);
    }

    public final void setResetArmed(boolean armed)
    {
        this.resetArmed = armed;
    }

    /**
     * On the controller's alert, '#' opens a details popup with the error text, and '#' on that
     * popup closes it. The hidden sequences work only while resetArmed and
     * AppConfig.overrideAvailable are both true. Any key that does not start a reset or a server
     * toggle still goes on to Screen.keyPressed.
     */
    public final void keyPressed(int keyCode)
    {
        if ((this.peekWidget() == this.controller.alert) && (keyCode == Canvas.KEY_POUND) && (this.controller.errorText != null))
        {
            this.detailsAlert = UiHelper.createPopup("Details:", this.controller.errorText);
            this.push(this.detailsAlert);
            this.markDirty();
            this.requestRepaint();

            return;
        }

        if ((this.peekWidget() == this.detailsAlert) && (keyCode == Canvas.KEY_POUND))
        {
            this.popAndRedraw();
            this.requestRepaint();
        }

        // Hidden key sequences: '9' then '#' wipes user data, '1' then '#' toggles the server.
        if (this.resetArmed)
        {
            if (keyCode == Canvas.KEY_NUM9)
            {
                this.keyNineSeen = true;
            }
            else if (keyCode == Canvas.KEY_NUM1)
            {
                this.keyOneSeen = true;
            }
            else if (keyCode == Canvas.KEY_POUND)
            {
                if (AppConfig.overrideAvailable && this.keyNineSeen)
                {
                    // The store instance is fetched before its stores are deleted so it can be
                    // marked cleared afterwards; sizeChanged reads that flag to avoid restarting
                    // to the splash.
                    SettingsStore settings = SettingsStore.getInstance();
                    this.push(UiHelper.createPopup("APP RESET!", "Wiping user data clean."));
                    this.markDirty();
                    SettingsStore.deleteAllStores();
                    this.requestRepaint();
                    settings.cleared = true;
                    this.resetDone = true;

                    return;
                }

                if (AppConfig.overrideAvailable && this.keyOneSeen)
                {
                    SettingsStore settings = SettingsStore.getInstance();
                    // The label is chosen after the flip, so it names the server now selected;
                    // reset is called right after the toggle.
                    settings.smicro = !settings.smicro;

                    settings.reset();
                    String oldServer = settings.smicro ? "stage" : "production";
                    this.push(UiHelper.createPopup("APP RESET!", "Now using " + oldServer + " server...please restart."));
                    this.markDirty();
                    this.requestRepaint();
                    this.resetDone = true;

                    return;
                }
            }
        }

        super.keyPressed(keyCode);
    }

    /**
     * Dispatch order matters. Input is refreshed unless a text field is focused, and a null
     * command is treated as back. Buy, OK and back are handled before the busy check. While a wait
     * screen is busy, only cancelling commands are honoured and all others are dropped. Everything
     * not handled here goes to the focused widget's layer listener, or to this screen when there
     * is none.
     */
    public final void commandAction(Command c, Displayable d)
    {
        if (this.peekWidget() != null)
        {
            if (!(this.peekWidget().getFocused() instanceof TextField))
            {
                this.refreshInput();
            }
        }

        if (c == null)
        {
            this.commandAction(UiHelper.backCommand, d);

            return;
        }

        if (c == UiHelper.buyCommand)
        {
            if (this.peekWidget() == this.infoAlert)
            {
                this.controller.midlet.launchBuyPage(AppConfig.forceDemoExit);

                return;
            }

            this.controller.midlet.launchBuyPage(true);

            return;
        }

        if (c == Commands.okCommand)
        {
            if (this.peekWidget() != null)
            {
                // OK starts editing a focused text field; on any other widget it is sent on as a
                // FIRE key press.
                if (this.peekWidget().getFocused() instanceof TextField)
                {
                    ((TextField) this.peekWidget().getFocused()).startEditing();

                    return;
                }

                this.keyPressed(this.getKeyCode(Canvas.FIRE));
            }

            return;
        }

        if (c == UiHelper.backCommand)
        {
            TextField field;

            // Back deletes one character in a non-empty text field, except in fields with layer
            // index 38 or 18, where it acts as a normal back.
            if ((this.peekWidget().getFocused() instanceof TextField) && (this.peekWidget().getFocused().getLayerIndex() != 38)
                    && (this.peekWidget().getFocused().getLayerIndex() != 18)
                    && ((field = (TextField) this.peekWidget().getFocused()).length() > 0))
            {
                field.deleteBeforeCursor();
                this.requestRepaint();

                return;
            }

            if (!this.exitCommandVisible)
            {
                return;
            }
        }

        if (c == UiHelper.closeCommand)
        {
            c = UiHelper.backCommand;
        }

        // A busy wait screen is cancelled through finish; afterwards a content page gets its menu
        // soft key back, and a left-menu form is shown again as the top-level menu.
        if (this.controller.hasWaitScreen() && this.controller.isBusy())
        {
            if ((c == UiHelper.backCommand) || ((c == Commands.exitCommand2)) || ((c == Commands.menuCommand) && AppConfig.contextMenuBack))
            {
                this.controller.finish(this, false, true);

                if ((this.peekWidget() instanceof ContentDisplay) && AppConfig.javaVerifiedMenu)
                {
                    this.removeCommand(UiHelper.backCommand);
                    this.addCommand(Commands.menuCommand);
                }

                if ((this.peekWidget() == this.form) && (this.form.getFocused() == this.leftMenu.getFocused()))
                {
                    this.setCurrentMenu(this.leftMenu);
                }

                if (c == Commands.exitCommand2)
                {
                    System.out.println("exit controller!");
                    this.controller.shutdown(false, false);
                }
                else
                {
                    this.markDirty();
                    this.requestRepaint();
                }
            }

            return;
        }

        // Help from a widget with layer index 22 goes to the loader, which handles the location
        // list.
        if ((c == UiHelper.helpCommand) && (this.peekWidget().getFocused().getLayerIndex() == 22))
        {
            this.controller.getLoader().onCommand(UiHelper.helpCommand, null, 0);

            return;
        }

        if (c == Commands.exitCommand2)
        {
            // Before initialize there are no menus to go back to, so exit shuts down at once;
            // afterwards a Yes/No popup opens with the first option selected, and onChange handles
            // the answer.
            if (!this.initialized)
            {
                this.controller.shutdown(false, false);
            }
            else
            {
                this.exitAlert = UiHelper.createListPopup(app.ui.MainScreen.yesNoOptions, "Exit?", 0, this);
                ((ChoiceList) this.exitAlert.getFocused()).setSelectedIndex(0);
                this.push(this.exitAlert);

                if (!AppConfig.addExit)
                {
                    this.removeCommand(Commands.exitCommand2);
                }

                this.addCommand(UiHelper.backCommand);
                this.requestRepaint();
            }

            return;
        }

        if (c == UiHelper.exitCommand)
        {
            this.controller.shutdown(true, false);

            return;
        }

        // The focused widget's layer and layer index decide which listener gets the command and
        // how it reads it.
        Widget w = null;

        if (this.peekWidget() != null)
        {
            w = this.peekWidget().getFocused();
        }

        CommandListener2 listener = null;
        int subTypeId = 0;

        if (w != null)
        {
            listener = w.getLayer();
            subTypeId = w.getLayerIndex();
        }

        if (listener == null)
        {
            listener = this;
        }

        listener.onCommand(c, w, subTypeId);
    }

    /**
     * Handles commands sent by widgets whose layer is this screen. Go from layer 20 closes the
     * popup and builds request 1; go from layer 42 runs nextScreen if one is set. Back or go
     * otherwise returns one level: from a menu form to the left menu, and from a popup to the
     * current menu.
     */
    public final void onCommand(Command c, Widget w, int subTypeId)
    {
        System.out.println("mainCanvas: softKeyAction: event=" + subTypeId);

        if ((c == Commands.goCommand) && (subTypeId == 20))
        {
            this.popAndRedraw();
            Request r = new Request(1, this);
            this.controller.buildRequest(r);

            return;
        }

        if ((c == Commands.goCommand) && (subTypeId == 42))
        {
            this.popAndRedraw();

            if (this.nextScreen != null)
            {
                this.controller.buildRequest(this.nextScreen);
            }

            return;
        }

        if ((c == UiHelper.backCommand) || (c == Commands.goCommand))
        {
            // Layer 27 is the expiry popup shown on exit, so dismissing it shuts down.
            if (subTypeId == 27)
            {
                this.controller.shutdown(false, false);
            }

            // statusBar is null until layoutBars has run, so there is no menu to return to yet.
            if (this.statusBar == null)
            {
                return;
            }

            if (this.peekWidget() == this.form)
            {
                this.setCurrentMenu(this.leftMenu);

                return;
            }

            // Closing the exit popup brings exit back in place of back before the current menu is
            // shown again.
            if (this.peekWidget() == this.exitAlert)
            {
                this.removeCommand(UiHelper.backCommand);
                this.addCommand(Commands.exitCommand2);
            }

            this.setCurrentMenu(this.currentMenu);
        }
    }

    /**
     * A nonzero AppConfig.canvasHeight overrides the real height, and every layout calculation and
     * resize check here uses this value.
     */
    public final int getHeight()
    {
        if (AppConfig.canvasHeight != 0)
        {
            return AppConfig.canvasHeight;
        }
        else
        {
            return super.getHeight();
        }
    }

    public final synchronized void showNotify()
    {
        this.controller.midlet.appState.activate();
        super.showNotify();
    }

    public final void setLayoutPending(boolean flag)
    {
        this.layoutPending = flag;
    }

    /**
     * Only a real change of size does anything, and lastWidth and lastHeight are updated
     * afterwards. When resize handling is off, only configured insets cause a repaint. After
     * startup (resizeReady), a busy wait screen is cancelled and the app goes back to the splash
     * and main screens; otherwise the loader reloads the current location for the top page. During
     * startup, the expired, not-ready and waiting cases are handled first, then a single
     * RedrawTask is started.
     */
    protected final void sizeChanged(int w, int h)
    {
        if (!AppConfig.handleSizeChanged)
        {
            if (AppConfig.insetTop > 0 || AppConfig.insetBottom > 0 || AppConfig.insetLeft > 0 || AppConfig.insetRight > 0)
            {
                this.markDirty();
                this.repaint();
            }

            return;
        }

        if ((this.lastHeight != h) || (this.lastWidth != w))
        {
            if (resizeReady)
            {
                if (AppConfig.modeSwitchOnExit && adminMode)
                {
                    this.controller.midlet.exitApp(false);
                }

                if (this.controller.hasWaitScreen() && !this.controller.midlet.disposed)
                {
                    this.controller.finish(this, false, true);
                    this.clearStack();
                    this.controller.midlet.showSplash();
                    this.controller.midlet.showMainScreen();
                }
                else
                {
                    if (this.controller.hasWaitScreen())
                    {
                        this.controller.finish(this, false, true);
                    }

                    // The flag is true only while the loader gets a new listener: a content page
                    // on top keeps its own page, anything else reloads into this screen.
                    this.layoutPending = true;

                    if (this.peekWidget() instanceof ContentDisplay)
                    {
                        ContentDisplay m = (ContentDisplay) this.peekWidget();
                        this.controller.getLoader().setListener(m);
                        this.controller.getLoader().setCurrentName(this.owner.getCurrentName(), false);
                    }
                    else
                    {
                        this.controller.getLoader().setListener(this);
                        this.controller.getLoader().setCurrentName(this.owner.getCurrentName(), true);
                    }

                    this.layoutPending = false;
                }
            }
            else
            {
                // This early return also records the new size, because it skips the update at the
                // end of the method.
                if (this.controller.midlet.expired)
                {
                    this.clearStack();
                    this.controller.midlet.showExpiredScreen();
                    this.lastHeight = h;
                    this.lastWidth = w;

                    return;
                }

                // A store that is neither ready nor cleared, with no wait screen, restarts through
                // the splash to the main screen; a cleared store skips this.
                if (!this.owner.isReady() && !this.owner.cleared && (this.controller.waitScreen == null))
                {
                    this.clearStack();
                    this.controller.midlet.showSplash();
                    this.controller.midlet.showMainScreen();
                }
                else if (this.controller.hasWaitScreen() && !this.controller.midlet.disposed)
                {
                    this.pop();
                    this.controller.midlet.showSplash();
                    this.controller.getLoader().setListener(this);
                    this.controller.getLoader().setCurrentName(this.owner.getCurrentName(), true);
                }

                if (resizeThread == null)
                {
                    resizeThread = new Thread(new RedrawTask(this, w, h));
                    resizeThread.start();
                }
            }

            this.markDirty();
            this.repaint();
        }

        this.lastHeight = h;
        this.lastWidth = w;
    }

    /**
     * Static package-level access to the private settings store.
     */
    static SettingsStore getOwner(MainScreen m)
    {
        return m.owner;
    }
}
