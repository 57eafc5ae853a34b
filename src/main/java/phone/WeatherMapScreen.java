/*
 * Shows a pannable weather map image with one overlay layer per frame (station labels, icons, wind
 * speeds or wind arrows), chosen through AppConfig.menuKeyCodes, plus the scrollbars that
 * WeatherSliderBase draws. begin sizes the frame and starts a background thread, and setItem takes
 * a MetarSet and computes pan limits and step sizes. Key, touch and slider input then move
 * mapX/mapY within their limits. Auto-play uses two BooleanLatch flags: pauseToggle records
 * whether play is selected, and animTimer gates runAnimation, which steps frames through the same
 * synchronized nextFrame used by OK and legend taps. clearReferences ends the loop by clearing
 * running and opening the latch.
 */
package phone;

import app.ui.BooleanLatch;
import app.ui.Commands;
import app.ui.ImageBank;
import app.ui.MenuText;
import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.Item;
import app.weather.MetarSet;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.ChoiceList;
import ui.ImageWidget;
import ui.Screen;

public final class WeatherMapScreen extends WeatherSliderBase {
    /**
     * Current map: its image is drawn at (mapX, mapY), and its metar arrays give each station's
     * point and data. It is null after clearReferences, which paintContent checks.
     */
    private MetarSet weatherMap;
    /**
     * Static, so the help popup appears only on the first setItem across all instances while the
     * class stays loaded.
     */
    private static boolean helpShown;
    /**
     * Gate for runAnimation, which blocks until it is true. refresh opens it while playing; onFire
     * and onAttach close it.
     */
    private BooleanLatch animTimer;
    /**
     * True while auto-play is selected in the menu; refresh copies it into animTimer when this
     * screen is on top.
     */
    private BooleanLatch pauseToggle;
    private Thread animThread;
    /**
     * Volatile so the animation thread sees the false written by clearReferences without locking.
     */
    private volatile boolean running;
    /**
     * Pan distance per key press or scrollbar page, computed in setItem from how far the image
     * overflows the frame.
     */
    private int stepX;
    private int stepY;
    /**
     * Screen position of the image's top-left corner, which every input path clamps between the
     * min and max fields. Larger values move the image right or down, so mapX == maxX shows its
     * left edge.
     */
    private int mapX;
    private int mapY;
    private int maxX;
    private int maxY;
    private int minX;
    private int minY;
    /**
     * Index into AppConfig.menuKeyCodes naming the layer currently shown; nextFrame wraps it to 0.
     */
    private int frameIndex;
    private int frameCount;
    /**
     * Added to a station's y so labels anchored BOTTOM|HCENTER (33) sit vertically around the
     * station point.
     */
    private int labelOffsetY;
    private boolean dragging;
    private boolean draggingSlider;
    private boolean draggingSliderY;
    /**
     * Distance from the thumb's start to the press point, so a drag moves the thumb without
     * snapping its start to the finger.
     */
    private int dragOffsetX;
    private int dragOffsetY;
    private int lastTouchX;
    private int lastTouchY;
    /**
     * Set when a press lands on the layer label in the frame's top-right corner; a release there
     * advances the frame.
     */
    private boolean legendPressed;
    /**
     * Height kept free for the footer bar below the map; 0 when no footer is shown.
     */
    private int bottomInset;
    private ImageBank imageLoader;
    /**
     * Label colours indexed by layer code, read in drawLabels.
     */
    private static final int[] colorPalette;
    /**
     * This and the three tables below hold 16 offsets indexed by compass point and place wind
     * arrow ends; in each table the entry eight places on is the negation.
     */
    private static final int[] arrowTailOffsets;
    private static final int[] arrowHeadOffsets;
    private static final int[] arrowShaftOffsets;
    private static final int[] arrowWideOffsets;
    
    public WeatherMapScreen() {
        super();
        this.bottomInset = 0;
        // The two fontVertMod terms cancel, leaving half of (font height + fontHeightMod); for
        // example, height 14 with mod 2 gives 8.
        this.labelOffsetY = AppConfig.fontVertMod + (AppConfig.wxMapFont.getHeight() + AppConfig.fontHeightMod) / 2 - AppConfig.fontVertMod;
    }
    
    public final void begin(final RequestWorker previous, final int totalMaximized) {
        super.begin(previous, totalMaximized);
        // This screen uses no padding, so the padding / 2 terms in slider and hit-test positions
        // are 0.
        this.padding = 0;
        (this.imageLoader = new ImageBank()).load("/res/wxicon", true);
        // One frame per configured layer code.
        this.frameCount = AppConfig.menuKeyCodes.length;
        // Reserve footer space unless footers are off, or unless switchNoFooter is set and the
        // screen is not portrait (width >= height).
        if (!AppConfig.noImageFooter && (!AppConfig.switchNoFooter || ((Screen)this.screen).getWidth() < this.screen.getHeight())) {
            this.bottomInset = this.screen.bottomBarHeight;
        }
        // Width leaves a defaultZoom margin on both sides plus room for the vertical bar; height
        // subtracts the title area, footer, mapBottom and the horizontal bar.
        this.frameWidth = this.getWidth3() - 2 * AppConfig.defaultZoom - AppConfig.scrollBarSize;
        this.frameHeight = this.height - this.contentTop - this.bottomInset - AppConfig.mapBottom - AppConfig.scrollBarSize;
        // Both latches start false (paused) and exist before the thread starts; runAnimation reads
        // them without null checks.
        this.animTimer = new BooleanLatch(false);
        this.pauseToggle = new BooleanLatch(false);
        this.running = true;
        this.animThread = new Thread(new ShowTask(this));
        this.animThread.start();
    }
    
    public final int getFrameIndex() {
        return this.frameIndex;
    }
    
    public final void setItem(final Item item) {
        // The cast requires a MetarSet; any other Item type throws ClassCastException here.
        this.weatherMap = (MetarSet)item;
        this.frameIndex = 0;
        // How far the image exceeds the frame. The step splits this into two (small maps) or four
        // (default) presses, rounding up: an overflow of 203 in the default branch gives 203/4 + 1
        // = 51.
        final int widthOverflow = this.weatherMap.image.getWidth() - this.frameWidth;
        final int heightOverflow = this.weatherMap.image.getHeight() - this.frameHeight;
        if (AppConfig.smallWxMap) {
            this.stepX = widthOverflow / 2 + (((widthOverflow % 2 != 0) ? 1 : 0));
            this.stepY = heightOverflow / 2 + (((heightOverflow % 2 != 0) ? 1 : 0));
            // Lower pan limits: the right or bottom limit of the visible area minus a multiple of
            // the frame size (7/5 here, 6/5 and 9/5 below). They do not depend on the image's
            // actual size.
            this.minX = this.getWidth3() - AppConfig.defaultZoom - this.frameWidth * 7 / 5;
            this.minY = this.display.getUsableHeight() - AppConfig.mapBottom - AppConfig.scrollBarSize - this.bottomInset - this.frameHeight * 7 / 5;
        }
        else if (AppConfig.verySmallWxMap) {
            this.stepX = widthOverflow / 2 + (((widthOverflow % 2 != 0) ? 1 : 0));
            this.stepY = heightOverflow / 2 + (((heightOverflow % 2 != 0) ? 1 : 0));
            this.minX = this.getWidth3() - AppConfig.defaultZoom - this.frameWidth * 6 / 5;
            this.minY = this.display.getUsableHeight() - AppConfig.mapBottom - AppConfig.scrollBarSize - this.bottomInset - this.frameHeight * 6 / 5;
        }
        else {
            this.stepX = widthOverflow / 4 + (((widthOverflow % 4 != 0) ? 1 : 0));
            this.stepY = heightOverflow / 4 + (((heightOverflow % 4 != 0) ? 1 : 0));
            this.minX = this.getWidth3() - AppConfig.defaultZoom - this.frameWidth * 9 / 5;
            this.minY = this.display.getUsableHeight() - AppConfig.mapBottom - AppConfig.scrollBarSize - this.bottomInset - this.frameHeight * 9 / 5;
        }
        // Upper limits put the image's top-left at the frame's top-left corner.
        this.maxX = AppConfig.defaultZoom;
        this.maxY = this.contentTop;
        this.padding = 0;
        // Start offset: a fifth, a tenth or two fifths of the frame in from the top-left. For
        // example, frameWidth 200 in the default branch gives mapX = defaultZoom - 80.
        if (AppConfig.smallWxMap) {
            this.mapX = AppConfig.defaultZoom - this.frameWidth / 5;
            this.mapY = this.contentTop - this.frameHeight / 5;
        }
        else if (AppConfig.verySmallWxMap) {
            this.mapX = AppConfig.defaultZoom - this.frameWidth / 10;
            this.mapY = this.contentTop - this.frameHeight / 10;
        }
        else {
            this.mapX = AppConfig.defaultZoom - (this.frameWidth << 1) / 5;
            this.mapY = this.contentTop - (this.frameHeight << 1) / 5;
        }
        super.setItem(item);
        // On the first map ever shown, put the help popup on top; runAnimation does not step
        // frames while the popup is the top widget.
        if (!WeatherMapScreen.helpShown) {
            WeatherMapScreen.helpShown = true;
            this.redrawPending = true;
            this.overlay = UiHelper.createPopup("Weather Map", "Use the direction pad to pan the map, and  use the OK button to page through the weather maps.");
            this.overlay.setFocused(this);
        }
    }
    
    public final void clearReferences() {
        // running is cleared before the latch opens, so the woken runAnimation sees false and
        // returns instead of stepping a frame.
        this.running = false;
        this.animTimer.setValue(true);
        this.weatherMap = null;
        this.imageLoader = null;
        super.clearReferences();
    }
    
    /**
     * Moving the image right reveals more of its left side; onRight, onUp and onDown do the same
     * by one step per axis, clamped at the limit.
     */
    protected final void onLeft() {
        this.mapX += this.stepX;
        if (this.mapX >= this.maxX) {
            this.mapX = this.maxX;
        }
        this.invalidate();
    }
    
    protected final void onRight() {
        this.mapX -= this.stepX;
        if (this.mapX <= this.minX) {
            this.mapX = this.minX;
        }
        this.invalidate();
    }
    
    protected final void onFire() {
        // OK stops auto-play (both latches false, first menu label switched back to the paused
        // one) and then steps one frame by hand.
        this.animTimer.setValue(false);
        this.pauseToggle.setValue(false);
        this.menu.setFirstItem(MenuText.radarButtonLabels[9], 0);
        this.nextFrame();
    }
    
    /**
     * Synchronized because both the UI thread and the animation thread call it. For example, with
     * 3 frames, index 2 wraps to 0.
     */
    private synchronized void nextFrame() {
        int next = this.frameIndex + 1;
        if (next == this.frameCount) {
            next = 0;
        }
        this.frameIndex = next;
        this.invalidate();
    }
    
    protected final void onUp() {
        this.mapY += this.stepY;
        if (this.mapY >= this.maxY) {
            this.mapY = this.maxY;
        }
        this.invalidate();
    }
    
    protected final void onDown() {
        this.mapY -= this.stepY;
        if (this.mapY <= this.minY) {
            this.mapY = this.minY;
        }
        this.invalidate();
    }
    
    public final void onPress(final int x, final int y) {
        // A press inside the frame, in widget-absolute coordinates, starts a pan drag.
        if (x >= this.getAbsoluteX() && x <= this.getAbsoluteX() + this.frameWidth && y >= this.getAbsoluteY() && y <= this.getAbsoluteY() + this.frameHeight) {
            this.dragging = true;
            this.lastTouchX = x;
            this.lastTouchY = y;
            // Legend hit box: a top-right strip as wide as nine 'W' glyphs and one font line high,
            // widened by pointerForgive.
            if (x >= AppConfig.defaultZoom + this.frameWidth - AppConfig.wxMapFont.stringWidth("WWWWWWWWW") - AppConfig.pointerForgive && y <= this.contentTop + AppConfig.wxMapFont.getHeight() + AppConfig.pointerForgive) {
                this.legendPressed = true;
                return;
            }
        }
        else {
            // Otherwise, hit-test the scrollbars using the same geometry paintExtras passes to
            // drawSlider.
            final int hSliderY = this.contentTop + this.frameHeight + 1;
            final int hSliderX = AppConfig.defaultZoom - 2 + this.padding / 2;
            final int hThick = AppConfig.scrollBarSize - 1;
            final int hSliderRight = this.getAbsoluteX() + this.frameWidth + 3;
            final int vSliderX = AppConfig.defaultZoom + this.frameWidth + 1 + this.padding / 2;
            final int vSliderY = this.contentTop - 2;
            final int vThick = AppConfig.scrollBarSize - 1;
            final int vSliderLen = this.frameHeight + 2;
            if (!AppConfig.wxmapScrollsDisabled) {
                // On the horizontal bar, a press on the thumb (rangeStartX..rangeEndX from the
                // last drawSlider) starts a thumb drag, and a press beside it pages one step
                // toward that side. The return keeps the vertical bar from being tested as well.
                if (x >= hSliderX - 10 && x <= hSliderX + hSliderRight + AppConfig.pointerForgive && y >= hSliderY - AppConfig.pointerForgive && y <= hSliderY + hThick + AppConfig.pointerForgive) {
                    if (x >= this.rangeStartX && x <= this.rangeEndX) {
                        this.draggingSlider = true;
                        this.dragOffsetX = x - this.rangeStartX;
                        this.horizontalPressed = true;
                        this.markDirty();
                    }
                    else if (x > this.rangeEndX) {
                        this.onRight();
                    }
                    else if (x < this.rangeStartX) {
                        this.onLeft();
                    }
                    this.display.repaint();
                    return;
                }
                // Vertical bar, with a fixed 10-pixel slack on each side.
                if (x >= vSliderX - 10 && x <= vSliderX + vThick + 10 && y >= vSliderY - 10 && y <= vSliderY + vSliderLen + 10) {
                    if (y >= this.rangeStartY && y <= this.rangeEndY) {
                        this.draggingSliderY = true;
                        this.dragOffsetY = y - this.rangeStartY;
                        this.verticalPressed = true;
                        this.markDirty();
                    }
                    else if (y < this.rangeStartY) {
                        this.onUp();
                    }
                    else if (y > this.rangeEndY) {
                        this.onDown();
                    }
                    this.display.repaint();
                }
            }
        }
    }
    
    public final void onRelease(final int x, final int y) {
        // A tap counts only when both press and release fall on the legend; the release box adds
        // no slack above contentTop or right of the frame.
        if (this.legendPressed && x <= AppConfig.defaultZoom + this.frameWidth && x >= AppConfig.defaultZoom + this.frameWidth - AppConfig.wxMapFont.stringWidth("WWWWWWWWW") - AppConfig.pointerForgive && y <= this.contentTop + AppConfig.wxMapFont.getHeight() + AppConfig.pointerForgive && y >= this.contentTop) {
            this.nextFrame();
        }
        // Every release ends any drag and clears the pressed flags that drawSlider uses for its
        // highlight.
        this.legendPressed = false;
        this.dragging = false;
        this.draggingSliderY = false;
        this.draggingSlider = false;
        this.verticalPressed = false;
        this.horizontalPressed = false;
        this.markDirty();
        this.display.repaint();
    }
    
    public final void onDrag(final int x, final int y) {
        if (this.dragging) {
            // Pan by the finger's movement since the last event, then clamp; lastTouch is updated
            // per axis so each delta is counted once.
            this.mapY += y - this.lastTouchY;
            if (this.mapY <= this.minY) {
                this.mapY = this.minY;
            }
            if (this.mapY >= this.maxY) {
                this.mapY = this.maxY;
            }
            this.lastTouchY = y;
            this.mapX += x - this.lastTouchX;
            if (this.mapX <= this.minX) {
                this.mapX = this.minX;
            }
            if (this.mapX >= this.maxX) {
                this.mapX = this.maxX;
            }
            this.lastTouchX = x;
            this.invalidate();
            this.display.repaint();
            return;
        }
        if (this.draggingSliderY) {
            // Inverse of the default 80% mapping in getSliderLevels: thumb travel in pixels over
            // the track length (frameHeight + 2), scaled to the pan range. For example, range 180,
            // track 102, thumb moved 51: 51*18000/8160 = 112, so mapY = maxY - 112.
            this.mapY = -(y - (this.contentTop - 2) - this.dragOffsetY) * (100 * (this.maxY - this.minY)) / (80 * (this.frameHeight + 2)) + this.maxY;
            if (this.mapY <= this.minY) {
                this.mapY = this.minY;
            }
            if (this.mapY >= this.maxY) {
                this.mapY = this.maxY;
            }
            this.verticalPressed = true;
            this.invalidate();
            this.display.repaint();
            return;
        }
        if (this.draggingSlider) {
            // Same mapping horizontally: the track starts at defaultZoom - 2 + padding/2 and is
            // frameWidth + 3 long.
            this.mapX = -(x - (AppConfig.defaultZoom - 2 + this.padding / 2) - this.dragOffsetX) * (100 * (this.maxX - this.minX)) / (80 * (this.frameWidth + 3)) + this.maxX;
            if (this.mapX <= this.minX) {
                this.mapX = this.minX;
            }
            if (this.mapX >= this.maxX) {
                this.mapX = this.maxX;
            }
            this.horizontalPressed = true;
            this.invalidate();
            this.display.repaint();
        }
    }
    
    public final void onKey(final int key) {
        // Keys are dropped while the navigator reports busy.
        if (this.navigator.isBusy()) {
            return;
        }
        super.onKey(key);
    }
    
    public final void refresh() {
        // Resume stepping only when this screen is on top and play is selected; otherwise the
        // thread stays blocked on animTimer.
        if (this.animTimer != null && this.display.peekWidget() == this && this.pauseToggle.getValue()) {
            this.animTimer.setValue(true);
        }
        super.refresh();
    }
    
    public final void onAttach() {
        // Attaching closes the gate, pausing the animation thread until a later refresh reopens
        // it.
        if (this.animTimer != null && this.animTimer.getValue()) {
            this.animTimer.setValue(false);
        }
    }
    
    public final void onChange(final ChoiceList list) {
        if (list == this.menu) {
            final int id = menuIds[list.getIndex()];
            // Menu ids 9 and 11 both toggle play/pause, and the first item's label flips to match:
            // label 11 while playing, 9 while paused.
            if (id == 9 || id == 11) {
                if (this.pauseToggle.getValue()) {
                    this.pauseToggle.setValue(false);
                    this.menu.setFirstItem(MenuText.radarButtonLabels[9], 0);
                }
                else {
                    this.pauseToggle.setValue(true);
                    this.menu.setFirstItem(MenuText.radarButtonLabels[11], 0);
                }
                // On those configurations, the back command is swapped for the menu command.
                if (AppConfig.javaVerifiedMenu && AppConfig.mapOKKey) {
                    ((Displayable)this.display).removeCommand(UiHelper.backCommand);
                    ((Displayable)this.display).addCommand(Commands.menuCommand);
                }
                // Close the menu, then refresh, which opens animTimer if play was just selected
                // and this screen is back on top.
                this.display.popAndRedraw();
                this.refresh();
            }
        }
        // Every change, whether a toggle or not, still reaches the base handler.
        super.onChange(list);
    }
    
    public final void paintContent(final Graphics g, final boolean clipWidget) {
        if (this.item != null && this.weatherMap != null) {
            // Clip to the map frame so the panned image and overlays stay out of the title and
            // scrollbar areas.
            g.setClip(AppConfig.defaultZoom, this.contentTop, this.frameWidth, this.frameHeight);
            g.drawImage(this.weatherMap.image, this.mapX, this.mapY, 20);
            try {
                if (this.weatherMap.metarCount != 0) {
                    final Graphics gfx = g;
                    gfx.setFont(AppConfig.wxMapFont);
                    // The current frame's layer code picks the overlay: 4 and 5 draw metarTexts
                    // columns 0 and 1, 12 draws icons, 14 wind speed numbers and 13 wind arrows.
                    // Other codes show the bare image.
                    switch (AppConfig.menuKeyCodes[this.frameIndex]) {
                        case 4: {
                            this.drawLabels(gfx, 0);
                            break;
                        }
                        case 5: {
                            this.drawLabels(gfx, 1);
                            break;
                        }
                        case 12: {
                            this.drawIcons(gfx);
                            break;
                        }
                        case 14: {
                            for (int i = 0; i < this.weatherMap.metarCount; ++i) {
                                // Stations without wind data are skipped. A negative speed is
                                // drawn as NA, and colours step at 10, 20 and 30.
                                if (this.weatherMap.metarWinds[i] != null) {
                                    final int actualX = this.weatherMap.metarRanges[i][0] + this.mapX;
                                    final int actualY = this.weatherMap.metarRanges[i][1] + this.mapY;
                                    final int speed = this.weatherMap.metarWinds[i][0];
                                    String label = String.valueOf(speed);
                                    if (speed < 0) {
                                        gfx.setColor(11579568);
                                        label = "NA";
                                    }
                                    else if (speed < 10) {
                                        gfx.setColor(65344);
                                    }
                                    else if (speed < 20) {
                                        gfx.setColor(15724320);
                                    }
                                    else if (speed < 30) {
                                        gfx.setColor(16711680);
                                    }
                                    else {
                                        gfx.setColor(16777215);
                                    }
                                    if (this.isOnMap(actualX, actualY, 0) && label != null) {
                                        gfx.drawString(label, actualX, actualY + this.labelOffsetY, 33);
                                    }
                                }
                            }
                            break;
                        }
                        case 13: {
                            for (int i = 0; i < this.weatherMap.metarCount; ++i) {
                                final int actualX = this.weatherMap.metarRanges[i][0] + this.mapX;
                                final int actualY = this.weatherMap.metarRanges[i][1] + this.mapY;
                                if (this.weatherMap.metarWinds[i] != null) {
                                    final int speed = this.weatherMap.metarWinds[i][0];
                                    int direction = this.weatherMap.metarWinds[i][1];
                                    // A direction below -360 is treated as 0. Other negative
                                    // directions, and speeds under 4, get a tiny circle instead of
                                    // an arrow.
                                    if (direction < -360) {
                                        direction = 0;
                                    }
                                    if (speed < 0) {
                                        gfx.setColor(11579568);
                                        gfx.drawString("NA", actualX, actualY + this.labelOffsetY, 33);
                                    }
                                    else {
                                        if (speed < 10) {
                                            gfx.setColor(65344);
                                        }
                                        else if (speed < 20) {
                                            gfx.setColor(15724320);
                                        }
                                        else if (speed < 30) {
                                            gfx.setColor(16711680);
                                        }
                                        else {
                                            gfx.setColor(16777215);
                                        }
                                        if (direction < 0 || speed < 4) {
                                            gfx.drawArc(actualX - 1, actualY - 1, 2, 2, 0, 360);
                                        }
                                        else {
                                            // degrees rounded to one of 16 compass points
                                            final int ixDir = ((direction << 1) + 23) / 45;
                                            // For example, 100 degrees gives (200 + 23) / 45 = 4;
                                            // 360 gives 16, which % 16 folds to 0.
                                            int ixLeftLe = ixDir % 16;
                                            // The head point (edgeArc, leftArc) uses indices +8
                                            // and +4, and the tail (rightArc, rightEdge) uses +0
                                            // and +12, the negations, so the shaft runs through
                                            // the station. The other two points, from the shaft
                                            // table at +10/+6 and +6/+2, are barb ends joined to
                                            // the head.
                                            int ixRightLe = (ixLeftLe + 8) % 16;
                                            int ixLeftRe = ixLeftLe;
                                            int ixRightRe = (ixLeftLe + 4) % 16;
                                            int ixLeftDi = ixLeftLe;
                                            int ixRightDi = (ixLeftLe + 12) % 16;
                                            int ixBackLe = (ixLeftLe + 10) % 16;
                                            int ixFrontLe = (ixLeftLe + 6) % 16;
                                            int ixBackRe = (ixLeftLe + 6) % 16;
                                            int ixFrontRe = (ixLeftLe + 2) % 16;
                                            int edgeArc = actualX + WeatherMapScreen.arrowTailOffsets[ixRightLe];
                                            int leftArc = actualY + WeatherMapScreen.arrowTailOffsets[ixRightRe];
                                            int rightArc = actualX + WeatherMapScreen.arrowTailOffsets[ixLeftRe];
                                            int rightEdge = actualY + WeatherMapScreen.arrowTailOffsets[ixRightDi];
                                            int leftEdge = actualX + WeatherMapScreen.arrowShaftOffsets[ixBackLe];
                                            int topArc = actualY + WeatherMapScreen.arrowShaftOffsets[ixFrontLe];
                                            int rightBase = actualX + WeatherMapScreen.arrowShaftOffsets[ixBackRe];
                                            int leftBase = actualY + WeatherMapScreen.arrowShaftOffsets[ixFrontRe];
                                            // Speeds above 25 use the longer pair of tables.
                                            if (speed > 25) {
                                                edgeArc = actualX + WeatherMapScreen.arrowWideOffsets[ixRightLe];
                                                leftArc = actualY + WeatherMapScreen.arrowWideOffsets[ixRightRe];
                                                rightArc = actualX + WeatherMapScreen.arrowWideOffsets[ixLeftRe];
                                                rightEdge = actualY + WeatherMapScreen.arrowWideOffsets[ixRightDi];
                                                leftEdge = actualX + WeatherMapScreen.arrowHeadOffsets[ixBackLe];
                                                topArc = actualY + WeatherMapScreen.arrowHeadOffsets[ixFrontLe];
                                                rightBase = actualX + WeatherMapScreen.arrowHeadOffsets[ixBackRe];
                                                leftBase = actualY + WeatherMapScreen.arrowHeadOffsets[ixFrontRe];
                                            }
                                            // Below 15 the lines are one pixel wide; otherwise
                                            // drawWindArrow thickens them.
                                            if (speed < 15) {
                                                gfx.drawLine(rightArc, rightEdge, edgeArc, leftArc);
                                                gfx.drawLine(leftEdge, topArc, edgeArc, leftArc);
                                                gfx.drawLine(rightBase, leftBase, edgeArc, leftArc);
                                            }
                                            else {
                                                drawWindArrow(gfx, rightArc, rightEdge, edgeArc, leftArc);
                                                drawWindArrow(gfx, leftEdge, topArc, edgeArc, leftArc);
                                                drawWindArrow(gfx, rightBase, leftBase, edgeArc, leftArc);
                                            }
                                        }
                                    }
                                }
                            }
                            break;
                        }
                    }
                }
            }
            catch (Exception ex) {
                // A failing overlay, such as the timeout in drawIcons, is logged so the legend and
                // base content still paint.
                ex.printStackTrace();
            }
            g.setFont(AppConfig.wxMapFont);
            String keyLabel;
            // Legend text is the page label for the layer code, or "Wx Map" when there is none.
            if ((keyLabel = app.ui.MainScreen.pageLabels[AppConfig.menuKeyCodes[this.frameIndex]]) == null) {
                keyLabel = "Wx Map";
            }
            int keyLabelLength = AppConfig.wxMapFont.stringWidth(keyLabel);
            // fontWidthMod shrinks the measured width by that percentage: 60 px with mod 10
            // becomes 54.
            if (AppConfig.fontWidthMod != 0) {
                keyLabelLength -= keyLabelLength * AppConfig.fontWidthMod / 100;
            }
            // Right-aligned in the frame's top row, one pixel inside a filled box; onPress and
            // onRelease test this corner as the legend.
            final int x = AppConfig.defaultZoom + this.frameWidth - keyLabelLength - 2;
            final int y = this.contentTop;
            g.setColor(0);
            g.setClip(x, y, keyLabelLength + 2, AppConfig.wxMapFont.getHeight());
            g.fillRect(x, y, keyLabelLength + 2, AppConfig.wxMapFont.getHeight());
            g.setColor(16777215);
            g.drawString(keyLabel, x + 1, y, 20);
            // The clip is reset to the whole widget before the base class paints.
            g.setClip(this.posX, this.posY, this.width, this.display.getUsableHeight());
            super.paintContent(g, clipWidget);
            return;
        }
        // With no item or map, only the base paints; WeatherSliderBase pops the screen when item
        // is null.
        super.paintContent(g, clipWidget);
    }
    
    /**
     * Draws the line three times, shifted right and down by one pixel, for a thicker stroke.
     */
    private static void drawWindArrow(final Graphics gfx, final int xTail, final int yTail, final int xHead, final int yHead) {
        gfx.drawLine(xTail, yTail, xHead, yHead);
        gfx.drawLine(xTail + 1, yTail, xHead + 1, yHead);
        gfx.drawLine(xTail, yTail + 1, xHead, yHead + 1);
    }
    
    private void drawIcons(final Graphics gfx) {
        int timeout = 0;
        // Polls every 500 ms on the calling thread; after 12 tries (about 6 s) it throws, and
        // paintContent catches the exception.
        while (!this.imageLoader.ready) {
            try {
                Thread.sleep(500L);
            }
            catch (InterruptedException ex) {}
            ++timeout;
            if (timeout == 12) {
                throw new RuntimeException("Internal cbic error");
            }
        }
        for (int i = 0; i < this.weatherMap.metarCount; ++i) {
            final int actualX = this.weatherMap.metarRanges[i][0] + this.mapX;
            final int actualY = this.weatherMap.metarRanges[i][1] + this.mapY;
            Image icon;
            // The icon is looked up by the station's metarNames entry, falling back to the image
            // named "099".
            if ((icon = this.imageLoader.getImage(this.weatherMap.metarNames[i])) == null) {
                icon = this.imageLoader.getImage("099");
            }
            // The 5-pixel margin lets icons whose centre lies just outside still draw; the frame
            // clip trims them. scaleHalf runs per station on every paint.
            if (this.isOnMap(actualX, actualY, 5)) {
                if (AppConfig.wxMapIconPixelDouble) {
                    icon = ImageWidget.scaleHalf(icon);
                }
                // Anchor 20 (TOP|LEFT), after subtracting half the size, centres the icon on the
                // station.
                gfx.drawImage(icon, actualX - icon.getWidth() / 2, actualY - icon.getHeight() / 2, 20);
            }
        }
    }
    
    private void drawLabels(final Graphics gfx, final int ixLabel) {
        for (int i = 0; i < this.weatherMap.metarCount; ++i) {
            final int actualX = this.weatherMap.metarRanges[i][0] + this.mapX;
            final int actualY = this.weatherMap.metarRanges[i][1] + this.mapY;
            // ixLabel picks the metarTexts column; the colour comes from colorPalette at the
            // current layer code.
            final String label = this.weatherMap.metarTexts[i][ixLabel];
            if (this.isOnMap(actualX, actualY, 0) && label != null) {
                final int ixMap = AppConfig.menuKeyCodes[this.frameIndex];
                gfx.setColor(WeatherMapScreen.colorPalette[ixMap]);
                gfx.drawString(label, actualX, actualY + this.labelOffsetY, 33);
            }
        }
    }
    
    private boolean isOnMap(final int x, final int y, final int margin) {
        // The bounds come from the display width and usable height, not the frame; margin widens
        // the box on every side.
        return x >= AppConfig.defaultZoom - margin && x <= this.display.getWidth() - AppConfig.defaultZoom + margin && y >= this.contentTop - margin && y <= this.display.getUsableHeight() - (AppConfig.mapBottom + this.bottomInset) + margin;
    }
    
    public static int buildLayerMask() {
        // One bit per layer code, skipping 17. Code 14 uses bit 13 and adds it only while that bit
        // is clear. For example, codes {4, 12, 14} give 16 + 4096 + 8192 = 12304.
        int mask = 0;
        for (int i = 0; i < AppConfig.menuKeyCodes.length; ++i) {
            if (AppConfig.menuKeyCodes[i] != 17) {
                if (AppConfig.menuKeyCodes[i] == 14) {
                    if ((mask >> 13 & 0x1) != 1) {
                        mask += 8192;
                    }
                }
                else {
                    mask += 1 << AppConfig.menuKeyCodes[i];
                }
            }
        }
        return mask;
    }
    
    protected final int[] getSliderLevels() {
        // Thumb start as a percentage of the track: distance from maxX over the full pan range,
        // scaled to 80 so a 20-wide thumb can end at 100 (67 and 34 for small maps). For example,
        // 90 of 180 gives 40..60. Starts below 5 snap to 0, and ends above 95 snap to 100.
        int cornerX = (this.maxX - this.mapX) * 80 / (this.maxX - this.minX);
        if (AppConfig.smallWxMap) {
            cornerX = (this.maxX - this.mapX) * 67 / (this.maxX - this.minX);
        }
        if (cornerX < 5) {
            cornerX = 0;
        }
        int cornerX2 = cornerX + 20;
        if (AppConfig.smallWxMap) {
            cornerX2 = cornerX + 34;
        }
        if (cornerX2 > 95) {
            cornerX2 = 100;
        }
        int mapY = (this.maxY - this.mapY) * 80 / (this.maxY - this.minY);
        if (AppConfig.smallWxMap) {
            mapY = (this.maxY - this.mapY) * 67 / (this.maxY - this.minY);
        }
        if (mapY < 5) {
            mapY = 0;
        }
        int mapY2 = mapY + 20;
        if (AppConfig.smallWxMap) {
            mapY2 = mapY + 34;
        }
        if (mapY2 > 95) {
            mapY2 = 100;
        }
        // Returned as [xStart, xEnd, yStart, yEnd] percentages; paintExtras draws each pair as a
        // thumb.
        return new int[] { cornerX, cornerX2, mapY, mapY2 };
    }
    
    // Steps through the map frames while auto-play is on and the help popup is not showing.
    static void runAnimation(final WeatherMapScreen wxMapScreen) {
        while (wxMapScreen.running) {
            try {
                // Blocks while paused; clearReferences opens the latch to wake this thread so it
                // can exit.
                wxMapScreen.animTimer.waitUntilTrue(0L);
                if (!wxMapScreen.running) {
                    return;
                }
                // Waits one frame delay, then skips stepping while the help popup is on top or the
                // latch has been cleared.
                UiHelper.pauseMillis(AppConfig.wxMapDelay);
                if (wxMapScreen.display.peekWidget() != wxMapScreen.overlay && !wxMapScreen.animTimer.isCleared()) {
                    // Waits again, returning at once if the latch is still open, then re-checks
                    // running before stepping.
                    wxMapScreen.animTimer.waitUntilTrue(0L);
                    if (!wxMapScreen.running) {
                        return;
                    }
                    wxMapScreen.nextFrame();
                    wxMapScreen.display.requestRepaint();
                }
            }
            catch (InterruptedException ex) {}
        }
    }
    
    static {
        WeatherMapScreen.helpShown = false;
        // 17 colours, one per layer code 0..16.
        colorPalette = new int[] { 16777215, 16776960, 16777215, 65535, 16723968, 65280, 16752672, 4227327, 15728848, 16777215, 14737632, 4227327, 16777215, 16777215, 16777215, 16777215, 16777215 };
        arrowTailOffsets = new int[] { 0, 2, 4, 5, 6, 5, 4, 2, 0, -2, -4, -5, -6, -5, -4, -2 };
        arrowHeadOffsets = new int[] { 0, 2, 4, 5, 5, 5, 4, 2, 0, -2, -4, -5, -5, -5, -4, -2 };
        arrowShaftOffsets = new int[] { 0, 2, 3, 3, 4, 3, 3, 2, 0, -2, -3, -3, -4, -3, -3, -2 };
        arrowWideOffsets = new int[] { 0, 3, 5, 6, 7, 6, 5, 3, 0, -3, -5, -6, -7, -6, -5, -3 };
    }
}
