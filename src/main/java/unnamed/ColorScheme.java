package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Colours, images and fonts of a theme. UiSettings builds the one the canvas holds from the
 * properties, RecordingData writes a server reply's theme over it, and every widget reads it.
 * Colours are 0xRRGGBB; the two overrides hold -1 while the theme sets none.
 */
public final class ColorScheme {
    // set from the properties (UiSettings)
    public int backgroundPopup;
    public int foregroundPopup;
    public int backgroundPopupTitle;
    public int foregroundPopupTitle;
    public int highlightPopup;
    public int backgroundFooter;
    public int selectorBoxColor;
    public int selectorBoxHighlight;

    // read from a theme record (RecordingData; its background and text colour go to background,
    // foreground and textColor below, its images to logo, titleIcon, left/right/footerIcon and
    // animationStrip)
    public Image leftEdge;
    public Image rightEdge;
    public Image cornerTL;
    public Image cornerTR;
    public Image cornerBL;
    public int borderColor;
    public int focusColor;
    public int dimColor;
    public int selectedColor;
    public int pressedColor;
    public int textColor;
    public int labelColor;
    public int highlightColor;
    public int shadowColor;
    public int hintColor;
    public int backgroundCopy;
    public int textCopy;
    public int dimCopy;
    public int labelCopy;

    // brand colours copied in by GalveMexMidlet (with textColor, borderColor, highlightColor and
    // shadowColor above)
    public int backColor;
    public int flags;
    public int lineColor;

    // read by the canvas and the widgets
    public int background;
    public int foreground;
    public int backgroundOverride = -1;
    public int foregroundOverride = -1;
    public int commandText;
    public int disabledColor;
    public int fillColor;
    public int inkColor;
    public int selectedBackground;
    public int selectedForeground;
    public int listForeground;
    public int listTextColor;
    public int popupForeground;
    public int popupTextColor;
    public int markerColor;
    public int markerOutlineColor;
    public int titleText;
    public int titleFont;
    public TextFont listBounds;
    public TextFont menuBounds;
    public TextFont listLayout;
    public TextFont listStyle;
    public TextFont popupStyle;
    public Image logo;
    public Image titleIcon;
    public Image leftIcon;
    public Image rightIcon;
    public Image footerIcon;
    public Image listImage;
    public Image menuImage;
    public Image image;
    public Image backgroundImage;
    public Image barFillImage;
    public Image barLeftImage;
    public Image barRightImage;
    public ImageSet animationStrip;
}
