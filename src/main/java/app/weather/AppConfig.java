/*
 * Holds the application's device and branding settings as public static fields, so every screen
 * reads one shared copy of them. Each field starts from the default written here.
 * loadAppProperties then overwrites most of them from MIDlet application properties, read through
 * getAppProperty from the descriptor or manifest. Three small helpers turn a property into an int,
 * a String or a boolean, falling back to a default. Several settings take another setting's value
 * as their default, so the order of loads inside loadAppProperties matters. Code that reads these
 * fields should run after loadAppProperties has been called.
 */
package app.weather;

import app.ui.UiHelper;

import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * Only static state and static methods are shown; nothing here creates an instance.
 */
public final class AppConfig {
	
	/**
	 * These stay null unless DCI-SuiteID, DCI-SuiteIDFull or DCI-SuiteIDDemo is present.
	 */
	public static String suiteId = null;
	public static String suiteIdFull = null;
	public static String suiteIdDemo = null;

	// This is MIDlet-Version from jad.
	public static String midletVersion = "5.0";
	/**
	 * Set only at the end of loadAppProperties, as midletVersion plus an optional prepaid suffix.
	 * It is null before that call.
	 */
	public static String versionString;
	public static String midletName = "Skyview Forecast";
	public static String fullVersionName = "Skyview Forecast";
	/**
	 * Its default is the loaded midletName rather than this empty string, because midletName is
	 * read one line earlier in loadAppProperties.
	 */
	public static String aboutTitle = "";
	public static String brandName = "Skyview";
	/**
	 * Stays null here and becomes DCI-MicroUrl when present, otherwise microBaseUrl. The same
	 * fallback applies to microSprintLbsUrl with microSprintLbsBaseUrl.
	 */
	public static String microUrl = null;
	public static String smicroBaseUrl = "http://smicro.skyview.example/m_idx?";
	public static String microBaseUrl =   "http://micro.skyview.example/m_idx?";
	public static String microSprintLbsUrl = null;
	public static String smicroSprintLbsUrl = "http://smicro.skyview.example/sprintlbs/m_idx?";
	public static String microSprintLbsBaseUrl =   "http://micro.skyview.example/sprintlbs/m_idx?";
	public static int bufSize = 65500;
	public static int brandBufSizeMod = 0;
	public static int fontWidthMod = 0;
	public static int maxPageLen = -1;
	/**
	 * Java initializes static fields in textual order, so bufSize is already 65500 here: 65500 <<
	 * 3 = 524000, and 524000 / 10 = 52400, which is 80 percent. loadAppProperties replaces this
	 * value, using the loaded bufSize as the default when DCI-SwDataLimit is absent or not an
	 * integer.
	 */
	public static int swDataLimit = (AppConfig.bufSize << 3) / 10;
	public static int bottomExclude = 0;
	public static boolean drawTopLine = false;
	public static boolean separateImages = false;
	public static int mapXtraTop = 1;
	public static int mapBottom = 3;
	public static int defaultZoom = 3;
	public static int pointerForgive = 0;
	/**
	 * networkTimeout2 and networkTimeout3 copy networkTimeout when only DCI-NetworkTimeout is
	 * given.
	 */
	public static int networkTimeout = 30000;
	public static int networkTimeout2 = 45000;
	public static int networkTimeout3 = 45000;
	/**
	 * clearKeyCode takes the loaded backKeyCode as its default, so setting only DCI-BackKeyCode
	 * moves both keys.
	 */
	public static int backKeyCode = -8;
	public static int clearKeyCode = -8;
	public static int fireKeyCode = 0;
	public static int locLimit = 20;
	private static int fishLimit = 20;
	/**
	 * These Font fields are copied from UiHelper when this class is initialized, so UiHelper's
	 * fonts must already exist at that point. loadAppProperties may replace them through fontFor.
	 */
	public static Font smallFont = UiHelper.plainSmallFont;
	public static Font medFont = UiHelper.plainMediumFont;
	private static Font boldFont = UiHelper.boldMediumFont;
	public static Font titleFont = UiHelper.boldMediumFont;
	public static Font menuFont = UiHelper.boldMediumFont;
	public static Font menuTitleFont = UiHelper.plainSmallFont;
	public static Font buttonFont = UiHelper.plainMediumFont;
	public static Font swatchLabelFont = UiHelper.boldSmallFont;
	public static int swatchLabelMod = 0;
	public static Font fcstWxWidgetFont = UiHelper.boldMediumFont;
	public static Font fcstPlainFont = UiHelper.plainMediumFont;
	public static Font wxMapFont = UiHelper.plainSmallFont;
	public static int radarFrames = 5;
	public static int satFrames = 4;
	public static int stripFrames = 3;
	public static int imageSizeReduction = 0;
	public static int menuLineMod = 0;
	public static int fcstLineMod = 0;
	public static int fcstWxWidgetCenterMod = 0;
	public static int fcstWxExtraSp = 0;
	public static int fcstItemsPerPage = 4;
	public static int fcstItemsPerPageW = 8;
	public static int almItemsPerPage = 4;
	public static int almItemsPerPageW = 8;
	public static int fontHeightMod = 0;
	public static int extraWxPanelH = 0;
	public static int fontVertMod = 0;
	public static int otextFieldVertMod = 0;
	public static int fcstValVertMod = 0;
	public static int fcstWxWidgetSpacer = 0;
	public static int fcstHorizMargMod = 0;
	public static int fcstMidlineMod = 0;
	public static int arrowSpaceMod = 0;
	public static int fcstMoonMod = 0;
	public static int titleVertMod = 0;
	public static int sizedTextMod = 0;
	public static int menuVertMod = 0;
	public static int panelTextVertMod = 0;
	public static boolean noStartYBuff = false;
	public static boolean wxmapScrollsDisabled = false;
	public static int notifyMeWidthMod = 0;
	public static int wxMapDelay = 2000;
	public static int wxScrollIncs = 4;
	public static int canvasHeight = 0;
	public static int swatchBoxMod = 0;
	/**
	 * Both keep -1 when TRIAL_PERIOD_HOURS or TRIAL_PERIOD_DAYS is missing or not an integer. This
	 * is because loadAppProperties passes a literal -1 as the default, not the current value.
	 */
	public static int trialPeriodHours = -1;
	public static int trialPeriodDays = -1;
	/**
	 * null when VENDING_MACHINE_BUY is absent.
	 */
	public static String vendingMachineBuy = null;

	/**
	 * Boolean flags loaded through boolProperty are true whenever their property exists, whatever
	 * its text is, and false when it is absent. A later load therefore resets them to false.
	 */
	public static boolean keepConnOpen = false;
	public static boolean doPost = false;
	public static boolean bufferIO = false;
	public static boolean noImageMimeType = false;
	public static boolean noWaitAnim = false;
	public static boolean hasSprintLbs = false;
	public static boolean useSmallMenuIcons = false;

	// Notify Me overrides
	public static boolean forceNotifyMeOn = false;
	public static boolean forceNotifyMeOff = false;
	public static boolean notifyMeSkipReg = false;
	public static boolean notifyMeSimpleReg = false;

	public static boolean hasScanLineFix = false;
	public static boolean demoMode = false;
	public static boolean forceDemoExit = false;
	public static boolean smallBrand = false;
	public static boolean noSwAnim = false;
	public static boolean refreshAlways = false;
	public static boolean progressBarRefreshAlways = false;
	public static boolean noExit = false;
	public static boolean noSwKey = false;
	public static boolean fcstNoMast = false;		//flag indicating to not display the forecast masthead
	public static boolean fcstNoMastLs = false;	//flag indicating to not display the forecast masthead every-location swatch page
	public static boolean noFooter = false;			//flag indicating to not display the bottom button panel
	public static boolean noImageFooter = false;	//flag indicating to not display the bottom button panel on image screens
	public static boolean noFcstFooter = false;		//flag indicating to not display the bottom button panel on weather forecast screens
	public static boolean switchNoFooter = false;		//flag indicating to not display the bottom button panel on swatch screens
	public static int switchFcstMod = 0;
	public static boolean preImageGc = false;	//flag indicating to call pre image draw gc.
	public static boolean noGc = false;	//flag indicating to not call gc ever.
	public static boolean ignoreDeviceKeyRepeat = false;	//flag indicating to ignore device key repeat
	public static boolean noSwKeyRepeat = false;			//flag indicating to not process swatch key repeat
	public static boolean noHighlightTimer = false;
	public static int menuHeightMod = 0;
	public static int checkBoxVertMod = 0;

	public static boolean textIntro = false;

	public static boolean keySwitch = false;		//flag indicating to use key codes to trigger tab switches
	public static int liveWellSize = 5;
	public static boolean noLws = false;
	public static boolean soLinc = false;
	public static boolean cellmania = false;

	/**
	 * Set when either DCI-EncCode or DCI-IncCode is present. ActivationRequest.buildQuery checks
	 * it to choose the encoded "&ic=" query over the plain "&code=" one.
	 */
	public static boolean encCode = false;
	public static boolean noSplashAnim = false;

	/**
	 * Always assigned the same value as hasSprintLbs by the chained assignment in
	 * loadAppProperties.
	 */
	public static boolean hasSprintLbsCopy = false;
	public static boolean fakeSprintLbs = false;
	public static boolean mapMenuKey = false;
	public static boolean mapOKKey = false;
	public static boolean blankSoftKey = false;
	public static boolean connShowNotify = false;
	public static boolean wxPanelTitles = false;
	public static boolean addExit = false;
	public static boolean contextMenuBack = false;
	public static boolean extraBack = false;
	public static boolean smallWxMap = false;
	public static boolean verySmallWxMap = false;
	/**
	 * Holds 2 when DCI-ContextMenuLeft is present and 1 otherwise.
	 */
	public static int contextMenuLeft = 1;
	public static int menuIconFix = 0;
	public static boolean pngReadBug = false;
	/**
	 * Not read from any property in loadAppProperties, so it keeps this initial value unless other
	 * code changes it.
	 */
	public static boolean locationEnabled = true;
	public static int fcstRowSpacer = 4;
	public static int fcstTempVertMod = 0;
	public static int insetTop = 0, insetBottom = 0, insetLeft = 0, insetRight = 0;
	public static boolean convertColors = false;
	public static boolean noTitles = false;
	public static boolean overrideAvailable = false;
	public static boolean exitOnSecurityException = false;

	/**
	 * Fixed key codes; loadAppProperties does not change this array.
	 */
	public static int [] menuKeyCodes = {
		12,
		4,
		5,
		13,
		14
		};

	private static String accessId;
	private static String activationCode;
	public static String subNo;
	/**
	 * Replaced by DCI-Areg when present, otherwise it stays "24".
	 */
	public static String areg = "24";
	public static String extraArgs;
	public static int mcpl = 28;
	public static String carrierDeviceId;

	public static int menuIndent = 15;
	public static int waitHorizMarg = 10;
	public static int numVisiblePanels = 0;
	public static int numVisiblePanelsW = 0;
	public static String key;

	private static int fishLogWidgetSpacer = 1;
	private static String photoEncoding = null;
	private static String photoMimeType = "image/png";

	public static boolean noIUrl = false;
	public static boolean handleSizeChanged = false;

	public static int scrollBarSize = 4;

	// Popup size in percent
	public static int popupWidthPercent = 90;
	public static int popupHeightPercent = 90;

	public static int platformRequestSleep = 0;
	public static int responseRepaintSleep = 0;
	public static int connectingTimer = 60;

	public static boolean cmdPlaceholder = false;
	public static String prepaidExpireMsg = "";
	/**
	 * When true, loadAppProperties appends " ppd" to versionString.
	 */
	private static boolean prepaid = false;
	public static boolean prepaidExitSoftkey = false;
	public static boolean javaVerifiedMenu = false;
	public static boolean locDeletePrompt = false;
	/**
	 * Both spellings are read. The public isConvertable ends up true if either DCI-IsConvertible
	 * or DCI-IsConvertable is present.
	 */
	private static boolean isConvertible = false;
	public static boolean isConvertable = false;
	public static boolean noCancelConnecting = false;

	public static boolean halfImageSize = false;
	public static boolean wxMapIconPixelDouble = false;
	public static boolean modeSwitchOnExit = false;

	public static int forceHeight = 0;
	public static int forceWidth = 0;
	public static int forceHeightAlt = 0;
	public static int forceWidthAlt = 0;

	private static int gpsTimeout = 60000;
	private static int ddPadding = 0;
	
	public static String lcduiTextFieldTitle = "Enter Text:";


	/**
	 * Fills the static fields from the MIDlet's application properties in one pass. Int and String
	 * settings use their current value, or a related setting, as the fallback, so calling this
	 * again keeps earlier results for absent properties. Boolean flags instead drop back to false.
	 * Some defaults point at fields loaded earlier in this method, such as bufSize,
	 * fcstItemsPerPage, backKeyCode and the base fonts. Moving a line above the field it depends
	 * on changes the result.
	 */
	public static void loadAppProperties(MIDlet midlet) {

		mapXtraTop = intProperty("DCI-MapXtraTop", mapXtraTop, midlet);
		midletVersion = stringProperty("MIDlet-Version", midletVersion, midlet);
		midletName = stringProperty("MIDlet-Name", midletName, midlet);
		aboutTitle = stringProperty("DCI-AboutTitle", midletName, midlet);
		fullVersionName = stringProperty("DCI-FullVersionName", fullVersionName, midlet);
		brandName = stringProperty("DCI-BrandName", AppConfig.brandName, midlet);
		bufSize = intProperty("DCI-BufSize", AppConfig.bufSize, midlet);
		brandBufSizeMod = intProperty("DCI-BrandBufSizeMod", brandBufSizeMod, midlet);
		fontWidthMod = intProperty("DCI-FontWidthMod", fontWidthMod, midlet);
		// The fallback is the bufSize just loaded, not the 80 percent value from the field
		// initializer. With no DCI-BufSize and no DCI-SwDataLimit, this gives 65500 rather than
		// 52400.
		swDataLimit = intProperty("DCI-SwDataLimit", AppConfig.bufSize, midlet);
		bottomExclude = intProperty("DCI-BottomExclude", bottomExclude, midlet);
		drawTopLine = boolProperty("DCI-DrawTopLine", midlet);
		noCancelConnecting = boolProperty("DCI-NoCancelConnecting", midlet);
		radarFrames = intProperty("DCI-RadarFrames", radarFrames, midlet);
		swatchLabelMod = intProperty("DCI-SwatchLabelMod", swatchLabelMod, midlet);
		satFrames = intProperty("DCI-SatFrames", satFrames, midlet);
		stripFrames = intProperty("DCI-StripFrames", stripFrames, midlet);
		keepConnOpen = boolProperty("DCI-KeepConnOpen", midlet);
		boolProperty("DCI-FullFishLog", midlet);
		boolProperty("DCI-NoFooterFishLog", midlet);
		noIUrl = boolProperty("DCI-NoIUrl", midlet);
		boolProperty("DCI-NoLbsFishLog", midlet);
		useSmallMenuIcons = boolProperty("DCI-UseSmallMenuIcons", midlet);
		doPost = boolProperty("DCI-DoPost", midlet);

		// hasSprintLbsCopy and hasSprintLbs take one shared result from a single property lookup.
		hasSprintLbsCopy = hasSprintLbs = boolProperty("DCI-HasSprintLbs", midlet);
		noLws = boolProperty("DCI-Nolws", midlet);
		soLinc = boolProperty("DCI-SoLinc", midlet);
		separateImages = boolProperty("DCI-SeparateImages", midlet);
		cellmania = boolProperty("DCI-Cellmania", midlet);
		noWaitAnim = boolProperty("DCI-NoWaitAnim", midlet);
		noSplashAnim = boolProperty("DCI-NoSplashAnim", midlet);
		boolean incCode = boolProperty("DCI-IncCode", midlet);
		encCode = boolProperty("DCI-EncCode", midlet);
		boolProperty("DCI-ContainerMapPopup", midlet);
		// DCI-IncCode alone is enough to turn encCode on. The check comes after encCode is
		// assigned so that an absent DCI-EncCode cannot clear it again.
		if (incCode) {
			encCode = true;
		}
		noImageMimeType = boolProperty("DCI-NoImageMimeType", midlet);
		AppConfig.microUrl = stringProperty("DCI-MicroUrl", AppConfig.microUrl, midlet);
		AppConfig.microSprintLbsUrl = stringProperty("DCI-MicroUrlSprintLbs", AppConfig.microSprintLbsUrl, midlet);
		// A descriptor that omits the URL properties falls back to the base URLs. This keeps
		// microUrl and microSprintLbsUrl non-null after this method.
		if (AppConfig.microUrl == null)
			AppConfig.microUrl = AppConfig.microBaseUrl;
		if (AppConfig.microSprintLbsUrl == null)
			AppConfig.microSprintLbsUrl = AppConfig.microSprintLbsBaseUrl;
		refreshAlways = boolProperty("DCI-RefreshAlways", midlet);
		progressBarRefreshAlways = boolProperty("DCI-ProgressBarRefreshAlways", midlet);
		ignoreDeviceKeyRepeat = boolProperty("DCI-IgnoreDeviceKeyRepeat", midlet);
		noSwKeyRepeat = boolProperty("DCI-NoSwKeyRepeat", midlet);
		noHighlightTimer = boolProperty("DCI-NoHighlightTimer", midlet);
		wxPanelTitles = boolProperty("DCI-WxPanelTitles", midlet);
		addExit = boolProperty("DCI-AddExit", midlet);
		fakeSprintLbs = boolProperty("DCI-FakeSprintLbs", midlet);
		imageSizeReduction = intProperty("DCI-ImageSizeReduction", imageSizeReduction, midlet);
		menuLineMod = intProperty("DCI-MenuLineMod", menuLineMod, midlet);
		fontHeightMod = intProperty("DCI-FontHeightMod", fontHeightMod, midlet);
		extraWxPanelH = intProperty("DCI-ExtraWxPanelH", extraWxPanelH, midlet);
		fontVertMod = intProperty("DCI-FontVertMod", fontVertMod, midlet);
		otextFieldVertMod = intProperty("DCI-OTextFieldVertMod", otextFieldVertMod, midlet);
		fcstValVertMod = intProperty("DCI-FcstValVertMod", fcstValVertMod, midlet);
		ddPadding = intProperty("DCI-DdPadding", ddPadding, midlet);
		fcstLineMod = intProperty("DCI-FcstLineMod", fcstLineMod, midlet);
		fcstWxWidgetCenterMod = intProperty("DCI-FcstWxWidgetCenterMod", fcstWxWidgetCenterMod, midlet);
		fcstWxExtraSp = intProperty("DCI-FcstWxExtraSp", fcstWxExtraSp, midlet);
		fcstItemsPerPage = intProperty("DCI-FcstItemsPerPage", fcstItemsPerPage, midlet);
		fcstItemsPerPageW = intProperty("DCI-FcstItemsPerPageW", fcstItemsPerPageW, midlet);
		// The album counts default to the forecast counts just loaded. With DCI-FcstItemsPerPage
		// set to 6 and no DCI-AlmItemsPerPage, almItemsPerPage becomes 6.
		almItemsPerPage = intProperty("DCI-AlmItemsPerPage", fcstItemsPerPage, midlet);
		almItemsPerPageW = intProperty("DCI-AlmItemsPerPageW", fcstItemsPerPageW, midlet);
		titleVertMod = intProperty("DCI-TitleVertMod", titleVertMod, midlet);
		sizedTextMod = intProperty("DCI-SizedTextMod", sizedTextMod, midlet);		// Mod for sized text.
		menuVertMod = intProperty("DCI-MenuVertMod", menuVertMod, midlet);
		panelTextVertMod = intProperty("DCI-PanelTextVertMod", panelTextVertMod, midlet);

		noStartYBuff = boolProperty("DCI-NoStartYBuff", midlet);
		wxmapScrollsDisabled = boolProperty("DCI-WxmapScrollsDisabled", midlet);
		notifyMeWidthMod = intProperty("DCI-NotifyMeWidthMod", notifyMeWidthMod, midlet);

		fcstWxWidgetSpacer = intProperty("DCI-FcstWxWidgetSpacer", fcstWxWidgetSpacer, midlet);
		fcstHorizMargMod = intProperty("DCI-FcstHorizMargMod", fcstHorizMargMod, midlet);
		fcstMidlineMod = intProperty("DCI-FcstMidlineMod", fcstMidlineMod, midlet);
		arrowSpaceMod = intProperty("DCI-ArrowSpaceMod", arrowSpaceMod, midlet);
		fcstMoonMod = intProperty("DCI-FcstMoonMod", fcstMoonMod, midlet);
		checkBoxVertMod = intProperty("DCI-CheckBoxVertMod", checkBoxVertMod, midlet);

		AppConfig.liveWellSize = intProperty("DCI-LiveWellSize", AppConfig.liveWellSize, midlet);
		pointerForgive = intProperty("DCI-PointerForgive", pointerForgive, midlet);
		networkTimeout = intProperty("DCI-NetworkTimeout", AppConfig.networkTimeout, midlet);
		networkTimeout2 = intProperty("DCI-NetworkTimeout2", AppConfig.networkTimeout2, midlet);
		networkTimeout3 = intProperty("DCI-NetworkTimeout3", AppConfig.networkTimeout3, midlet);
		menuIconFix = intProperty("DCI-MenuIconFix", menuIconFix, midlet);
		// Presence is tested with the raw property, not the parsed value. If DCI-NetworkTimeout is
		// 20000 and the other two are absent, all three become 20000. Without it they stay 30000,
		// 45000 and 45000. An unparsable DCI-NetworkTimeout still triggers the copy, which then
		// copies 30000.
		if (midlet.getAppProperty("DCI-NetworkTimeout") != null) {
			if (midlet.getAppProperty("DCI-NetworkTimeout2") == null) {
				networkTimeout2 = networkTimeout;
			}
			if (midlet.getAppProperty("DCI-NetworkTimeout3") == null) {
				networkTimeout3 = networkTimeout;
			}
		}
		mapBottom = intProperty("DCI-MapBottom", AppConfig.mapBottom, midlet);
		canvasHeight = intProperty("DCI-CanvasHeight", canvasHeight, midlet);
	    swatchBoxMod = intProperty("DCI-SwatchBoxMod", swatchBoxMod, midlet);
		gpsTimeout = intProperty("DCI-GpsTimeout", gpsTimeout, midlet);
		mcpl = intProperty("DCI-Mcpl", AppConfig.mcpl, midlet);
		menuIndent = intProperty("DCI-MenuIndent", AppConfig.menuIndent, midlet);
		wxScrollIncs = intProperty("DCI-WxScrollIncs", AppConfig.wxScrollIncs, midlet);
		AppConfig.locLimit = intProperty("DCI-LocLimit", AppConfig.locLimit, midlet);
		AppConfig.fishLimit = intProperty("DCI-FishLimit", AppConfig.fishLimit, midlet);
		menuHeightMod = intProperty("DCI-MenuHeightMod", menuHeightMod, midlet);
		AppConfig.backKeyCode = intProperty("DCI-BackKeyCode", AppConfig.backKeyCode, midlet);
		// Uses the already loaded backKeyCode as the fallback. With DCI-BackKeyCode set to -11 and
		// no DCI-ClearKeyCode, clearKeyCode is -11.
		AppConfig.clearKeyCode = intProperty("DCI-ClearKeyCode", AppConfig.backKeyCode, midlet);
		AppConfig.fireKeyCode = intProperty("DCI-FireKeyCode", AppConfig.fireKeyCode, midlet);
		waitHorizMarg = intProperty("DCI-WaitHorizMarg", AppConfig.waitHorizMarg, midlet);
		maxPageLen = intProperty("DCI-MaxPageLen", maxPageLen, midlet);
		numVisiblePanels = intProperty("DCI-NumVisiblePanels", numVisiblePanels, midlet);
		numVisiblePanelsW = intProperty("DCI-NumVisiblePanelsW", numVisiblePanelsW, midlet);
		// The fallback is -1 regardless of the fields' current values.
		AppConfig.trialPeriodHours = intProperty("TRIAL_PERIOD_HOURS", -1, midlet);
		AppConfig.trialPeriodDays =  intProperty("TRIAL_PERIOD_DAYS", -1, midlet);
		AppConfig.vendingMachineBuy = stringProperty("VENDING_MACHINE_BUY", null, midlet);
		mapOKKey = boolProperty("DCI-MapOKKey", midlet);
		mapMenuKey = boolProperty("DCI-MapMenuKey", midlet);
		blankSoftKey = boolProperty("DCI-BlankSoftKey", midlet);
		connShowNotify = boolProperty("DCI-ConnShowNotify", midlet);
		contextMenuBack = boolProperty("DCI-ContextMenuBack", midlet);
		AppConfig.exitOnSecurityException = boolProperty("DCI-ExitOnSecurityException", midlet);
		AppConfig.extraBack = boolProperty("DCI-ExtraBack", midlet);
		// Maps the presence of the flag to 2 and its absence to 1.
		contextMenuLeft = boolProperty("DCI-ContextMenuLeft", midlet) ? 2 : 1;
		AppConfig.pngReadBug = boolProperty("DCI-PngReadBug", midlet);
		AppConfig.noTitles = boolProperty("DCI-NoTitles", midlet);
		AppConfig.overrideAvailable = boolProperty("DCI-OverrideAvailable", midlet);
		smallWxMap = boolProperty("DCI-SmallWxMap", midlet);
		verySmallWxMap = boolProperty("DCI-VerySmallWxMap", midlet);
		boolProperty("DCI-SmallFishCalc", midlet);
		wxMapDelay = intProperty("DCI-WxMapDelay", wxMapDelay, midlet);
		fishLogWidgetSpacer = intProperty("DCI-FishLogWidgetSpacer", fishLogWidgetSpacer, midlet);

		// Each font keeps its current value when its property is absent. boldFont, medFont and
		// smallFont are resolved before the three forecast and map fonts that fall back to them.
		titleFont = fontFor(stringProperty("DCI-TitleFont", null, midlet), titleFont);
		smallFont = fontFor(stringProperty("DCI-SmallFont", null, midlet), smallFont);
		boldFont = fontFor(stringProperty("DCI-BoldFont", null, midlet), boldFont);
		medFont = fontFor(stringProperty("DCI-MedFont", null, midlet), medFont);
		menuFont = fontFor(stringProperty("DCI-MenuFont", null, midlet), menuFont);
		// Falls back to the loaded menuFont, not to menuTitleFont's own plain small default.
		// Without DCI-MenuTitleFont, the menu title uses the same font as the menu.
		menuTitleFont = fontFor(stringProperty("DCI-MenuTitleFont", null, midlet), menuFont);
		buttonFont = fontFor(stringProperty("DCI-ButtonFont", null, midlet), buttonFont);
		swatchLabelFont = fontFor(stringProperty("DCI-SwatchLabelFont", null, midlet), swatchLabelFont);
		// Without DCI-FcstWxWidgetFont, this takes boldFont as loaded two lines earlier in the
		// font block.
		fcstWxWidgetFont = fontFor(stringProperty("DCI-FcstWxWidgetFont", null, midlet), boldFont);
		fcstPlainFont = fontFor(stringProperty("DCI-FcstPlainFont", null, midlet), medFont);
		wxMapFont = fontFor(stringProperty("DCI-WxMapFont", null, midlet), smallFont);

		key = stringProperty("DCI-Key", key, midlet);

		accessId = stringProperty("DCI-Access-Id", accessId, midlet);
		activationCode = stringProperty("DCI-Activation-Code", activationCode, midlet);
		subNo = stringProperty("DCI-SubNo", subNo, midlet);
		extraArgs = stringProperty("DCI-ExtraArgs", extraArgs, midlet);
		carrierDeviceId = stringProperty("CarrierDeviceId", carrierDeviceId, midlet);

		forceNotifyMeOn = boolProperty("DCI-ForceNotifyMeOn", midlet);
		forceNotifyMeOff = boolProperty("DCI-ForceNotifyMeOff", midlet);
	    notifyMeSkipReg = boolProperty("DCI-NotifyMeSkipReg", midlet);
	    notifyMeSimpleReg = boolProperty("DCI-NotifyMeSimpleReg", midlet);

	    hasScanLineFix = boolProperty("DCI-HasScanLineFix", midlet);
	    demoMode = boolProperty("DCI-DemoMode", midlet);
	    forceDemoExit = boolProperty("DCI-ForceDemoExit", midlet);
	    smallBrand = boolProperty("DCI-SmallBrand", midlet);
	    noSwAnim = boolProperty("DCI-NoSWAnim", midlet);
	    bufferIO = boolProperty("DCI-BufferIO", midlet);
	    noExit = boolProperty("DCI-NoExit", midlet);
	    noSwKey = boolProperty("DCI-NoSwKey", midlet);
	    fcstNoMast = boolProperty("DCI-FcstNoMast", midlet);
	    noFooter = boolProperty("DCI-NoFooter", midlet);
	    noImageFooter = boolProperty("DCI-NoImageFooter", midlet);
	    noFcstFooter = boolProperty("DCI-NoFcstFooter", midlet);
	    switchNoFooter = boolProperty("DCI-SwitchNoFooter", midlet);
	    fcstNoMastLs = boolProperty("DCI-FcstNoMastLs", midlet);
	    switchFcstMod = intProperty("DCI-SwitchFcstMod",  switchFcstMod, midlet);
	    fcstRowSpacer = intProperty("DCI-FcstRowSpacer", fcstRowSpacer, midlet);
	    textIntro = boolProperty("DCI-TextIntro", midlet);
	    lcduiTextFieldTitle = stringProperty("DCI-LcduiTextFieldTitle", lcduiTextFieldTitle, midlet);
	    keySwitch = boolProperty("DCI-KeySwitch", midlet);
	    preImageGc = boolProperty("DCI-PreImageGc", midlet);
	    noGc = boolProperty("DCI-NoGc", midlet);
	    convertColors = boolProperty("DCI-ConvertColors", midlet);

		boolProperty("DCI-IgnoreRSException", midlet);
		boolProperty("DCI-DisplayPhotoId", midlet);
		handleSizeChanged = boolProperty("DCI-HandleSizeChanged", midlet);
		scrollBarSize = intProperty("DCI-ScrollBarSize", scrollBarSize, midlet);
		platformRequestSleep = intProperty("DCI-PlatformRequestSleep", platformRequestSleep, midlet);
		responseRepaintSleep = intProperty("DCI-ResponseRepaintSleep", responseRepaintSleep, midlet);
		popupWidthPercent = intProperty("DCI-PopupWidthPercent", popupWidthPercent, midlet);
		popupHeightPercent = intProperty("DCI-PopupHeightPercent", popupHeightPercent, midlet);

		photoMimeType = stringProperty("DCI-PhotoMimeType", photoMimeType, midlet);
		photoEncoding =stringProperty("DCI-PhotoEncoding", photoEncoding, midlet);

		cmdPlaceholder = boolProperty("DCI-CmdPlaceholder", midlet);
		connectingTimer = intProperty("DCI-ConnectingTimer", connectingTimer, midlet);

		prepaidExpireMsg = stringProperty("DCI-PrepaidExpireMsg", prepaidExpireMsg, midlet);
		boolProperty("DCI-PrepaidTest", midlet);
		prepaid = boolProperty("DCI-Prepaid", midlet);
		prepaidExitSoftkey = boolProperty("DCI-PrepaidExitSoftkey", midlet);
		javaVerifiedMenu = boolProperty("DCI-JavaVerifiedMenu", midlet);
		locDeletePrompt = boolProperty("DCI-LocDeletePrompt", midlet);
		isConvertible = boolProperty("DCI-IsConvertible", midlet);
		isConvertable = boolProperty("DCI-IsConvertable", midlet);
		boolProperty("DCI-RestrictGpsPowerUsage", midlet);
		modeSwitchOnExit = boolProperty("DCI-ModeSwitchOnExit", midlet);

		areg = stringProperty("DCI-Areg", areg, midlet);

		forceWidth = intProperty("DCI-ForceWidth", forceWidth, midlet);
		forceHeight = intProperty("DCI-ForceHeight", forceHeight, midlet);
		forceWidthAlt = intProperty("DCI-ForceWidthAlt", forceWidthAlt, midlet);
		forceHeightAlt = intProperty("DCI-ForceHeightAlt", forceHeightAlt, midlet);

		halfImageSize = boolProperty("DCI-HalfImageSize", midlet);
		wxMapIconPixelDouble = boolProperty("DCI-WxMapIconPixelDouble", midlet);

		AppConfig.suiteId = stringProperty("DCI-SuiteID", AppConfig.suiteId, midlet);
		AppConfig.suiteIdFull = stringProperty("DCI-SuiteIDFull", AppConfig.suiteIdFull, midlet);
		AppConfig.suiteIdDemo = stringProperty("DCI-SuiteIDDemo", AppConfig.suiteIdDemo, midlet);

		// Rebuilt from midletVersion on every call, so repeated loads never stack the " ppd"
		// suffix. For example, version 5.0 with DCI-Prepaid present gives "5.0 ppd".
		versionString = midletVersion;	// Static variable
		if (prepaid) {
			versionString += " ppd";
		}
		// Merges the two spellings into isConvertable, the one public field.
		if (isConvertible || AppConfig.isConvertable) {
			AppConfig.isConvertable = true;
		}
	}



	/**
	 * Chooses one of UiHelper's fonts by case-sensitive substring search in the property text,
	 * returning defaultFont only when the text is null. Size words are tested in the order SMALL,
	 * MEDIUM, LARGE, and BOLD then picks the bold variant. "BOLD_SMALL" gives boldSmallFont.
	 * "MEDIUM SMALL" gives the small font because SMALL is tested first. Lower-case "small"
	 * matches nothing and falls to plainMediumFont.
	 */
	private static Font fontFor(String fontName, Font defaultFont) {
		//now we pick a font
		if (fontName == null) return defaultFont;

		Font newFont;
		if (fontName.indexOf("SMALL") != -1) {
			if (fontName.indexOf("BOLD")!= -1) {
				newFont = UiHelper.boldSmallFont;
			} else {
				newFont = UiHelper.plainSmallFont;
			}
		} else if (fontName.indexOf("MEDIUM") != -1) {
			if (fontName.indexOf("BOLD")!= -1) {
				newFont = UiHelper.boldMediumFont;
			} else {
				newFont = UiHelper.plainMediumFont;
			}
		} else if (fontName.indexOf("LARGE") != -1) {
			if (fontName.indexOf("BOLD")!= -1) {
				newFont = UiHelper.boldLargeFont;
			} else {
				newFont = UiHelper.plainLargeFont;
			}
		} else {
			// Any non-null text without a size word gives plain medium rather than the caller's
			// default, even if it contains BOLD.
			newFont = UiHelper.plainMediumFont;
		}

		return newFont;
	}

	/**
	 * Returns the parsed property, or defaultValue when the property is absent or Integer.parseInt
	 * rejects it. For example, "12" gives 12, while "12px" or a missing property gives
	 * defaultValue.
	 */
	private static int intProperty(String name, int defaultValue, MIDlet midlet) {
		String value = midlet.getAppProperty(name);
		int retValue = defaultValue;
		if (value != null) {
			try {
				retValue = Integer.parseInt(value);
			}
			catch (NumberFormatException nfe) {

			}
		}

		return retValue;
	}

	/**
	 * Returns the property text unchanged whenever getAppProperty gives a non-null value,
	 * otherwise defaultValue.
	 */
	private static String stringProperty(String name, String defaultValue, MIDlet midlet) {
		String temp;
		if ((temp = midlet.getAppProperty(name)) != null) {
			return temp;
		}
		return defaultValue;
	}

	/**
	 * Tests only that the property exists: "true", "false" and "0" all give true, and only absence
	 * gives false.
	 */
	private static boolean boolProperty(String name, MIDlet midlet) {
		boolean value = false;
		String temp;
		if ((temp = midlet.getAppProperty(name)) != null) {
			return true;
		}

		return value;
	}
}
