package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Command;
import javax.microedition.midlet.MIDlet;

/**
 * Platform and ui settings
 */
public final class UiSettings {
	// device-related constants
	/** Number of pixels to exclude at the bottom of the canvas */
	public static int bottomExclude = 0;
	/** The keyCode of the key that is used to return to the last page/screen */
	public static int backKeyCode = -8;
	/** The keyCode of the key that is used to remove a selected item
	 *  (not necessarily the same as backKeyCode) */
	public static int clearKeyCode = -8;
	/** The keyCode sent by the fire key */
	public static int fireKeyCode = 0;
	/** The keyCode that is sent by the '*' key */
	public static int starKeyCode = '*';
	/** The keyCode that is sent by the shift key */
	public static int shiftKeyCode = 0;
	/** The keyCode that is used to insert spaces during text input */
	public static int spaceKeyCode = '#';
	/** An alternative keyCode that is used to insert spaces during text input */
	public static int altSpaceKeyCode = 0;
	/** The keyCode that is sent by the enter/return key within text fields */
	private static int enterKeyCode = '\n';
	/** keycodes that are to be ignored (do not generate any key events) */
	public static int[] ignoreKeyCodes = new int[0];

	/** Whether the device has left and right shortcut keys */
	public static boolean hasRightLeftShortcuts = true;
	/** The keyCode that is sent by the "left" soft key. */
	public static int leftSoftKeyCode = -6;
	/** The keyCode that is sent by the "right" soft key. */
	public static int rightSoftKeyCode = -7;
	/** command type for the leftCommand */
	public static int leftCommandType = Command.BACK;
	/** command type for the rightCommand */
	public static int rightCommandType = Command.SCREEN;
	/** command type for the okCommand */
	public static int okCommandType = Command.OK;
	/** command type for the exit command */
	public static int exitCommandType = leftCommandType;
	/** Priority of the left command */
	public static int leftCommandPriority = 3;
	/** Priority of the right command */
	public static int rightCommandPriority = 4;
	/** Priority of the OK command */
	public static int okPriority = 4;
	/** Text to display for a command intended to be blank */
	public static String blankCommandText = "";
	/** String-representation of the OK command */
	public static String okCommandText = "OK";

	/** Whether the background is erased before painting */
	public static boolean eraseBackground = true;
	/** Whether the device repeats held keys by itself */
	public static boolean hasHardwareKeyRepeat = false;
	/** Whether context menu commands are plain commands */
	public static boolean plainContextMenuCommands = false;
	/** Whether a clear command is offered */
	public static boolean hasClearCommand = false;
	/** Whether the device delivers pointer events */
	public static boolean hasPointerEvents = true;
	/** Threshold for pointer events */
	public static int pointerEventThreshold = 1000;
	/** Vertical modifier for check boxes */
	public static int checkBoxVertMod = 0;
	
	/** Line modifier for menu items */
	public static int menuLineMod = 2;
	/** Vertical padding for menu items */ 
	public static int menuVPadding = 1;
	/** Horizontal padding for menu items */
	public static int menuHPadding = 5;
	/** Width modifier for menu widgets */
	public static int menuWidgetWidthMod = 0;
	/** Flag for whether menus show the selected item */
	public static boolean menuShowSelected = true;
	
	/** The x-padding around flow items */
	public static int flowPaddingX = 1;
	/** The y-padding around flow items */
	public static int flowPaddingY = 1;
	/** The vertical spacing between the rows of FlowItems */
	private static int flowRowSpacer = 3;
	/** Max number of custom fonts to cache */
	private static int customFontCacheSize = 10;
	/** Flag for whether scrolling panels should use double buffered rendering */
	public static boolean doubleBufferedScrolling = true;
	/** Flag for whether the arrow pane is highlighted */
	public static boolean arrowPaneHighlight = true;
	/** The size of the scroll bar */
	public static int scrollBarSize = 6;
	/** Flag for whether video control rendering is used */
	private static boolean videoControlRendering = true;
	/** For slightly adjusting video's absolute Y coordinate */
	private static int videoShiftY = 0;

	/** Configured canvas height */
	public static int canvasHeight = 0;

	/** Width of the video */
	private static int videoWidth = 176;

	/** Height of the video */
	private static int videoHeight = 144;

	/** The video's X coordinate.  */
	private static int videoX = 0;

	/** The video's Y coordinate. */
	private static int videoY = 0;

	/** A delay made before starting the movie */
	private static int movieStartDelay = 500;

	/** Maximum lightning age */
	private static int maxLightningAge = 15;

	private static int mapHeightReduction = 0;
	

	/**
	 * Set from DCI-DrawMapTitle.
	 */
	private static boolean drawMapTitle = true;
	
	/** Flag for whether the screen is always refreshed */
	public static boolean refreshAlways = false;
	/** Flag for whether refreshing everything waits */
	public static boolean refreshAllWait = false;

	/** The color scheme of the ui */
	public static ColorScheme colorScheme = null;

	/** Flag for whether size changes of the canvas are handled */
	public static boolean handleSizeChanged = false; 
	
	/** The (style)sheet for the browser */
	public static BrowserStyle browserStyle;

	/**
	 * Set from DCI-ShowEarlySplash.
	 */
	private static boolean showEarlySplash = true;

	public static int transparencyThreshold = 7;

	/** Whether images are used for the menu arrows */
	public static boolean useMenuArrowImages = true;

	public static int arrowSize = 12;

	public static int progressBoxSize = 10;

	public static int verticalWidgetSpacing = 2;
	public static int horizontalWidgetSpacing = 2;

	/** Set when the application descriptor defines DCI-HasHardwareKeyRepeat */
	public static boolean hardwareKeyRepeatSet = false;
	/**
	 * Set from DCI-HasBackBuffer, DCI-SmoothMapScrolling and DCI-SkipHeaderAnim. rowSpacingMod is
	 * not read by loadUiProperties.
	 */
	public static boolean hasBackBuffer = false;
	public static boolean smoothMapScrolling = true;
	public static int rowSpacingMod = 5;
	public static boolean skipHeaderAnim = false;
	/**
	 * No initializer, so this is 0 until loadUiProperties assigns it, with 0xffffff as the
	 * fallback there.
	 */
	public static int bgSplashColor;

	public static int footerYMod = 0;
	public static int popupTitleHeightMod = 2;
	public static boolean altFooter = true;

	public static int altScreenHeight = 0;

	public static int altScreenWidth = 0;

	/**
	 * forceWidth, forceHeight and their Alt forms are read only through the midlet's properties,
	 * never from ui.prop.
	 */
	public static int forceHeight = 0;
	public static int forceWidth = 0;

	public static int commandSpacingA = 90;
	public static int commandSpacingB = 90;

	public static int forceHeightAlt = 0;

	public static int forceWidthAlt = 0;
	public static boolean drawTopLine = false;
	/** Color of the top line */
	public static int topLineColor = 0;
	public static boolean drawRegion = true;
	public static boolean textPaging = true;
	public static boolean animateTextPaging = true;
	/** Setting to say the menu items should be centered horizontally within the menu */
	public static boolean menuHCenter = false;
	public static int textPagingSleep = 5;
	public static int textPagingMultiplier = 1;
	/**
	 * Stays null unless DCI-PrependText supplies a value.
	 */
	public static String prependText = null;
	public static boolean eternityKeyPad = false;

	public static int themeTitleSpacing = 0;

	/** The height of region to assign to a soft key for accepting touch input */
	public static int softKeyTouchHeight = 0;

	/** Whether the creation of the forecast panel is delayed */
	public static boolean delayFcstPanelCreation = false;

	/** Whether a prompt is shown before deleting a location */
	public static boolean locDeletePrompt = false;

	/** Size of the box for showing bubble color indicators */
	public static int bubbleColorBoxSize = 0;

	/** Y position of the context menu */
	public static int contextMenuY = 0;

	public static boolean altPointer = false;
	
	public static boolean reserveFlag = false;
	public static boolean spareFlag = false;
	public static boolean extraFlag = false;
	
	// global fonts
	public static TextFont smallFont = UiHelper.smallFont;
	/**
	 * Filled from UiHelper when this class is initialized. loadUiProperties may then replace each
	 * one.
	 */
	public static TextFont medFont = UiHelper.plainFont;
	public static TextFont boldFont = UiHelper.boldFont;
	public static TextFont boldLargeFont = UiHelper.largeFont;
	/**
	 * Takes smallFont's initial value. It must stay declared after smallFont, because a static
	 * initializer cannot read a later field by its simple name.
	 */
	public static TextFont mapFont = smallFont;
	public static TextFont titleFont = UiHelper.boldFont;
	public static TextFont menuFont = UiHelper.boldFont;
	public static TextFont menuTitleFont = UiHelper.smallFont;
	public static TextFont buttonFont = UiHelper.plainFont;
	/** The font used to render command names */
	public static TextFont commandFont = UiHelper.boldFont;
	/** Alternate fonts */
	public static TextFont smallFontAlt ;
	/**
	 * The Alt fonts stay null until loadUiProperties gives each one either its main font or a
	 * DCI-...Alt font.
	 */
	public static TextFont medFontAlt ;
	public static TextFont boldFontAlt ;
	public static TextFont boldLargeFontAlt ;
	public static TextFont mapFontAlt ;
	public static TextFont titleFontAlt ;
	public static TextFont menuFontAlt ;
	public static TextFont menuTitleFontAlt ;
	public static TextFont buttonFontAlt ;


    /** The font to use when rendering content in the Browser */
    public static TextFont browserTextFont = UiHelper.plainFont;
	public static TextFont browserHeadingFont = UiHelper.plainFont;
	public static TextFont browserSubheadingFont = UiHelper.plainFont;

	/** Alternate browser fonts */
	public static TextFont browserTextFontAlt;
	/**
	 * Also null until loadUiProperties assigns them.
	 */
	public static TextFont browserHeadingFontAlt;
	public static TextFont browserSubHeadingFontAlt;

	/** Default fonts, copied from the loaded fonts */
	public static TextFont defaultSmallFont;
	/**
	 * Null until the end of loadUiProperties copies the loaded fonts into them. Because that copy
	 * is taken after every lookup, reassigning the working fonts later leaves these unchanged.
	 */
	public static TextFont defaultMedFont;
	public static TextFont defaultBoldFont;
	public static TextFont defaultBoldLargeFont;
	public static TextFont defaultMapFont;
	public static TextFont defaultTitleFont;
	public static TextFont defaultMenuFont;
	public static TextFont defaultMenuTitleFont;
	public static TextFont defaultButtonFont;
	public static TextFont defaultBrowserTextFont;
	public static TextFont defaultBrowserHeadingFont;
	public static TextFont defaultBrowserSubheadingFont;

	public static int arrowSpacer = 0;

	public static boolean fontVariance = true;

	public static boolean textFieldIntro = false;

	/** Flag for using the lcdui TextField */
	public static boolean lcduiTextField = false;

	/** Flag for using the lcdui TextField in portrait orientation */
	public static boolean lcduiTextFieldPortrait = false;

	/** Flag for use of the function key mapping */
	private static boolean funcKeymap = false;

	private static String funcKeyText = "the \"1\" key";

	/** For looping the menus */
	public static boolean menuWrap = true;

	/** The keycode of the function key */
	public static int funcKeyCode = -22;

	public static boolean roundPopups = true;

	public static boolean paintCommandBar = false;

	public static boolean fullscreen = false;

	public static boolean drawCommands = false;

	public static int waitHorizMarg = 10;

	/** Whether progress boxes are drawn rounded */
	public static boolean roundProgressBoxes = false;

	private static int horizRuleMod = 0;

	public static boolean skipSideImages = false;
	public static boolean tactileFeedback = false;


    /**
     * Loads device and UI settings. Each lookup passes the field's current value, or the value
     * noted, as its fallback. This must run before anything reads colorScheme, browserStyle, or an
     * Alt or default font, since those are null until then. Calling it again creates a new
     * ColorScheme and BrowserStyle.
     */
    public static void loadUiProperties (MIDlet midlet) {
		Hashtable propFile;

		try {
			// A missing or unreadable ui.prop is not fatal. An empty table takes its place, and
			// every lookup below still receives a table and its fallback.
			propFile = AppUtil.loadProperties("/res/ui.prop");
		} catch (IOException e) {
			System.out.println("WARNING: Unable to load ui.prop file.");
			propFile = new Hashtable();
		}

		bottomExclude               = AppUtil.getIntPropertyOrTable ("DCI-BottomExclude", propFile, bottomExclude, midlet);

		eraseBackground             = AppUtil.getBooleanProperty("DCI-EraseBackground", propFile, eraseBackground, midlet);
		hasRightLeftShortcuts       = AppUtil.getBooleanProperty("DCI-HasRightLeftShortcuts", propFile, hasRightLeftShortcuts, midlet);
		hasHardwareKeyRepeat        = AppUtil.getBooleanProperty("DCI-HasHardwareKeyRepeat", propFile, hasHardwareKeyRepeat, midlet);

		// This checks only the application descriptor, not ui.prop. hardwareKeyRepeatSet therefore
		// records whether the descriptor itself defines the key, even when it gives the default
		// value.
		if (midlet.getAppProperty("DCI-HasHardwareKeyRepeat") != null) {
			hardwareKeyRepeatSet = true;
		}

		plainContextMenuCommands    = AppUtil.getBooleanProperty("DCI-PlainContextMenuCommands", propFile, plainContextMenuCommands, midlet);
		hasClearCommand             = AppUtil.getBooleanProperty("DCI-HasClearCommand", propFile, hasClearCommand, midlet);
		hasPointerEvents            = AppUtil.getBooleanProperty("DCI-HasPointerEvents", propFile, hasPointerEvents, midlet);
		pointerEventThreshold       = AppUtil.getIntPropertyOrTable ("DCI-PointerEventThreshold", propFile, pointerEventThreshold, midlet);

		refreshAlways               = AppUtil.getBooleanProperty("DCI-RefreshAlways", propFile, refreshAlways, midlet);
		refreshAllWait              = AppUtil.getBooleanProperty("DCI-RefreshAllWait", propFile, refreshAllWait, midlet);

		menuLineMod                 = AppUtil.getIntPropertyOrTable ("DCI-MenuLineMod", propFile, menuLineMod, midlet);
		menuVPadding                = AppUtil.getIntPropertyOrTable ("DCI-MenuVPadding", propFile, menuVPadding, midlet);
		menuHPadding                = AppUtil.getIntPropertyOrTable ("DCI-MenuHPadding", propFile, menuHPadding, midlet);
		checkBoxVertMod             = AppUtil.getIntPropertyOrTable ("DCI-CheckBoxVertMod", propFile, checkBoxVertMod, midlet);

		backKeyCode                 = AppUtil.getIntPropertyOrTable ("DCI-BackKeyCode", propFile, backKeyCode, midlet);
		// the clear key defaults to the back key
		clearKeyCode                = backKeyCode;
		// Seeded from backKeyCode on the line above, so DCI-BackKeyCode must be read first.
		// Otherwise the clear key would fall back to the built-in -8 instead of a configured back
		// key.
		clearKeyCode                = AppUtil.getIntPropertyOrTable ("DCI-ClearKeyCode", propFile, clearKeyCode, midlet);

		fireKeyCode                 = AppUtil.getIntPropertyOrTable ("DCI-FireKeyCode", propFile, fireKeyCode, midlet);
		spaceKeyCode                = AppUtil.getIntPropertyOrTable ("DCI-SpaceKeyCode", propFile, spaceKeyCode, midlet);
		altSpaceKeyCode             = AppUtil.getIntPropertyOrTable ("DCI-AltSpaceKeyCode", propFile, altSpaceKeyCode, midlet);
		enterKeyCode                = AppUtil.getIntPropertyOrTable ("DCI-EnterKeyCode", propFile, enterKeyCode, midlet);
		shiftKeyCode                = AppUtil.getIntPropertyOrTable ("DCI-ShiftKeyCode", propFile, shiftKeyCode, midlet);

		starKeyCode                 = AppUtil.getIntPropertyOrTable ("DCI-StarKeyCode", propFile, starKeyCode, midlet);

		leftCommandType             = AppUtil.getIntPropertyOrTable ("DCI-LeftCommandType", propFile, leftCommandType, midlet);
		rightCommandType            = AppUtil.getIntPropertyOrTable ("DCI-RightCommandType", propFile, rightCommandType, midlet);
		okCommandType               = AppUtil.getIntPropertyOrTable ("DCI-OkCommandType", propFile, okCommandType, midlet);
		// The fallback is leftCommandType as just loaded, not exitCommandType's own value. The
		// exit command therefore follows a configured left command type unless DCI-ExitCommandType
		// is given. Keep this after the DCI-LeftCommandType lookup.
		exitCommandType             = AppUtil.getIntPropertyOrTable ("DCI-ExitCommandType", propFile, leftCommandType, midlet);
		blankCommandText            = AppUtil.getStringPropertyOr ("DCI-BlankCommandText", propFile, blankCommandText, midlet);
		leftCommandPriority         = AppUtil.getIntPropertyOrTable ("DCI-LeftCommandPriority", propFile, leftCommandPriority, midlet);
		rightCommandPriority        = AppUtil.getIntPropertyOrTable ("DCI-RightCommandPriority", propFile, rightCommandPriority, midlet);
		okPriority                  = AppUtil.getIntPropertyOrTable ("DCI-OkPriority", propFile, okPriority, midlet);
		AppUtil.getIntPropertyOrTable ("DCI-ExitCommandPriority", propFile, leftCommandPriority, midlet);
		okCommandText               = AppUtil.getStringPropertyOr ("DCI-OkCommandText", propFile, okCommandText, midlet);

		// load the global fonts
		titleFont                   = AppUtil.getFont("DCI-TitleFont", propFile, titleFont, midlet);
		// the mapFont defaults to the smallFont
		smallFont                   = AppUtil.getFont("DCI-SmallFont", propFile, smallFont, midlet);
		// smallFont is loaded on the line above, so a configured small font, not the built-in one,
		// becomes the map font's fallback.
		mapFont                     = AppUtil.getFont("DCI-MapFont", propFile, smallFont, midlet);

		boldFont                    = AppUtil.getFont("DCI-BoldFont", propFile, boldFont, midlet);
		boldLargeFont               = AppUtil.getFont("DCI-BoldLargeFont", propFile, boldLargeFont, midlet);

		medFont                     = AppUtil.getFont("DCI-MedFont", propFile, medFont, midlet);

		AppUtil.getFont("DCI-LargeFont", propFile, medFont, midlet);

		menuFont                    = AppUtil.getFont("DCI-MenuFont", propFile, menuFont, midlet);
		menuTitleFont               = AppUtil.getFont("DCI-MenuTitleFont", propFile, menuTitleFont, midlet);
		buttonFont                  = AppUtil.getFont("DCI-ButtonFont", propFile, buttonFont, midlet);
		commandFont                 = AppUtil.getFont("DCI-CommandFont", propFile, commandFont, midlet);

		browserTextFont             = AppUtil.getFont("DCI-BrowserTextFont", propFile, browserTextFont, midlet);
		browserHeadingFont          = AppUtil.getFont("DCI-BrowserHeadingFont", propFile, browserHeadingFont, midlet);
		browserSubheadingFont       = AppUtil.getFont("DCI-BrowserSubheadingFont", propFile, browserSubheadingFont, midlet);

		// Each Alt font falls back to its main font as loaded above, so these lookups must stay
		// after the main fonts. Moving them earlier would make the Alt fonts fall back to the
		// built-in fonts.
		mapFontAlt			        = AppUtil.getFont("DCI-MapFontAlt", propFile, mapFont, midlet);
		titleFontAlt		        = AppUtil.getFont("DCI-TitleFontAlt", propFile, titleFont, midlet);

		smallFontAlt		        = AppUtil.getFont("DCI-SmallFontAlt", propFile, smallFont, midlet);
		boldFontAlt			        = AppUtil.getFont("DCI-BoldFontAlt", propFile, boldFont, midlet);
		boldLargeFontAlt		    = AppUtil.getFont("DCI-BoldLargeFontAlt", propFile, boldLargeFont, midlet);
		medFontAlt			        = AppUtil.getFont("DCI-MedFontAlt", propFile, medFont, midlet);

		menuFontAlt			        = AppUtil.getFont("DCI-MenuFontAlt", propFile, menuFont, midlet);
		menuTitleFontAlt	        = AppUtil.getFont("DCI-MenuTitleFontAlt", propFile, menuTitleFont, midlet);
		buttonFontAlt		        = AppUtil.getFont("DCI-ButtonFontAlt", propFile, buttonFont, midlet);

		browserTextFontAlt      	= AppUtil.getFont("DCI-BrowserTextFontAlt",propFile, browserTextFont, midlet);
		browserHeadingFontAlt   	= AppUtil.getFont("DCI-BrowserHeadingFontAlt",propFile, browserHeadingFont, midlet);
		browserSubHeadingFontAlt	= AppUtil.getFont("DCI-BrowserSubHeadingFontAlt",propFile, browserSubheadingFont, midlet);

		// widget preferences
		flowPaddingX                = AppUtil.getIntPropertyOrTable ("DCI-FlowPaddingX", propFile, flowPaddingX, midlet);
		flowPaddingY                = AppUtil.getIntPropertyOrTable ("DCI-FlowPaddingY", propFile, flowPaddingY, midlet);

		flowRowSpacer               = AppUtil.getIntPropertyOrTable ("DCI-FlowRowSpacer", propFile, flowRowSpacer, midlet);

		customFontCacheSize         = AppUtil.getIntPropertyOrTable ("DCI-CustomFontCacheSize", propFile, customFontCacheSize, midlet);
		doubleBufferedScrolling     = AppUtil.getBooleanProperty("DCI-DoubleBufferedScrolling", propFile, doubleBufferedScrolling, midlet);
		arrowPaneHighlight          = AppUtil.getBooleanProperty("DCI-ArrowPaneHighlight", propFile, arrowPaneHighlight, midlet);

		scrollBarSize               = AppUtil.getIntPropertyOrTable ("DCI-ScrollBarSize", propFile, scrollBarSize, midlet);
		// video related
		videoControlRendering       = AppUtil.getBooleanProperty("DCI-VideoControlRendering", propFile, videoControlRendering, midlet);
		videoShiftY                 = AppUtil.getIntPropertyOrTable ("DCI-VideoShiftY", propFile, videoShiftY, midlet);
		canvasHeight                = AppUtil.getIntPropertyOrTable ("DCI-CanvasHeight", propFile, canvasHeight, midlet);

		maxLightningAge             = AppUtil.getIntPropertyOrTable ("DCI-MaxLightningAge", propFile, maxLightningAge, midlet);

		mapHeightReduction          = AppUtil.getIntPropertyOrTable ("DCI-MapHeightReduction", propFile, mapHeightReduction, midlet);
		drawMapTitle                = AppUtil.getBooleanProperty("DCI-DrawMapTitle", propFile, drawMapTitle, midlet);

		handleSizeChanged           = AppUtil.getBooleanProperty("DCI-HandleSizeChanged", propFile, handleSizeChanged, midlet); 
		smallWxMap                  = AppUtil.getBooleanProperty("DCI-SmallWxMap", propFile, smallWxMap, midlet);

		fontVariance                = AppUtil.getBooleanProperty("DCI-FontVariance", propFile, fontVariance, midlet);
		textFieldIntro              = AppUtil.getBooleanProperty("DCI-TextFieldIntro", propFile, textFieldIntro, midlet);
		lcduiTextField              = AppUtil.getBooleanProperty("DCI-LcduiTextField", propFile, lcduiTextField, midlet);
		lcduiTextFieldPortrait      = AppUtil.getBooleanProperty("DCI-LcduiTextFieldPortrait", propFile, lcduiTextFieldPortrait, midlet);

		funcKeymap                  = AppUtil.getBooleanProperty("DCI-FuncKeymap", propFile, funcKeymap, midlet);
		funcKeyCode                 = AppUtil.getIntPropertyOrTable ("DCI-FuncKeyCode", propFile, funcKeyCode, midlet);
		funcKeyText                 = AppUtil.getStringPropertyOr ("DCI-FuncKeyText", propFile, funcKeyText, midlet);

		menuWrap                    = AppUtil.getBooleanProperty("DCI-MenuWrap", propFile, menuWrap, midlet);
		menuShowSelected            = AppUtil.getBooleanProperty("DCI-MenuShowSelected", propFile, menuShowSelected, midlet);

		showEarlySplash             = AppUtil.getBooleanProperty("DCI-ShowEarlySplash", propFile, showEarlySplash, midlet);
		roundPopups                 = AppUtil.getBooleanProperty("DCI-RoundPopups", propFile, roundPopups, midlet);

		drawTopLine                 = AppUtil.getBooleanProperty("DCI-DrawTopLine", propFile, drawTopLine, midlet);
		transitions                 = AppUtil.getBooleanProperty("DCI-Transitions", propFile, transitions, midlet);
		hasBackBuffer               = AppUtil.getBooleanProperty("DCI-HasBackBuffer", propFile, hasBackBuffer, midlet);

		waitHorizMarg               = AppUtil.getIntPropertyOrTable("DCI-WaitHorizMarg", propFile, waitHorizMarg, midlet);

		videoX                      = AppUtil.getIntPropertyOrTable("DCI-VideoX", propFile, videoX, midlet);
		videoY                      = AppUtil.getIntPropertyOrTable("DCI-VideoY", propFile, videoY, midlet);
		videoWidth                  = AppUtil.getIntPropertyOrTable("DCI-VideoWidth", propFile, videoWidth, midlet);
		videoHeight                 = AppUtil.getIntPropertyOrTable("DCI-VideoHeight", propFile, videoHeight, midlet);

		movieStartDelay             = AppUtil.getIntPropertyOrTable("DCI-MovieStartDelay", propFile, movieStartDelay, midlet);

		verticalWidgetSpacing       = AppUtil.getIntPropertyOrTable("DCI-VerticalWidgetSpacing", propFile, verticalWidgetSpacing, midlet);
		horizontalWidgetSpacing     = AppUtil.getIntPropertyOrTable("DCI-HorizontalWidgetSpacing", propFile, horizontalWidgetSpacing, midlet);
		horizRuleMod                = AppUtil.getIntPropertyOrTable("DCI-HorizRuleMod", propFile, horizRuleMod, midlet);

		menuWidgetWidthMod          = AppUtil.getIntPropertyOrTable("DCI-MenuWidgetWidthMod", propFile, menuWidgetWidthMod, midlet);

		smoothMapScrolling          = AppUtil.getBooleanProperty("DCI-SmoothMapScrolling", propFile, smoothMapScrolling, midlet);

		skipHeaderAnim              = AppUtil.getBooleanProperty("DCI-SkipHeaderAnim", propFile, skipHeaderAnim, midlet);

		skipSideImages          	= AppUtil.getBooleanProperty("DCI-SkipSideImages", propFile, skipSideImages, midlet);
		tactileFeedback         	= AppUtil.getBooleanProperty("DCI-TactileFeedback", propFile, tactileFeedback, midlet);

		// Falls back to 0xffffff, not to the field, which has no initializer and is 0 before this
		// runs.
		bgSplashColor               = AppUtil.getHexIntProperty("DCI-BgSplashColor", propFile, 0xffffff, midlet);

		drawRegion                  = AppUtil.getBooleanProperty("DCI-DrawRegion", propFile, drawRegion, midlet);
		textPaging                  = AppUtil.getBooleanProperty("DCI-TextPaging", propFile, textPaging, midlet);

		animateTextPaging           = AppUtil.getBooleanProperty("DCI-AnimateTextPaging", propFile, animateTextPaging, midlet);
		menuHCenter                 = AppUtil.getBooleanProperty("DCI-MenuHCenter", propFile, menuHCenter, midlet);

		// Read without the ui.prop table, so only the midlet's properties can change these two.
		textPagingSleep             = AppUtil.getIntProperty("DCI-TextPagingSleep", textPagingSleep, midlet);
		textPagingMultiplier        = AppUtil.getIntProperty("DCI-TextPagingMultiplier", textPagingMultiplier, midlet);

		roundProgressBoxes          = AppUtil.getBooleanProperty("DCI-RoundProgressBoxes",propFile, roundProgressBoxes, midlet);

		leftSoftKeyCode             = AppUtil.getIntPropertyOrTable ("DCI-LeftSoftKeyCode", propFile, leftSoftKeyCode, midlet); 
		rightSoftKeyCode            = AppUtil.getIntPropertyOrTable ("DCI-RightSoftKeyCode", propFile, rightSoftKeyCode, midlet); 

		// colors
		colorScheme = new ColorScheme();

		colorScheme.background          = AppUtil.getHexIntProperty("DCI-BgColorMain", propFile, 0xffffff, midlet);
		colorScheme.foreground          = AppUtil.getHexIntProperty("DCI-FgColorMain", propFile, 0x80, midlet);
		colorScheme.highlightColor      = AppUtil.getHexIntProperty("DCI-HighlightMain", propFile, 0, midlet);

		colorScheme.backgroundPopup	    = AppUtil.getHexIntProperty("DCI-BgColorPopup", propFile, 0xe0e0e0, midlet);
		colorScheme.foregroundPopup     = AppUtil.getHexIntProperty("DCI-FgColorPopup", propFile, 0, midlet);

		// These two fall back to -1 rather than to a color value like the other entries.
		colorScheme.backgroundPopupTitle = AppUtil.getHexIntProperty("DCI-BgColorPopupTitle", propFile, -1, midlet);
		colorScheme.foregroundPopupTitle = AppUtil.getHexIntProperty("DCI-FgColorPopupTitle", propFile, -1, midlet);
		colorScheme.highlightPopup       = AppUtil.getHexIntProperty("DCI-HighlightPopup", propFile, 0xffffff, midlet);
		colorScheme.backgroundFooter     = AppUtil.getHexIntProperty("DCI-BgColorFooter", propFile, 0xffffff, midlet);

		colorScheme.selectorBoxColor        = AppUtil.getHexIntProperty("DCI-SelectorBoxColor", propFile, 0x0479e7, midlet);
		colorScheme.selectorBoxHighlight    = AppUtil.getHexIntProperty("DCI-SelectorBoxHighlight", propFile, 0xffffff, midlet);
		colorScheme.fillColor               = AppUtil.getHexIntProperty("DCI-BgProgressBar", propFile, 0xffffff, midlet);

		colorScheme.commandText          = AppUtil.getHexIntProperty("DCI-FgColorCommands", propFile, 0xffffff, midlet);
		colorScheme.listBounds = colorScheme.menuBounds = colorScheme.listLayout = colorScheme.listStyle = colorScheme.popupStyle = menuFont;

		// The progress bar images come from fixed resource paths, not from properties.
		colorScheme.barRightImage = AppUtil.loadImage("/res/barber.png");
		colorScheme.barFillImage = AppUtil.loadImage("/res/bar.png");
		colorScheme.barLeftImage = AppUtil.loadImage("/res/barstart.png");

		topLineColor            = AppUtil.getHexIntProperty("DCI-TopLineColor", propFile, 0, midlet);
		
		// setup some browser styles
		browserStyle = new BrowserStyle();

		// browserStyle.font must be set before paragraphSpacing and indentWidth below, whose
		// fallbacks are measured from it.
		browserStyle.font =  browserTextFont;
		// Heading font first, then subheading font.
		browserStyle.fonts = new TextFont[] { browserHeadingFont, browserSubheadingFont };

		// Default spacing is three fifths of the browser text font height, rounded. A 12-pixel
		// font gives (36 + 4) / 5 = 8. Only the midlet can override it.
		browserStyle.paragraphSpacing = AppUtil.getIntProperty("DCI-BrowserParagraphSpacing", ((browserStyle.font.getHeight() * 3) + 4) / 5, midlet);
		browserStyle.leftMargin       = AppUtil.getIntPropertyOrTable("DCI-BrowserLeftMargin", propFile, 3, midlet);
		browserStyle.rightMargin      = AppUtil.getIntPropertyOrTable("DCI-BrowserRightMargin", propFile, 3, midlet);
		browserStyle.topMargin        = AppUtil.getIntPropertyOrTable("DCI-BrowserTopMargin", propFile, 2, midlet);
		browserStyle.bottomMargin     = AppUtil.getIntPropertyOrTable("DCI-BrowserBottomMargin", propFile, 2, midlet);

		browserStyle.listColumnWidth  = AppUtil.getIntPropertyOrTable("DCI-BrowserListColumnWidth", propFile, 10, midlet);
		browserStyle.horizontalRuleSpacing  = AppUtil.getIntPropertyOrTable("DCI-HorizontalRuleSpacing", propFile, 0, midlet);

		// The default indent is the width of "nn" in the browser text font.
		browserStyle.indentWidth = AppUtil.getIntProperty("DCI-BrowserIndentWidth", browserStyle.font.stringWidth("nn"), midlet);
		browserStyle.background = AppUtil.getHexIntProperty("DCI-BrowserBgColor",propFile, 0xffffff, midlet);
		// Falls back to whatever textColor the new BrowserStyle already holds.
		browserStyle.textColor = AppUtil.getHexIntProperty("DCI-BrowserTextColor",propFile, browserStyle.textColor, midlet);

		ignoreKeyCodes = AppUtil.getIntArrayProperty("DCI-IgnoreKeyCodes", propFile, ignoreKeyCodes, midlet);
		fullscreen     = AppUtil.getBooleanProperty("DCI-Fullscreen", propFile, fullscreen, midlet);
		// drawCommands falls back to the fullscreen value read on the line above, not to its own
		// field. Fullscreen setups therefore draw commands unless DCI-DrawCommands says otherwise.
		drawCommands   = AppUtil.getBooleanProperty("DCI-DrawCommands", propFile, fullscreen, midlet);
		paintCommandBar     = AppUtil.getBooleanProperty("DCI-PaintCommandBar", propFile, paintCommandBar, midlet);

		transparencyThreshold = AppUtil.getIntPropertyOrTable("DCI-TransparencyThreshold", propFile, transparencyThreshold, midlet);
		useMenuArrowImages= AppUtil.getBooleanProperty("DCI-UseMenuArrowImages", propFile, useMenuArrowImages, midlet);
		arrowSize = AppUtil.getIntPropertyOrTable("DCI-ArrowSize", propFile, arrowSize, midlet);

		arrowSpacer = AppUtil.getIntPropertyOrTable("DCI-ArrowSpacer", propFile, arrowSpacer, midlet);

		progressBoxSize= AppUtil.getIntPropertyOrTable("DCI-ProgressBoxSize", propFile, progressBoxSize, midlet);
		footerYMod     = AppUtil.getIntPropertyOrTable("DCI-FooterYMod", propFile, footerYMod, midlet);
		popupTitleHeightMod     = AppUtil.getIntPropertyOrTable("DCI-PopupTitleHeightMod", propFile, popupTitleHeightMod, midlet);
		altFooter = AppUtil.getBooleanProperty("DCI-AltFooter", propFile, altFooter, midlet);
		altScreenWidth  = AppUtil.getIntPropertyOrTable("DCI-AltScreenWidth", propFile, altScreenWidth, midlet);
		altScreenHeight = AppUtil.getIntPropertyOrTable("DCI-AltScreenHeight", propFile, altScreenHeight, midlet);
		// device-specific
		forceWidth =  AppUtil.getIntProperty("DCI-ForceWidth", forceWidth, midlet);
		forceHeight =  AppUtil.getIntProperty("DCI-ForceHeight", forceHeight, midlet);
		forceWidthAlt =  AppUtil.getIntProperty("DCI-ForceWidthAlt", forceWidthAlt, midlet);
		forceHeightAlt =  AppUtil.getIntProperty("DCI-ForceHeightAlt", forceHeightAlt, midlet);

		eternityKeyPad = AppUtil.getBooleanProperty("DCI-EternityKeyPad", propFile, eternityKeyPad, midlet);

		prependText = AppUtil.getStringPropertyOr("DCI-PrependText", propFile, prependText, midlet);

		// Like the forced sizes, these two are read only through the midlet, never from ui.prop.
		themeTitleSpacing = AppUtil.getIntProperty("DCI-ThemeTitleSpacing", themeTitleSpacing, midlet);
		softKeyTouchHeight = AppUtil.getIntProperty("DCI-SoftKeyTouchHeight", softKeyTouchHeight, midlet);

		delayFcstPanelCreation = AppUtil.getBooleanProperty("DCI-DelayFcstPanelCreation", propFile, delayFcstPanelCreation, midlet);
		locDeletePrompt= AppUtil.getBooleanProperty("DCI-LocDeletePrompt", propFile, locDeletePrompt, midlet);

		// Also read only through the midlet.
		bubbleColorBoxSize = AppUtil.getIntProperty("DCI-BubbleColorBoxSize", bubbleColorBoxSize, midlet);
		contextMenuY = AppUtil.getIntProperty("DCI-ContextMenuY", contextMenuY, midlet);

		altPointer = AppUtil.getBooleanProperty("DCI-AltPointer", propFile, altPointer, midlet);
	

		// remember the loaded fonts as the defaults
		defaultSmallFont            = smallFont;
		defaultMedFont              = medFont;
		defaultBoldFont             = boldFont;
		defaultBoldLargeFont        = boldLargeFont;
		defaultMapFont              = mapFont;
		defaultTitleFont            = titleFont;

		defaultMenuFont             = menuFont;
		defaultMenuTitleFont        = menuTitleFont;

		defaultButtonFont           = buttonFont;
		defaultBrowserTextFont      = browserTextFont;
		defaultBrowserHeadingFont   = browserHeadingFont;
		defaultBrowserSubheadingFont= browserSubheadingFont;
	}
    
	/**
	 * Declared after loadUiProperties. Static initializers run when the class is initialized,
	 * before the method can be called, so the lookup there sees false as its fallback.
	 */
	private static boolean smallWxMap = false;

	// transitions
	public static boolean transitions = true;

}
