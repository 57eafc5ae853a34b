/*
 * A full-screen container laid out from flag bits: 0x01 a logo banner with an optional animation,
 * 0x04 a title bar (only when a title is given), 0x02 a footer image, 0x10 a corner icon, 0x08 a
 * bordered body, and 0x20 reserving only soft-key height below the body. extraHeight tracks how
 * far down the top sections reach and yPos how much height is left; the body container fills what
 * remains and is returned by getBody. contentHeight and contentWidth work out body sizes from the
 * same flags without building anything. The default flags 0x0013 ask for the logo, the footer and
 * the corner icon.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleBarScreen extends WidgetContainer {
    private Animation animation;
    private WidgetContainer body;
    
    public TitleBarScreen() {
        this(0x0013);
    }
    
    public TitleBarScreen(int flags) {
        this(flags, null);
    }
    
    private TitleBarScreen(int flags, String title) {
        this(flags, null, Graphics.HCENTER, null);
    }
    
    public TitleBarScreen(int flags, String title, int alignment, Image icon) {
        this(flags, title, alignment, icon, true);
    }
    
    private TitleBarScreen(int flags, String title, int alignment, Image icon, boolean hResize) {
        // Starts at the full display width and usable height; the sections below carve the body
        // out of this.
        super(0, 0, Widget.display.getWidth(), Widget.display.getUsableHeight());
        setTransparent(false);
        int extraHeight = 0;
        int itemWidth = width;
        int yPos = height;

        // flag 0x01: logo banner
        if ((flags & 0x01) == 0x01) {
            Widget logo = new ImageItem2(GameScreen.instance.theme.logo, 0, 0, false);
            extraHeight += logo.getHeight2();
            // yPos begins at the full height and shrinks by each top section's height.
            yPos -= logo.getHeight2();
            addAligned(logo, Graphics.TOP | Graphics.LEFT);
            if (GameScreen.instance.theme.animationStrip != null) {
                animation = new Animation(0, 0, GameScreen.instance.theme.animationStrip);
                addAligned(animation, Graphics.TOP | Graphics.LEFT);
            }
        }
        
        Widget corner = null;
        
        // flag 0x04: title bar
        if ((flags & 0x04) == 0x04 && title != null) {
            // The title bar sits under the logo, one title-font line tall before borders.
            WidgetContainer titleContainer = new WidgetContainer(0, extraHeight, itemWidth, UiSettings.titleFont.getHeight());
            titleContainer.setBorderTop(UiSettings.themeTitleSpacing);
            titleContainer.setBackgroundOverride(GameScreen.instance.theme.backgroundOverride);
            titleContainer.setForegroundOverride(GameScreen.instance.theme.foregroundOverride);
            int textWidth = titleContainer.getInnerWidth();

            if (GameScreen.instance.theme.titleIcon != null) {
                corner = new ImageItem2(GameScreen.instance.theme.titleIcon, 0, 0, false);
                // Grows the bar when the corner icon is taller than its inner height.
                if (corner.getHeight2() > titleContainer.getInnerHeight()) {
                    titleContainer.setHeight(corner.getHeight2() + titleContainer.getVerticalExtent());
                }
                // Reserves the corner icon's width so the title text cannot run into it.
                textWidth -= corner.getWidth2();
                titleContainer.addChild(corner);
            }
            
            Widget text = new WrappedText(title, 0, extraHeight, UiSettings.titleFont);
            if (text.getWidth2() > textWidth) {
                text.setWidth(textWidth);
            }
            titleContainer.addAligned(text, alignment);
            if (icon != null) {
                // Places the icon 2 px left of the text, vertically centred against the text.
                Widget image = new ImageItem2(icon, text.getPosX() - icon.getWidth() - 2, (text.getHeight2() - icon.getHeight()) / 2, false);
                if (image.getHeight2() > titleContainer.getInnerHeight()) {
                    titleContainer.setHeight(image.getHeight2() + titleContainer.getVerticalExtent());
                }
                // If text and icon together are too wide, the text shrinks, the icon takes the
                // text's old x, and the text moves right by the icon's width.
                if (text.getWidth2() + image.getWidth2() > textWidth) {
                    text.setWidth(textWidth - image.getWidth2());
                    image.setPosX(text.getPosX());
                    text.setPosX(text.getPosX() + image.getWidth2());
                }
                titleContainer.addChild(image);
            }
            addChild(titleContainer);
            extraHeight += titleContainer.getHeight2();
            yPos -= titleContainer.getHeight2();
        }

        // flag 0x02: footer, flag 0x20: body reserves only the soft key height
        Widget footer = null;
        int bodyHeight;
        int extraMod = UiSettings.footerYMod;
        // The footer appears only when size changes are not handled, the screen is not wide, or
        // altFooter is set.
        if ((flags & 0x02) == 0x02 && (UiSettings.handleSizeChanged == false || GameScreen.instance.wideScreen == false || UiSettings.altFooter == true)) {
            footer = new ImageItem2(GameScreen.instance.theme.footerIcon, 0, 0, false);
            // Anchors the footer to the bottom edge, shifted by footerYMod.
            footer.setPosY(height - footer.getHeight2() + extraMod);
            if ((flags & 0x20) == 0x20) {
                bodyHeight = yPos - GameScreen.getSoftKeyHeight();
            } else {
                // For example, yPos 280, a 30 px footer and a footerYMod of 2 give a body height
                // of 252.
                bodyHeight = yPos - footer.getHeight2() + extraMod;
            }
            addAligned(footer, Graphics.RIGHT);
        } else {
            bodyHeight = yPos - GameScreen.getSoftKeyHeight();
        }

        body = new WidgetContainer(0, extraHeight, itemWidth, bodyHeight);
        Widget image = null;
        // flag 0x10: icon in the body's bottom right corner
        if ((flags & 0x10) == 0x10 && GameScreen.instance.theme.leftIcon != null) {
            ImageItem2 leftIcon = new ImageItem2(GameScreen.instance.theme.leftIcon, 0, 0, false);
            body.addAligned(leftIcon, Graphics.BOTTOM | Graphics.RIGHT);
        } else if ((flags & 0x02) == 0x02 && footer != null && GameScreen.instance.theme.rightIcon != null) {
            image = new ImageItem2(GameScreen.instance.theme.rightIcon, 0, 0, false);
            image.setPosY(footer.getBottom() - image.getHeight2());
            addAligned(image, Graphics.RIGHT);
        }

        // flag 0x08: bordered body
        if ((flags & 0x08) == 0x08) {
            body.setBordered(true);
            body.resetPadding(1);
            body.setAllBorders(1);
            body.setRounded(true);
            body.setPosX(1);
            body.setPosY(extraHeight + 1);
            body.setWidth(itemWidth - 2);
            body.setHeight(bodyHeight - 2);
        }
        
        addChild(body);
        
        // Reorders the children: the body, then the right icon and the footer, are moved to the
        // front in that order, and the title corner icon is moved to the end.
        moveToFront(body);
        if (footer != null) {
            if (image != null) {
                moveToFront(image);
            }
            moveToFront(footer);
        }
        if (corner != null) {
            moveToEnd(corner);
        }
        refresh();
    }
    
    public final void startAnimation() {
        if (animation != null) {
            animation.start();
        }
    }
    
    public final void stopAnimation() {
        if (animation != null) {
            animation.stop();
        }
    }
    
    /**
     * Predicts the body height; for example, usable height 320, a 40 px logo, a title row of
     * max(20, 24) = 24, and a 30 px footer with footerYMod 2 give 320 - 40 - 24 - 28 = 228, minus
     * 6 more with 0x08.
     */
    public static int contentHeight(int flags) {
        int result = GameScreen.instance.getUsableHeight();
        if ((flags & 0x01) == 0x01) {
            result -= GameScreen.instance.theme.logo.getHeight();
        }
        if ((flags & 0x04) == 0x04) {
            result -= Math.max(UiSettings.titleFont.getHeight(), GameScreen.instance.theme.titleIcon.getHeight());
        }
        if ((flags & 0x02) == 0x02 && (UiSettings.handleSizeChanged == false || GameScreen.instance.wideScreen == false || UiSettings.altFooter == true)) {
            int extraMod = UiSettings.footerYMod;
            if ((flags & 0x20) == 0x20) {
                result -= GameScreen.getSoftKeyHeight();
            } else {
                result -= GameScreen.instance.theme.footerIcon.getHeight() - extraMod;
            }
        } else {
            result -= GameScreen.getSoftKeyHeight();
        }
        if ((flags & 0x08) == 0x08) {
            result -= 6;
        }
        
        return result;
    }
    
    /**
     * Only flag 0x08 changes the width, taking off 6 px.
     */
    public static int contentWidth(int flags) {
        int result = GameScreen.instance.getWidth();
        if ((flags & 0x08) == 0x08) {
            result -= 6;
        }
        
        return result;
    }
    
    public final WidgetContainer getBody() {
        return body;
    }
    
}
