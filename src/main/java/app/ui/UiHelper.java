/*
 * Shared static helpers for a MIDP user interface. They draw rounded frames and small icons, build
 * scrolling text and list popups and boxes from the ui widgets, shorten text to a pixel width,
 * parse colours and numbers, and estimate colour and point distances. Widget builders read sizes
 * and fonts from AppConfig and the theme from SettingsStore, then wrap content in a ScrollBar and
 * give it focus. The static initializer creates the Command and Font constants once, when the
 * class loads.
 */
package app.ui;

import app.weather.AppConfig;
import app.weather.BarImages;
import app.weather.SettingsStore;
import ui.ChoiceList;
import ui.Checkbox;
import ui.LabelWidget;
import ui.ListListener;
import ui.Screen;
import ui.ScrollBar;
import ui.TextItem;
import ui.TextLabel;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class UiHelper {
    /**
     * The active screen and display, shared by all callers and replaced together only through
     * setScreen.
     */
    public static Screen currentScreen;
    public static Display currentDisplay;
    public static final int[] menuOrder = {0, 1, 2, 15, 3, 4};
    public static final int[] iconOrder = {5, 16, 6, 7};
    public static final int[] tabOrder = {5, 0, 1, 2, 3, 6, 8, 4};
    public static final int[] gridOrder = {0, 1, 2, 3, 4, 5};
    public static final Command exitCommand;
    public static final Command backCommand;
    public static final Command closeCommand;
    public static final Command helpCommand;
    public static final Command emptyCommand;
    public static final Command buyCommand;
    public static final Command yesCommand;
    public static final Command unusedCommand;
    public static final int[] emptyIndexes;
    public static final Font plainSmallFont;
    public static final Font plainMediumFont;
    public static final Font plainLargeFont;
    public static final Font boldSmallFont;
    public static final Font boldMediumFont;
    public static final Font boldLargeFont;
    public static final String defaultTitle;
    public static final String defaultLabel;
    /**
     * Captured once, when the class is first loaded.
     */
    private static long startTime = System.currentTimeMillis();
    private static boolean loaded = false;
    public static boolean verbose = false;

    public static void setScreen(Display dsp, Screen scr) {
        currentDisplay = dsp;
        currentScreen = scr;
    }

    /**
     * Outlines a w-by-h box whose straight edges stop four pixels short of each corner; the small
     * rects fill the diagonal steps that round the corners. With shadow, a line in colour 0 is
     * drawn one pixel beyond the right and bottom edges.
     */
    public static void drawRoundedFrame(Graphics g, int x, int y, int w, int h, int p_color, boolean shadow) {
        g.setColor(p_color);
        // The top and left edges end at w - 5 and h - 5, while the bottom and right end at w - 4
        // and h - 4; the corner rects close the gaps.
        g.drawLine(x + 4, y, (x + w) - 5, y);
        g.drawLine(x + 4, (y + h) - 1, (x + w) - 4, (y + h) - 1);
        g.drawLine(x, y + 4, x, (y + h) - 5);
        g.drawLine((x + w) - 1, y + 4, (x + w) - 1, (y + h) - 4);
        g.fillRect(x + 1, y + 2, 1, 2);
        g.fillRect(x + 2, y + 1, 2, 1);
        g.fillRect((x + w) - 2, y + 2, 1, 2);
        g.fillRect((x + w) - 4, y + 1, 2, 1);
        g.fillRect((x + w) - 2, (y + h) - 4, 1, 2);
        g.fillRect((x + w) - 4, (y + h) - 2, 2, 1);
        g.fillRect(x + 1, (y + h) - 4, 1, 2);
        g.fillRect(x + 2, (y + h) - 2, 2, 1);
        if (shadow) {
            g.setColor(0);
            g.drawLine(x + 5, y + h, (x + w) - 4, y + h);
            g.drawLine(x + w, y + 5, x + w, (y + h) - 4);
            g.fillRect((x + w) - 1, (y + h) - 4, 1, 3);
            g.fillRect((x + w) - 4, (y + h) - 1, 3, 1);
            g.fillRect((x + w) - 2, (y + h) - 2, 1, 1);
        }
    }

    /**
     * Fills a rounded box with two overlapping rectangles, one wide and one tall, forming a cross;
     * the four 2x2 squares then fill each corner step. w and h below 8 give the first two rects
     * negative sizes.
     */
    public static void fillRoundedBox(Graphics g, int x, int y, int w, int h, int p_color) {
        g.setColor(p_color);
        g.fillRect(x + 4, y + 1, w - 8, h - 2);
        g.fillRect(x + 1, y + 4, w - 2, h - 8);
        g.fillRect(x + 2, y + 2, 2, 2);
        g.fillRect(x + 2, (y + h) - 4, 2, 2);
        g.fillRect((x + w) - 4, y + 2, 2, 2);
        g.fillRect((x + w) - 4, (y + h) - 4, 2, 2);
    }

    /**
     * Builds a type-0 popup that shows content as scrolling small-font text; content must not be
     * null, since its length is read.
     */
    public static Checkbox createPopup(String title, String content) {
        int width = Checkbox.getPreferredWidth(0);
        int height = Checkbox.getPreferredHeight(0);
        // With a title the body height is first raised by 2 and then reduced by the title font
        // height.
        if (title != null) {
            height += 2;
        }
        if (title != null) {
            height -= AppConfig.titleFont.getHeight();
        }
        int lineHeight = AppConfig.smallFont.getHeight();
        // The label is narrower than the popup by the scroll bar width. When maxPageLen is not -1
        // and content is longer, only its first maxPageLen characters are kept and a truncation
        // marker is appended.
        TextLabel label = new TextLabel(width - AppConfig.scrollBarSize, (AppConfig.maxPageLen == -1 || content.length() <= AppConfig.maxPageLen) ? content : new String(new StringBuffer().append(content.substring(0, AppConfig.maxPageLen)).append("\n ...TRUNCATED.").toString()), AppConfig.smallFont);
        ScrollBar bar = new ScrollBar(label, lineHeight, width, height);
        return new Checkbox(bar, title, 0);
    }

    /**
     * Draws a two-colour badge on a p_bgColor background. Icon heights below 16 give a 6x10 image
     * and others a 7x12 one; the smaller pattern is also used for the 7x12 size when
     * useSmallMenuIcons is set.
     */
    public static Image createBadgeIcon(int p_bgColor, int p_menuIconHeight) {
        int imgH;
        int imgW;
        if (p_menuIconHeight < 16) {
            imgW = 6;
            imgH = 10;
        } else {
            imgW = 7;
            imgH = 12;
        }
        Image displayImage = Image.createImage(imgW, imgH);
        Graphics imgG = displayImage.getGraphics();
        imgG.setColor(p_bgColor);
        // Filling one pixel past each edge still clips to the image, so the whole background is
        // covered.
        imgG.fillRect(0, 0, imgW + 1, imgH + 1);
        imgG.setColor(16711680);
        if (imgH != 12 || AppConfig.useSmallMenuIcons) {
            imgG.fillRect(2, 0, 2, 2);
            imgG.fillRect(1, 1, 2, 2);
            imgG.fillRect(2, 3, 1, 3);
            imgG.fillRect(2, 7, 2, 1);
            imgG.fillRect(1, 8, 2, 1);
        } else {
            imgG.fillRect(2, 0, 3, 3);
            imgG.fillRect(2, 3, 2, 2);
            imgG.fillRect(1, 1, 1, 3);
            imgG.fillRect(2, 5, 1, 1);
            imgG.fillRect(2, 8, 3, 2);
            imgG.fillRect(1, 9, 3, 2);
        }
        imgG.setColor(13369344);
        if (imgH != 12 || AppConfig.useSmallMenuIcons) {
            imgG.fillRect(4, 1, 1, 2);
            imgG.fillRect(3, 2, 1, 4);
            imgG.fillRect(3, 8, 2, 1);
            imgG.fillRect(2, 9, 2, 1);
        } else {
            imgG.fillRect(5, 1, 1, 3);
            imgG.fillRect(4, 3, 1, 3);
            imgG.fillRect(3, 5, 1, 2);
            imgG.fillRect(5, 9, 1, 2);
            imgG.fillRect(4, 10, 1, 2);
            imgG.fillRect(2, 11, 3, 1);
        }
        return displayImage;
    }

    /**
     * Same scheme as createBadgeIcon, but always 7 pixels wide, with a threshold of 12 rather than
     * 16 and a single colour on the background.
     */
    public static Image createCloseIcon(int p_bgColor, int p_menuIconHeight) {
        int imgSize;
        if (p_menuIconHeight < 12) {
            imgSize = 10;
        } else {
            imgSize = 12;
        }
        Image displayImage = Image.createImage(7, imgSize);
        Graphics imgG = displayImage.getGraphics();
        imgG.setColor(p_bgColor);
        imgG.fillRect(0, 0, 7, imgSize);
        imgG.setColor(16711680);
        if (imgSize != 12 || AppConfig.useSmallMenuIcons) {
            imgG.fillRect(4, 0, 3, 1);
            imgG.fillRect(3, 1, 2, 1);
            imgG.fillRect(2, 2, 2, 1);
            imgG.fillRect(0, 3, 6, 1);
            imgG.fillRect(0, 4, 7, 1);
            imgG.fillRect(0, 5, 7, 1);
            imgG.fillRect(1, 6, 5, 1);
            imgG.fillRect(2, 7, 3, 1);
            imgG.fillRect(2, 8, 2, 1);
            imgG.fillRect(0, 9, 3, 1);
        } else {
            imgG.fillRect(4, 0, 3, 1);
            imgG.fillRect(3, 1, 2, 1);
            imgG.fillRect(2, 2, 2, 1);
            imgG.fillRect(1, 3, 3, 1);
            imgG.fillRect(0, 4, 6, 1);
            imgG.fillRect(0, 5, 7, 1);
            imgG.fillRect(0, 6, 7, 1);
            imgG.fillRect(1, 7, 5, 1);
            imgG.fillRect(3, 8, 3, 1);
            imgG.fillRect(2, 9, 3, 1);
            imgG.fillRect(2, 10, 2, 1);
            imgG.fillRect(0, 11, 3, 1);
        }
        return displayImage;
    }

    /**
     * Builds a scrolling text panel at x, y. The label is one pixel narrower than createPopup's
     * and uses the given font, while the scroll step still follows the small font's line height.
     * Long content is truncated the same way.
     */
    public static ScrollBar createPanelText(int x, int y, int width, int height, String content, Font font) {
        int lineHeight = AppConfig.smallFont.getHeight();
        TextLabel label = new TextLabel(width - AppConfig.scrollBarSize - 1, (AppConfig.maxPageLen == -1 || content.length() <= AppConfig.maxPageLen) ? content : new String(new StringBuffer().append(content.substring(0, AppConfig.maxPageLen)).append("\n ...TRUNCATED.").toString()), font);
        ScrollBar bar = new ScrollBar(label, lineHeight, width, height);
        bar.setPosition(x, y);
        return bar;
    }

    /**
     * Convenience form of createListPopupAt with no extra minimum height.
     */
    public static Checkbox createListPopup(String[] items, String title, int type, ListListener wrapper) {
        return createListPopupAt(items, title, type, wrapper, 0);
    }

    /**
     * The popup width is fitted to its items. ChoiceList.measureWidth measures the title and
     * items, with room for the theme's selection image if present, and the result is capped so the
     * list plus scroll bar fits in the preferred width. For example, preferred width 176 and
     * scroll bar 6 cap the items at 170 pixels.
     */
    public static Checkbox createListPopupAt(String[] items, String title, int type, ListListener wrapper, int p_minH) {
        BarImages bi = SettingsStore.getInstance().theme;
        int width = Checkbox.getPreferredWidth(type);
        int height = Checkbox.getPreferredHeight(type);
        if (title != null) {
            height -= AppConfig.titleFont.getHeight();
        }
        int lineHeight = AppConfig.smallFont.getHeight();
        int maxW = width - AppConfig.scrollBarSize;
        int bw = bi.selAltImage == null ? 0 : bi.selAltImage.getWidth();
        int itemW = ChoiceList.measureWidth(AppConfig.menuFont, AppConfig.menuTitleFont, title, items, bw);
        if (itemW > maxW) {
            itemW = maxW;
        }
        // p_minH is passed on as extra height for the list.
        ChoiceList choiceList = new ChoiceList(itemW, items, 0, AppConfig.menuLineMod, true, wrapper);
        choiceList.setExtraHeight(p_minH);
        ScrollBar bar = new ScrollBar(choiceList, lineHeight, itemW + AppConfig.scrollBarSize, height);
        // The list and bar are linked both ways, and focus is set on the bar and on the Checkbox,
        // so that key input reaches the list.
        choiceList.setNavigator(bar);
        bar.setFocused(choiceList);
        Checkbox cb = new Checkbox(bar, title, type, true);
        cb.setFocused(choiceList);
        return cb;
    }

    /**
     * Builds a framed or unframed selectable list inside a LabelWidget at x, y. Each scroll step
     * is one menu-font line plus fontHeightMod.
     */
    public static LabelWidget createChoiceBox(String title, String[] data, ListListener listener, int x, int y, int width, int height, boolean frame) {
        int lineHeight = AppConfig.menuFont.getHeight() + AppConfig.fontHeightMod;
        ChoiceList choiceList = new ChoiceList(width - AppConfig.scrollBarSize - 1, data, 0, AppConfig.menuLineMod, frame, listener);
        // The header height is subtracted from the scroll area only when there is a title.
        int h = LabelWidget.heightFor(0);
        if (title == null) {
            h = 0;
        }
        ScrollBar bar = new ScrollBar(choiceList, lineHeight, width, height - h);
        choiceList.setNavigator(bar);
        bar.setFocused(choiceList);
        LabelWidget box = new LabelWidget(bar, title, 0, x, y, width, height);
        box.setFocused(choiceList);
        return box;
    }

    /**
     * Builds a read-only scrolling text box. The header height for widget type 1 is always
     * reserved, even when title is null, and the inner panel sits at x 0 inside the box.
     */
    public static LabelWidget createTextChoiceBox(String title, String content, int x, int y, int width, int height, boolean frame) {
        int h = LabelWidget.heightFor(1);
        ScrollBar bar = createPanelText(0, y, width, height - h, content, AppConfig.smallFont);
        // The bar is made visible here.
        bar.visible = true;
        LabelWidget box = new LabelWidget(bar, title, 1, x, y, width, height);
        box.setFocused(bar);
        return box;
    }

    /**
     * Builds a TextItem sized exactly to the content in the given font, placed at x 5; width and
     * itemW do not affect the result.
     */
    public static TextItem createLabel(String content, Font font, int width, int y, int itemW) {
        return new TextItem(content, 5, y, font.stringWidth(content), font.getHeight(), font, 0, -1);
    }

    /**
     * Sleeps for p_ms milliseconds. An interrupt ends the pause early and is ignored.
     */
    public static void pauseMillis(int p_ms) {
        try {
            Thread.sleep(p_ms);
        } catch (InterruptedException e) {
        }
    }

    // Shortens the text to the given width: first up to the first comma, then by cutting and appending "..."
    public static String fitText(String content, Font font, int width) {
        // Null and empty input both give "". All width checks allow sizedTextMod extra pixels.
        if (content == null || "".equals(content)) {
            return "";
        }
        if (font.stringWidth(content) <= width + AppConfig.sizedTextMod) {
            return content;
        }
        int commaPos = content.indexOf(',');
        if (commaPos > 0) {
            content = content.substring(0, commaPos);
            if (font.stringWidth(content) <= width + AppConfig.sizedTextMod) {
                return content;
            }
        }
        // Characters are appended until the text reaches the limit, so the buffer ends up one
        // character at or past the width. Its last three characters are then replaced by "..." to
        // mark the cut.
        StringBuffer sb = new StringBuffer();
        int i = 0;
        while (font.stringWidth(sb.toString()) < width + AppConfig.sizedTextMod) {
            int i2 = i;
            i++;
            sb.append(content.charAt(i2));
        }
        if (sb.length() >= 3) {
            sb.delete(sb.length() - 3, sb.length());
            sb.append("...");
        }
        return sb.toString();
    }

    // Weighted squared RGB and gray-scale difference between two colours
    public static int colorDistance(int argb1, int argb2) {
        Image image = Image.createImage(1, 1);
        Graphics g = image.getGraphics();
        g.setColor(argb1);
        int red1 = g.getRedComponent();
        int grn1 = g.getGreenComponent();
        int blu1 = g.getBlueComponent();
        int luma1 = g.getGrayScale();
        g.setColor(argb2);
        int red2 = g.getRedComponent();
        int grn2 = g.getGreenComponent();
        int blu2 = g.getBlueComponent();
        int luma2 = g.getGrayScale();
        return (((red1 - red2) * (red1 - red2)) + ((grn1 - grn2) * (grn1 - grn2)) + ((blu1 - blu2) * (blu1 - blu2)) + (2 * ((luma1 - luma2) * (luma1 - luma2)))) / 200;
    }

    /**
     * Reads the runtime's total and free heap sizes.
     */
    public static void logMemory() {
        Runtime rt = Runtime.getRuntime();
        long total = rt.totalMemory();
        long free = rt.freeMemory();
    }

    /**
     * Maps characters to phone keypad digits after lower-casing. Space gives 0, '-' and '.' give
     * 1, and only a, d, g, j, m, p, t and w, the first letter of each key group, become 2 to 9.
     * All other characters pass through unchanged, so "a b" gives "20b".
     */
    public static String toKeypadCode(String p_str) {
        char[] ca = new char[p_str.length()];
        for (int i = 0; i < p_str.length(); i++) {
            char c = Character.toLowerCase(p_str.charAt(i));
            switch (c) {
                case ' ':
                    c = '0';
                    break;
                case '-':
                case '.':
                    c = '1';
                    break;
                case 'a':
                    c = '2';
                    break;
                case 'd':
                    c = '3';
                    break;
                case 'g':
                    c = '4';
                    break;
                case 'j':
                    c = '5';
                    break;
                case 'm':
                    c = '6';
                    break;
                case 'p':
                    c = '7';
                    break;
                case 't':
                    c = '8';
                    break;
                case 'w':
                    c = '9';
                    break;
                default:
                    break;
            }
            ca[i] = c;
        }
        return new String(ca);
    }

    // Parses the last six hex digits; with colour conversion each channel is reduced to 4-bit precision
    public static int parseColor(String str, int defValue) {
        boolean z = false;
        try {
            // Starting at index max(2, length - 6) always skips the first two characters and keeps
            // at most six. "0xFF8040" parses "FF8040", while a string shorter than 3 characters
            // fails and returns defValue.
            int color = Integer.parseInt(str.substring(Math.max(2, str.length() - 6)), 16);
            if (AppConfig.convertColors) {
                z = true;
            }
            // With conversion each channel keeps its high nibble times 17. For 0xFF8040, the
            // channels 0xFF, 0x80 and 0x40 become 255, 136 and 68.
            return z ? (((((color / 65536) & 255) >> 4) * 17) << 16) + (((((color / 256) & 255) >> 4) * 17) << 8) + (((color & 255) >> 4) * 17) : color;
        } catch (NumberFormatException e) {
            return defValue;
        } catch (StringIndexOutOfBoundsException e) {
            return defValue;
        }
    }

    /**
     * Parses the integer part before the first '.' (char 46). "12.7" gives 12, while null, "" or
     * "abc" give defValue.
     */
    public static int parseIntPrefix(String str, int defValue) {
        if (str != null) {
            if (str.indexOf(46) != -1) {
                str = str.substring(0, str.indexOf(46));
            }
            try {
                return Integer.parseInt(str);
            } catch (NumberFormatException e) {
            }
        }
        return defValue;
    }

    // Integer approximation of the Euclidean distance between two points
    public static final int approxDistance(int xa, int ya, int xb, int yb) {
        // Uses a fixed-point blend of the larger and smaller axis distance, scaled by 1024.
        int dx = Math.abs(xb - xa);
        int dy = Math.abs(yb - ya);
        int big = dy > dx ? dy : dx;
        int small = dy > dx ? dx : dy;
        int dist_estimao = (big * 1007) + (small * 441);
        // When the small side is more than a sixteenth of the big side, 40/1024 of the big side is
        // subtracted to correct the estimate. For example, dx 3 and dy 4 give 4*1007 + 3*441 =
        // 5351, minus 160 = 5191, and (5191 + 512) >> 10 = 5.
        if (big < (small << 4)) {
            dist_estimao -= big * 40;
        }
        return (dist_estimao + 512) >> 10;
    }

    static {
        new Command("Exit", 7, 1);
        // MIDP command types: 7 is EXIT, 2 is BACK and 1 is SCREEN. The last argument is the
        // priority.
        exitCommand = new Command("Exit", 7, 1);
        backCommand = new Command("Back", 2, 1);
        closeCommand = new Command("Close", 2, 1);
        new Command("Menu", 1, 2);
        new Command("Remove", 1, 2);
        new Command("Go", 1, 2);
        new Command("Next", 1, 2);
        new Command("Save", 1, 2);
        helpCommand = new Command("Help", 1, 2);
        new Command("OK", 1, 1);
        emptyCommand = new Command("", 1, 2);
        new Command("Skip", 1, 2);
        buyCommand = new Command("Buy", 1, 2);
        yesCommand = new Command("Yes", 1, 2);
        new Command("Offline", 1, 2);
        new Command("Accept", 1, 2);
        new Command("Capture", 1, 2);
        new Command("Done", 1, 2);
        new Command("Cont", 1, 2);
        new Command("Back", 1, 2);
        unusedCommand = null;
        emptyIndexes = null;
        // Proportional face (64) in plain (0) or bold (1) style, at small (8), medium (0) or large
        // (16) size, per the MIDP Font constants.
        plainSmallFont = Font.getFont(64, 0, 8);
        plainMediumFont = Font.getFont(64, 0, 0);
        plainLargeFont = Font.getFont(64, 0, 16);
        boldSmallFont = Font.getFont(64, 1, 8);
        boldMediumFont = Font.getFont(64, 1, 0);
        boldLargeFont = Font.getFont(64, 1, 16);
        plainSmallFont.getHeight();
        plainMediumFont.getHeight();
        defaultTitle = null;
        defaultLabel = null;
        new StringBuffer("Code loc - mem\n\n");
        new StringBuffer(new StringBuffer().append("Started - ").append(startTime).append("\n\n").toString());
        loaded = false;
        verbose = false;
    }
}
