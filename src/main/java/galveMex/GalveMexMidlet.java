/*
 * Application class that sets up the client and holds the state fetched from the server. initApp
 * fixes the locale, loads UI properties, and applies a stored brand's colors to the canvas theme;
 * createSettings and getBrand read records from the record store and delete any that fail to load.
 * createController builds the shared RequestManager with headers taken from settings and
 * AppConfig. createRequest sends an update request, and applyConfig turns the reply into static
 * theme, location, menu and icon state that the static getters read. getLocations,
 * getLocationsEntity and getMainMenu throw IllegalStateException until applyConfig has stored that
 * data.
 */
package galveMex;

import java.util.Hashtable;

import javax.microedition.lcdui.Image;

import unnamed.AppConfig;
import unnamed.AppScreen;
import unnamed.AppUtil;
import unnamed.BaseScreen;
import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.HttpRequest;
import unnamed.ItemData;
import unnamed.Locales;
import unnamed.MainMenuScreen;
import unnamed.MainMidlet;
import unnamed.PageHandler;
import unnamed.ProgressScreen;
import unnamed.RecordStoreUtil;
import unnamed.RecordingData;
import unnamed.ReportList;
import unnamed.RequestManager;
import unnamed.ScreenWrapper;
import unnamed.ScrollPane;
import unnamed.ScrollView;
import unnamed.SaveData;
import unnamed.SequenceReader;
import unnamed.SplashScreen2;
import unnamed.TileEntity;
import unnamed.TitleBarScreen;
import unnamed.UiHelper;
import unnamed.UiSettings;
import unnamed.WeatherLocation;

public class GalveMexMidlet extends MainMidlet
{
    /**
     * Written by setCurrentState and returned by shutdown; no other code here reads it.
     */
    private static int currentState = 0;
    
    /**
     * Loaded on first use by getBrand and replaceable through setBrand; deleteStore removes the
     * stored record but leaves this cached object in place.
     */
    private static ItemData brand = null;
    /**
     * Copied once when this class loads, before UiConfig's properties; applyConfig reads UiConfig's.
     */
    public static boolean showThemeChooser = UiConfig.showThemeChooser;
    /**
     * This group of fields is filled by applyConfig from the update response and read through the
     * static getters below.
     */
    private static ReportList locationsEntity;
    private static WeatherLocation selectedLocation;
    private static WeatherLocation currentLocation;
    private static SequenceReader mainMenuEntity;
    /**
     * Parallel to iconIds: icons[i] is the image for iconIds[i], and getIcon searches by that
     * pairing.
     */
    private static Image[] icons;
    private static int[] iconIds;
    private static boolean initialized;
    private static boolean gpsEnabled;
    private static Hashtable dispatchers;
    /**
     * Width and usable height sent with the last update request, recorded by applyConfig and
     * compared with the current canvas size in isScreenSizeChanged.
     */
    private static int screenWidth;
    private static int screenHeight;
    
    public static void setCurrentState(int val){
        currentState = val;
    }
    
    public static int shutdown(){
        return currentState;
    }
    
    protected final void initApp() {
        // The base setup runs first; the steps after it read the settings and the canvas it
        // provides.
        super.initApp();
        boolean hasUnit;
        
        SaveData settings = this.getSettings();
        int unitIndex = settings.unitIndex;
        hasUnit = Locales.isAvailable(unitIndex);
        
        // A saved index that Locales does not have is replaced by the index of AppConfig.locale;
        // the corrected index is also what createController later uses for the language and
        // country headers.
        if (!hasUnit) {
            settings.unitIndex = Locales.indexOf(AppConfig.locale);
        }
        
        AppStrings.setLocale(settings.unitIndex);
        
        // Must run before the TileEntity call at the end, which reads UiConfig.tileSize as loaded
        // here.
        UiConfig.loadProperties(this);
        
        ItemData brand;
        // A valid brand overrides the theme colors before the scroll skins are built, so the skins
        // use the brand colors.
        if((brand = getBrand()).valid) {
            ((GameScreen)getCanvasInstance()).theme.textColor = brand.textColor;
            ((GameScreen)getCanvasInstance()).theme.backColor = brand.backColor;
            ((GameScreen)getCanvasInstance()).theme.borderColor = brand.borderColor;
            ((GameScreen)getCanvasInstance()).theme.flags = brand.flags;
            ((GameScreen)getCanvasInstance()).theme.highlightColor =  brand.highlightColor;
            ((GameScreen)getCanvasInstance()).theme.shadowColor = brand.shadowColor;
            ((GameScreen)getCanvasInstance()).theme.lineColor = brand.lineColor;
        }
        
        // Skins are built from the local theme here; applyConfig builds them again once the server
        // theme arrives.
        ScrollPane.initVerticalSkins(((GameScreen)canvas).theme.flags, ((GameScreen)canvas).theme.textColor, ((GameScreen)canvas).theme.shadowColor, ((GameScreen)canvas).theme.flags);
        ScrollPane.initHorizontalSkins(((GameScreen)canvas).theme.highlightColor, ((GameScreen)canvas).theme.backColor, ((GameScreen)canvas).theme.lineColor, ((GameScreen)canvas).theme.highlightColor);
        
        TileEntity.setTileSize(UiConfig.tileSize, UiConfig.tileSize);
    }
    
    /**
     * Removes both the user settings record and the brand record.
     */
    protected final void deleteStore() {
        RecordStoreUtil.delete(AppConfig.msid);
        RecordStoreUtil.delete("galvemex7.brand");
    }
    
    /**
     * With a valid brand, a wide screen gets hoverImage when one exists, otherwise image; hover
     * matters only in the fallback to the base splash image.
     */
    public final Image getSplashImage(boolean hover) {
        ItemData brand;
        if((brand = getBrand()).valid) {
            return ((GameScreen)canvas).wideScreen && brand.hoverImage != null ?brand.hoverImage:brand.image;
        } else {
            return super.getSplashImage(hover);
        }
    }
    
    /**
     * Loads at most once. If loading throws, the stored record is deleted but the new ItemData is
     * still cached and returned, so later calls do not retry the load.
     */
    public static ItemData getBrand() {
        if (brand == null) {
            brand = new ItemData();
            
            try
            {
                RecordStoreUtil.load("galvemex7.brand", brand);
            }
            catch (Exception ex)
            {
                System.out.println("WARNING: Found incompatible brand in record store.");
                RecordStoreUtil.delete("galvemex7.brand");
            }
        }
        
        return brand;
    }
    
    /**
     * Loads settings from the record keyed by AppConfig.msid. On a failed load the record is
     * deleted and exit is called, yet the method still returns the settings object.
     */
    protected final SaveData createSettings() {
        settings = new SaveData();
        
        try
        {
            RecordStoreUtil.load(AppConfig.msid, settings);
        }
        catch (Exception ex)
        {
            System.out.println("WARNING: Found incompatible user in record store.  Attempting to delete.  Please restart.");
            RecordStoreUtil.delete(AppConfig.msid);
            this.exit();
        }
        
        // A locked settings record turns off AppConfig.hasLbs for the rest of the run.
        if (settings.locked) {
            AppConfig.hasLbs = false;
        }
        
        return settings;
    }
    
    public final ProgressScreen createMainScreen() {
        return new ProgressBarItem();
    }
    
    /**
     * Chooses the server from settings.sessionCount: 1 selects altServerUrl, 2 selects
     * testServerUrl, and 0 or any other value keeps serverUrl. A lastId of exactly GET or POST
     * overrides AppConfig.doPost; any other value leaves it unchanged. When settings is null, the
     * base URL and doPost stay as configured.
     */
    protected final RequestManager createController() {
        String baseUrl = AppConfig.serverUrl;
        
        if (settings != null) {
            switch (settings.sessionCount) {
                case 0:
                default:
                    baseUrl = AppConfig.serverUrl;
                    break;
                case 1:
                    baseUrl = AppConfig.altServerUrl;
                    break;
                case 2:
                    baseUrl = AppConfig.testServerUrl;
                    break;
            }
            
            if (settings.lastId.length() > 0) {
                if (settings.lastId.equals("GET")) {
                    AppConfig.doPost = false;
                } else if (settings.lastId.equals("POST")) {
                    AppConfig.doPost = true;
                }
            }
        }
        
        RequestManager controller = new RequestManager(baseUrl, 1);
        controller.usePost = AppConfig.doPost;
        controller.userAgent = "/ms2";
        controller.timeout = 3;
        // Each &-separated part whose '=' sits after position 0 becomes a header. For example
        // "a=1&b&=2&c=" yields a=1 and c with an empty value; b has no '=' and "=2" has an empty
        // name.
        String extraArgs = AppConfig.extraArgs;
        if (extraArgs!= null) {
            String[] parts = AppUtil.splitString(extraArgs, '&');
            
            for(int i = 0; i < parts.length; i++) {
                String part = parts[i];
                int index;
                if ((index = part.indexOf('=')) > 0) {
                    controller.putHeader(part.substring(0, index), part.substring(index + 1, part.length()));
                }
            }
        }
        
        controller.putHeader("rspFmt", "BTP2");
        
        // The enabled flag switches the msid header to the demo id.
        if (settings.enabled) {
            controller.putHeader("msid", AppConfig.demoMsid);
        } else {
            controller.putHeader("msid", AppConfig.msid);
        }
        
        controller.putHeader("ver", AppConfig.version);
        controller.putHeader("w", GameScreen.instance.getWidth());
        controller.putHeader("h", GameScreen.instance.getHeight());
        String[] locale;
        // A locale entry of the form xx-YY becomes rspTextLang xx and rspTextCountry YY; an entry
        // that does not split into exactly two parts sends neither header.
        if ((locale = AppUtil.splitString(Locales.locales[settings.unitIndex], '-')).length == 2) {
            if (locale[0] != null) {
                controller.putHeader("rspTextLang", locale[0]);
            }
            
            if (locale[1] != null) {
                controller.putHeader("rspTextCountry", locale[1]);
            }
        }
        
        controller.putHeader("rspTextEnc", AppConfig.encoding);
        
        // Once settings.started is set, every request carries the stored nickname and password as
        // code and pin.
        if (settings.started) {
            controller.putHeader("code", settings.nickname);
            controller.putHeader("pin", settings.password);
        }
        
        return controller;
    }
    
    public final void startMain() {
        canvas.pushState(new SplashScreen2());
    }
    
    protected final void runAdminStartup() {
        canvas.pushState(new MainMenuScreen(null));
    }
    
    /**
     * Throws until applyConfig has stored a locations entity that has a reports array.
     */
    public static WeatherLocation[] getLocations() {
        if (locationsEntity != null && locationsEntity.reports != null) {
            return locationsEntity.reports;
        } else {
            throw new IllegalStateException("Locations list has not been initiliazed.");
        }
    }
    
    public static ReportList getLocationsEntity() {
        if (locationsEntity == null) {
            throw new IllegalStateException("LocationsEntity has not been initialized.");
        } else {
            return locationsEntity;
        }
    }
    
    /**
     * Both location getters simply return null before applyConfig has run, unlike getLocations.
     */
    public static WeatherLocation getCurrentLocation() {
        return currentLocation;
    }
    
    public static WeatherLocation getSelectedLocation() {
        return selectedLocation;
    }
    
    /**
     * Throws until applyConfig has stored a menu entity with sequences.
     */
    public static GameSession getMainMenu() {
        if (mainMenuEntity != null && mainMenuEntity.sequences != null) {
            return mainMenuEntity.sequences;
        } else {
            throw new IllegalStateException("Main menu has not been initialized.");
        }
    }
    
    public static boolean isInitialized() {
        return initialized;
    }
    
    public static boolean isGpsEnabled() {
        return gpsEnabled;
    }
    
    public static void setGpsEnabled(boolean gpsEnabled) {
        GalveMexMidlet.gpsEnabled = gpsEnabled;
    }
    
    public static void markInitialized(boolean initialized) {
        GalveMexMidlet.initialized = true;
    }
    
    /**
     * Reports a change only when UiSettings.handleSizeChanged is set. Before any applyConfig the
     * stored size is 0 by 0, so any non-zero canvas size counts as changed.
     */
    public static boolean isScreenSizeChanged() {
        if (UiSettings.handleSizeChanged) {
            if (GameScreen.instance.getWidth() == screenWidth && GameScreen.instance.getUsableHeight() == screenHeight) {
                return false;
            } else {
                return true;
            }
        } else {
            return false;
        }
    }
    
    /**
     * On resume, a modal screen is wrapped in a fresh update request and pushed; a non-modal
     * screen is left as it is.
     */
    protected final void resumeScreen(BaseScreen screen) {
        if (screen.isModal()) {
            canvas.pushState(createRequest((AppScreen)screen));
        }
    }
    
    /**
     * Builds an update request asking for png images at the canvas width and usable height, plus
     * the severe icon size and any configured brand. It sends the request through the shared
     * controller with the screen as receiver and the wrapper's progress content, then returns the
     * wrapper for the caller to push. applyConfig later parses w and h back out of the request it
     * is given.
     */
    public static ScreenWrapper createRequest(AppScreen screen) {
        HttpRequest request = new HttpRequest();
        ScreenWrapper wrapper = new ScreenWrapper(screen, request, new ProgressBarItem());
        request.put("req", ServiceActions.updateAction);
        request.put("f", "png");
        request.putInt("w", ((GameScreen)canvas).getWidth());
        request.putInt("h", ((GameScreen)canvas).getUsableHeight());
        request.putInt("SevereIconSize", UiConfig.severeIconSize);
        if(AppConfig.brand != null) {
            request.put("brand", AppConfig.brand);
        }
        controller.send(request, screen, wrapper.getContent());
        return wrapper;
    }
    
    /**
     * Linear search over the pairs set by applyConfig; returns null when no id matches.
     */
    public static Image getIcon(int id) {
        for (int i = 0; i < iconIds.length; i++) {
            if (iconIds[i] == id) {
                return icons[i];
            }
        }
        
        return null;
    }
    
    public static void setBrand(ItemData brand) {
        GalveMexMidlet.brand = brand;
    }
    
    /**
     * Applies the update response in a fixed order: theme, locations, menu, then icons. A missing
     * section throws IllegalArgumentException after the earlier sections have already been
     * applied.
     */
    public static void applyConfig(RecordingData response, HttpRequest request) {
        // Integer.parseInt throws NumberFormatException if the stored w or h is not a number.
        screenWidth = Integer.parseInt(request.get("w", null));
        screenHeight = Integer.parseInt(request.get("h", null));
        if (response.state == null) {
            throw new IllegalArgumentException("Theme is null");
        } else {
            ((GameScreen)canvas).setTheme(response.state.tile);
            // Skins and arrows are rebuilt after setTheme so they match the server theme.
            ScrollPane.initVerticalSkins(((GameScreen)canvas).theme.flags, ((GameScreen)canvas).theme.textColor, ((GameScreen)canvas).theme.shadowColor, ((GameScreen)canvas).theme.flags);
            ScrollPane.initHorizontalSkins(((GameScreen)canvas).theme.highlightColor, ((GameScreen)canvas).theme.backColor, ((GameScreen)canvas).theme.lineColor, ((GameScreen)canvas).theme.highlightColor);
            ScrollView.initArrows(((GameScreen)canvas).theme.flags, ((GameScreen)canvas).theme.shadowColor, UiSettings.arrowSize);
        }
        
        if (response.layout == null) {
            throw new IllegalArgumentException("Locations are null");
        } else {
            locationsEntity = response.layout;
            
            // The response's frameCount is matched against report ids; if several match, the last
            // one becomes the selection and takes response.title as its name.
            for (int i = 0; i < locationsEntity.reports.length; i++) {
                if (response.frameCount == locationsEntity.reports[i].id) {
                    selectedLocation = locationsEntity.reports[i];
                    selectedLocation.name = response.title;
                }
            }
            
            // A standalone location is built only when no selection exists, including one left
            // over from an earlier call.
            if (selectedLocation == null) {
                selectedLocation = new WeatherLocation();
                selectedLocation.name = response.title;
                selectedLocation.id = response.frameCount;
            }
            
            // Entry 0 is the current location. If it is not the same object as the selection, it
            // is renamed and visited is cleared; visited is true only when the selection is entry
            // 0 itself.
            currentLocation = locationsEntity.reports[0];
            if (selectedLocation != currentLocation) {
                currentLocation.name = "GPS Location";
                settings.visited = false;
            }else{
                settings.visited = true;
            }
        }
        
        if (response.scenery == null) {
            throw new IllegalArgumentException("Menu is null");
        } else {
            mainMenuEntity = response.scenery;
            
            GameSession themeButton;
            // Reads UiConfig's flag, which loadProperties has set, rather than this class's copy.
            // Scope Local with target ThemeChooser corresponds to the Local.ThemeChooser key
            // registered in getDispatchers.
            if (UiConfig.showThemeChooser) {
                themeButton = new GameSession();
                themeButton.shortTitle = "Themes";
                themeButton.title = "Theme Chooser";
                themeButton.scope = "Local";
                themeButton.target = "ThemeChooser";
                GameSession menu = mainMenuEntity.sequences;
                // append the theme chooser to the existing menu entries
                if (menu.children != null) {
                    // The array grows by one with the new button last, for example 5 entries
                    // become 6; a menu whose children is null gets no button.
                    GameSession[] children = new GameSession[menu.children.length + 1];
                    System.arraycopy(menu.children, 0, children, 0, menu.children.length);
                    children[children.length - 1] = themeButton;
                    menu.children = children;
                }
            }
        }
        
        if (response.images == null) {
            throw new IllegalArgumentException("Icons are null");
        } else {
            icons = response.images;
            iconIds = response.imageIds;
            // The initialized and GPS flags are taken from the response's looping and muted
            // fields.
            initialized = response.looping;
            gpsEnabled = response.muted;
        }
    }
    
    /**
     * The table is built on the first call and the same table is returned on later calls. A class
     * that fails to load is left out, so a lookup of its key returns null.
     */
    public static Hashtable getDispatchers() {
        if (dispatchers == null) {
            dispatchers = new Hashtable();
            registerDispatcher("Submenu.Submenu", "galveMex.dispatcher.SubmenuDispatcher");
            registerDispatcher("MML.MML", "galveMex.dispatcher.MmlDispatcher");
            registerDispatcher("UI.ManageLocations", "galveMex.dispatcher.LocationsDispatcher");
            registerDispatcher("UI.TiledBubbleMap", "galveMex.dispatcher.TiledBubbleMapDispatcher");
            registerDispatcher("UI.HurrStormWatchMap", "galveMex.dispatcher.HurricaneStormwatchDispatcher");
            registerDispatcher("UI.TiledLightningMap", "galveMex.dispatcher.TiledLightningMapDispatcher");
            registerDispatcher("UI.TiledLoopMap", "galveMex.dispatcher.TiledLoopMapDispatcher");
            registerDispatcher("UI.TiledWxMap", "galveMex.dispatcher.TiledWxMapDispatcher");
            registerDispatcher("UI.Hurricane", "galveMex.dispatcher.HurricaneDispatcher");
            registerDispatcher("UI.PersonalObsSub", "galveMex.dispatcher.SubmitObsDispatcher");
            registerDispatcher("UI.NotifyMe", "galveMex.dispatcher.NotifyMeDispatcher");
            registerDispatcher("UI.Game", "galveMex.dispatcher.QuizDispatcher");
            registerDispatcher("UI.Forecasts", "galveMex.dispatcher.ForecastDispatcher");
            registerDispatcher("UI.About", "galveMex.dispatcher.AboutDispatcher");
            registerDispatcher("UI.DemoInfo", "galveMex.dispatcher.DemoDispatcher");
            registerDispatcher("UI.LocaleChooser", "galveMex.dispatcher.LocaleDispatcher");
            registerDispatcher("Local.ThemeChooser", "galveMex.dispatcher.ThemeChooserDispatcher");
            registerDispatcher("UI.HurrLoopMap", "galveMex.dispatcher.HurricaneLoopMapDispatcher");
            registerDispatcher("UI.SetDispName", "galveMex.dispatcher.WxFunNameChangeDispatcher");
            registerDispatcher("UI.Log", "galveMex.dispatcher.LogDispatcher");
        }
        
        return dispatchers;
    }
    
    private static void registerDispatcher(String key, String type) {
        PageHandler dispatcher;
        if ((dispatcher = loadDispatcher(type)) != null) {
            dispatchers.put(key, dispatcher);
        } else {
            // the message is built but never shown
            new StringBuffer().append("Failed to load ").append(type).append(" for ").append(key).toString();
        }
        
    }
    
    /**
     * Any exception from loading, instantiating or casting to PageHandler yields null instead of
     * propagating.
     */
    private static PageHandler loadDispatcher(String type) {
        try {
            return (PageHandler)Class.forName(type).newInstance();
        } catch (Exception ex) {
            return null;
        }
    }
    
    /**
     * Puts a circle icon on the left when the selection has the same id as entry 0; this compares
     * ids, whereas applyConfig compares object identity. getLocations throws before applyConfig
     * has run.
     */
    public static TitleBarScreen createLocationPanel(int id) {
        Image left = null;
        WeatherLocation[] locations = getLocations();
        WeatherLocation currentLoc = locations[0]; // the GPS location is always the first entry
        if (currentLoc.id == selectedLocation.id) {
            left = UiHelper.createCircleIcon(GameScreen.instance.theme.titleText, GameScreen.instance.theme.titleFont, UiSettings.titleFont.getBaseline());
        }
        
        return new TitleBarScreen(id, selectedLocation.name, 8, left);
    }
    
    public static TitleBarScreen createTextPanel(int textId, String title) {
        return new TitleBarScreen(textId, title, 8, null);
    }
}
