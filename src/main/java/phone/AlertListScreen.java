/*
 * Plays a looping alert map and highlights one alert at a time with a floating label box and a
 * pointer. The user can step between alerts, tap one, or open a detail popup tinted with the
 * alert's color. setItem must run first: it builds the menu ids, selects alert 0 (or -1 when there
 * are none), prebuilds the color key dialog that onInfo pushes, and then hands the item to
 * LoopingFrameScreen so playback starts. selectedIndex is shared by the key handlers, onPress,
 * paintContent and getSliderLevels. paintContent stores the label rectangle that onPress later
 * hit-tests.
 */
package phone;

import app.ui.UiHelper;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import ui.Checkbox;
import ui.ImageWidget;
import ui.ScrollBar;
import ui.Widget;
import app.weather.AppConfig;
import app.weather.ColorLoader;
import app.weather.Item;
import app.weather.SettingsStore;

public final class AlertListScreen extends LoopingFrameScreen {
    private ColorLoader loader;
    private int selectedIndex;
    private int labelLeft;
    private int labelRight;
    private int labelTop;
    private int labelBottom;
    /**
     * Static, so the intro popup appears only the first time any instance receives an item that
     * has alerts, for as long as the class stays loaded.
     */
    private static boolean introShown = false;
    /**
     * Built in setItem unless AppConfig.noSwKey is set. It is either a plain popup, when the
     * loader has no color entries, or a titled dialog that scrolls a prebuilt key image.
     */
    private Checkbox colorKeyDialog;

    public final void setItem(final Item item) {
        this.loader = (ColorLoader)item;
        // Emptiness is judged by sectionCount, the alerts that can be stepped through, while the
        // color key below uses loader.count; the two counts are checked separately.
        final boolean empty = this.loader.sectionCount < 1;

        // Each mode starts from its own id list. Id 5 is included only when there are alerts and
        // noSwKey is false, and id 4 is always last.
        switch (this.navigator.getMode()) {
            case 1:
                if (empty || AppConfig.noSwKey) {
                    this.menuIds = new int[] { 0, 3, 2, 4 };
                    break;
                }
                this.menuIds = new int[] { 0, 3, 2, 5, 4 };
                break;

            case 3:
                if (empty || AppConfig.noSwKey) {
                    this.menuIds = new int[] { 1, 3, 2, 4 };
                    break;
                }
                this.menuIds = new int[] { 1, 3, 2, 5, 4 };
                break;

            default:
                if (empty || AppConfig.noSwKey) {
                    this.menuIds = new int[] { 0, 1, 3, 2, 4 };
                    break;
                }
                this.menuIds = new int[] { 0, 1, 3, 2, 5, 4 };
                break;
        }

        // While the settings store reports busy, id 3 is filtered out. The new array is exactly
        // one element shorter, which holds because every list above contains 3 exactly once.
        if (SettingsStore.getInstance().isBusy()) {
            final int[] newOrder = new int[this.menuIds.length - 1];
            int count = 0;

            for (int i = 0; i < this.menuIds.length; ++i) {
                if (this.menuIds[i] != 3) {
                    newOrder[count++] = this.menuIds[i];
                }
            }

            this.menuIds = newOrder;
        }

        // Fixed at 2 here because super.setItem derives the frame window from frameCount.
        this.frameCount = 2;
        this.selectedIndex = 0;

        // With no alerts the selection becomes -1, so paintContent draws no label and onLeft
        // ignores input. This notice replaces the intro popup, which then stays unshown.
        if (empty) {
            this.redrawPending = true;
            this.overlay = UiHelper.createPopup("No Alerts", "There are no current alerts for this area.  Press any key to continue.");
            this.selectedIndex = -1;
            this.overlay.setFocused(this);
        }
        else if (!AlertListScreen.introShown) {
            this.redrawPending = true;
            this.overlay = UiHelper.createPopup("StormWatch", "Press left or right on the direction pad to move.  Use the OK button to view current alert.  Press any key.");
            AlertListScreen.introShown = true;
            this.overlay.setFocused(this);
        }

        if (!AppConfig.noSwKey) {
            final AlertListScreen screen = this;
            int maxWidth = Checkbox.getPreferredWidth(0);

            final Font smallFont = AppConfig.smallFont;

            if (screen.loader.count == 0) {
                screen.colorKeyDialog = UiHelper.createPopup("Color Key", "There are no alerts on this image.");
            }
            else {
                int stringWidth = 0;
                for (int j = 0; j < screen.loader.count; ++j) {
                    final String text = screen.loader.labels[j];
                    if (text != null && smallFont.stringWidth(text) > stringWidth) {
                        stringWidth = smallFont.stringWidth(text);
                    }
                }

                // Widest label plus a 5 px margin, the 15 px swatch and a 6 px gap, capped at
                // maxWidth. For example, a 60 px label gives 86 px.
                int min = Math.min(stringWidth + 5 + 15 + 6, maxWidth);

                // With the scan-line fix an odd width is rounded up to even, so 87 becomes 88,
                // while 86 stays.
                if (AppConfig.hasScanLineFix) {
                    min += min % 2;
                }

                // Each row takes the font height plus fontHeightMod plus 4 px of spacing, with 4
                // px extra at the end. Three rows of a 12 px font with mod 0 give 3*16+4 = 52 px.
                final int keyHeight = screen.loader.count * (smallFont.getHeight() + AppConfig.fontHeightMod + 4) + 4;
                final Image image = Image.createImage(min, keyHeight);
                final Graphics graphics = image.getGraphics();
                final int colorToRGB = 9991760;
                graphics.setColor(colorToRGB);
                graphics.fillRect(0, 0, min, keyHeight);
                final int rowHeight = smallFont.getHeight() + AppConfig.fontHeightMod;
                final int rowStep = rowHeight + 4;
                graphics.setGrayScale(0);
                graphics.setFont(smallFont);

                // Rows start 4 px down and step rowHeight+4. Each row gets a black 15 px outline
                // with the entry's color filled inside it, and the label at x 24, fitted to the
                // width left after swatch and margins.
                for (int k = 0; k < screen.loader.count; ++k) {
                    final int rowY = 4 + k * (rowHeight + 4);
                    graphics.setColor(0);
                    graphics.drawRect(5, rowY, 15, rowHeight);
                    graphics.setColor(screen.loader.colors[k]);
                    graphics.fillRect(6, rowY + 1, 14, rowHeight - 1);
                    graphics.setColor(16777215);
                    graphics.drawString(UiHelper.fitText(screen.loader.labels[k], graphics.getFont(), min - 15 - 5 - 6), 5 + 3 + 15 + 1, rowY + smallFont.getHeight() + AppConfig.fontVertMod, 4 | 32);
                }

                final ImageWidget imageWidget = new ImageWidget(image, 0, 0, false);
                final int viewHeight = Checkbox.getPreferredHeight(0) - AppConfig.titleFont.getHeight();
                // The scroll step equals one key row, so each scroll moves exactly one entry,
                // inside a view as tall as the dialog's preferred height minus the title font.
                final Widget sb = new ScrollBar(imageWidget, rowStep, maxWidth, viewHeight);

                screen.colorKeyDialog = new Checkbox(sb, "Color Key", 0);

                // The scroll area sits below the dialog's label so the title stays visible. The
                // text color copies the dialog's original fill before the fill is switched to the
                // key background.
                sb.setY(screen.colorKeyDialog.getLabelHeight());
                screen.colorKeyDialog.setLayer(screen, 5);
                screen.colorKeyDialog.setTextColor2(screen.colorKeyDialog.getFillColor());
                screen.colorKeyDialog.setFillColor(colorToRGB);
            }
        }

        // Called last so LoopingFrameScreen computes the frame window from the frameCount set
        // above and resumes playback.
        super.setItem(item);
    }

    public final void clearReferences() {
        this.loader = null;
        super.clearReferences();
    }

    /**
     * Steps back with wraparound: from 0 with 5 alerts the index becomes 4. A -1 selection,
     * meaning no alerts, is left untouched.
     */
    protected final void onLeft() {
        if (this.selectedIndex == -1) {
            return;
        }

        --this.selectedIndex;
        
        if (this.selectedIndex < 0) {
            this.selectedIndex += this.loader.sectionCount;
        }

        this.invalidate();
    }

    /**
     * Unlike onLeft there is no -1 guard. From -1 the index becomes 0, and with no alerts the
     * equality with a sectionCount of 0 puts it back to -1.
     */
    protected final void onRight() {
        ++this.selectedIndex;

        if (this.selectedIndex == this.loader.sectionCount) {
            if (this.loader.sectionCount == 0) {
                this.selectedIndex = -1;
            }
            else {
                this.selectedIndex = 0;
            }
        }

        this.invalidate();
    }

    /**
     * Vertical keys reuse alert stepping, so up and down move between alerts instead of frames.
     */
    protected final void onUp() {
        this.onLeft();
    }

    protected final void onDown() {
        this.onRight();
    }

    protected final void onFire() {
        // onAttach pauses the animation even when the index check below then returns without a
        // popup.
        this.onAttach();

        if (this.selectedIndex < 0 || this.selectedIndex >= this.loader.sectionCount) {
            return;
        }

        // The popup is titled with the alert's tooltip and shows its name as the body. Its focused
        // child is cast to ScrollBar so it can take the same color.
        final Checkbox dialog = UiHelper.createPopup(this.loader.tooltips[this.selectedIndex], this.loader.names[this.selectedIndex]);
        final ScrollBar scrollBar = (ScrollBar)dialog.getFocused();

        dialog.setLayer(this, 6);
        dialog.setBackgroundColor(this.loader.colorCodes[this.selectedIndex]);
        scrollBar.setOverrideColor(this.loader.colorCodes[this.selectedIndex]);

        final int colorCode = this.loader.colorCodes[this.selectedIndex];
        final int red = colorCode >> 16;
        final int green = (colorCode & 65335) >> 8;
        final int blue = colorCode & 0xFF;
        boolean darkText;

        // light alert colours get black text, dark ones white
        if (red > 250 || green > 250 || blue > 250) {
            darkText = true;
        }
        else if (red * green <= 38025 && red * blue <= 38025 && green * blue <= 38025) {
            darkText = red * green * blue > 2197000;
        }
        else {
            darkText = true;
        }

        int textColor;
        if (darkText) {
            textColor = 0;
        }
        else {
            textColor = 16777215;
        }

        // The scroll bar keeps the display's highlight as its accent, while the body text uses the
        // contrast color chosen above.
        scrollBar.setAccentColor(this.display.getHighlightColor());
        dialog.setTextColor2(textColor);
        dialog.setFillColor(15263976);
        dialog.setTextColor(0);
        this.display.push(dialog);
    }

    /**
     * The slider marks the selected alert's share of 0..100 rather than a frame. With 4 alerts,
     * index 1 gives start 25, span 26 and end 51.
     */
    protected final int[] getSliderLevels() {
        if (this.loader.sectionCount <= 0) {
            return new int[] { -1, -1, -1, -1 };
        }

        final int start = this.selectedIndex * 100 / this.loader.sectionCount;
        final int span = 100 / this.loader.sectionCount + 1;
        int end = start + span;

        // Narrow spans are widened so the thumb stays visible. With 20 alerts the span is 6, the
        // end gains 2 and the start moves back 1, so index 0 gives {0, 8} once the negative start
        // is clamped.
        if (span < 15) {
            ++end;
        }

        if (span < 10) {
            ++end;
        }

        final int adjustedStart = (span < 7) ? (start - 1) : start;

        if (end > 100) {
            end = 100;
        }

        // The last alert always reaches 100, so rounding never leaves a gap at the right end.
        if (this.selectedIndex == this.loader.sectionCount - 1) {
            end = 100;
        }

        if (adjustedStart < 0) {
            return new int[] { 0, end, -1, -1 };
        }

        return new int[] { adjustedStart, end, -1, -1 };
    }

    /**
     * minValues hold each alert's x and maxValues its y within the image. posY and posX of the
     * loader bound those values horizontally and vertically.
     */
    public final void paintContent(final Graphics graphics, final boolean selected) {
        super.paintContent(graphics, selected);

        if (this.loader == null || this.selectedIndex == -1) {
            return;
        }

        final int index = this.selectedIndex;
        final Font swatchLabelFont = AppConfig.swatchLabelFont;
        final String label = this.loader.tooltips[index];
        final int textWidth = swatchLabelFont.stringWidth(label) + 15;
        final int boxHeight = swatchLabelFont.getHeight() + 3 + AppConfig.fontHeightMod;
        // The box is centred on the point but kept inside the image. A centre left of 5 snaps to
        // 7, and one too far right is pushed so the box ends 5 px before loader.posY.
        final int centredX = this.loader.minValues[index] - textWidth / 2;
        int boxX;

        if (centredX < 5) {
            boxX = 7;
        }
        else if (centredX > this.loader.posY - textWidth - 5) {
            boxX = this.loader.posY - textWidth - 5;
        }
        else {
            boxX = centredX;
        }

        final int pointY = this.loader.maxValues[index];
        int boxY;

        // Points in the lower half get the box two box heights above them. Other points get it one
        // box height below, keeping the pointer off the label.
        if (pointY > this.loader.posX / 2) {
            boxY = pointY - (boxHeight << 1);
        }
        else {
            boxY = pointY + boxHeight;
        }

        // Image coordinates are shifted by the image's left offset and contentTop. Odd box heights
        // widen the box by 1 to match the 7 px swatch.
        final int left = boxX + (AppConfig.defaultZoom + AppConfig.imageSizeReduction / 2);
        final int top = boxY + this.contentTop;
        final int boxWidth = textWidth + boxHeight % 2;

        // These bounds are what onPress tests to open the detail popup.
        this.labelTop = top;
        this.labelBottom = top + boxHeight;
        this.labelLeft = left;
        this.labelRight = left + boxWidth;
        UiHelper.fillRoundedBox(graphics, left, top, boxWidth, boxHeight, 16777215);
        UiHelper.drawRoundedFrame(graphics, left, top, boxWidth, boxHeight, 0, false);

        // pointer from the label box to the alert's position
        final int tipX = this.loader.minValues[index] + AppConfig.defaultZoom + AppConfig.imageSizeReduction / 2;
        final int tipY = this.loader.maxValues[index] + this.contentTop;
        int edgeY = top;
        int fillY = top + 1;

        // When the box is above the tip, the pointer meets the box's bottom edge, otherwise its
        // top edge. fillY sits one pixel inside the box so the white fill covers the border there.
        if (top < tipY) {
            edgeY = top + boxHeight;
            fillY = edgeY - 1;
        }

        // The pointer's base is 8 px wide and centred on the tip, then shifted to stay at least 5
        // px inside the box sides.
        int baseLeft = tipX - 4;
        int baseRight = tipX + 4;

        if (baseLeft < left + 5) {
            baseLeft = left + 5;
            baseRight = baseLeft + 8;
        }
        else if (baseRight > left + boxWidth - 5) {
            baseRight = left + boxWidth - 5;
            baseLeft = baseRight - 8;

            if (baseLeft < left + 5) {
                baseLeft = left + 5;
            }
        }

        graphics.setColor(16777215);
        // White lines fan from the tip to every pixel between the base ends to fill the triangle,
        // then two black lines outline its sides.
        for (int lineX = baseLeft + 1; lineX <= baseRight - 1; ++lineX) {
            graphics.drawLine(tipX, tipY, lineX, fillY);
        }

        graphics.setColor(0);
        graphics.drawLine(tipX, tipY, baseLeft, edgeY);
        graphics.drawLine(tipX, tipY, baseRight, edgeY);

        graphics.setColor(this.loader.colorCodes[index]);

        // 6 px, or 7 when boxHeight is odd, centred vertically. swatchBoxMod grows the swatch and
        // its 1 px black border on every side.
        final int swatchSize = 6 + boxHeight % 2;
        final int swatchY = top + boxHeight / 2 - 3;

        graphics.fillRect(left + 4 - AppConfig.swatchBoxMod, swatchY - AppConfig.swatchBoxMod, swatchSize + 2 * AppConfig.swatchBoxMod, swatchSize + 2 * AppConfig.swatchBoxMod);

        graphics.setColor(0);
        graphics.drawRect(left + 3 - AppConfig.swatchBoxMod, swatchY - 1 - AppConfig.swatchBoxMod, swatchSize + 1 + 2 * AppConfig.swatchBoxMod, swatchSize + 1 + 2 * AppConfig.swatchBoxMod);

        graphics.setFont(swatchLabelFont);
        graphics.drawString(label, left + 12 + boxHeight % 2, top + swatchLabelFont.getHeight() + 1 + AppConfig.fontVertMod + AppConfig.swatchLabelMod, 4 | 32);
    }

    /**
     * Presses outside the image, and every press when there are no alerts, go to the superclass
     * slider handling and resume playback. Inside the image, a press on the label opens the detail
     * popup. Elsewhere the alert nearest by UiHelper.approxDistance is selected, with the lower
     * index winning ties because the comparison is strict.
     */
    public final void onPress(final int x, final int y) {
        final int imageLeft = AppConfig.defaultZoom + AppConfig.imageSizeReduction / 2;

        if (this.loader.sectionCount <= 0 || 
            x <= imageLeft || 
            x >= imageLeft + this.frameWidth || 
            y <= this.contentTop || 
            y >= this.contentTop + this.frameHeight) {
            
            super.onPress(x, y);
            this.pauser.setValue(true);
            return;
        }

        if (x >= this.labelLeft && x <= this.labelRight && y >= this.labelTop && y <= this.labelBottom) {
            this.onFire();
        }
        else {
            final int localX = x - imageLeft;
            final int localY = y - this.contentTop;
            int bestDistance = Integer.MAX_VALUE;
            int selectedIndex = 0;

            for (int i = 0; i < this.loader.sectionCount; ++i) {
                final int approxDistance = UiHelper.approxDistance(localX, localY, this.loader.minValues[i], this.loader.maxValues[i]);

                if (approxDistance < bestDistance) {
                    bestDistance = approxDistance;
                    selectedIndex = i;
                }
            }

            this.selectedIndex = selectedIndex;
        }

        this.invalidate();
        this.display.repaint();
    }

    /**
     * Replaces the top widget with the color key dialog built in setItem.
     */
    protected final void onInfo() {
        this.display.popAndRedraw();
        this.display.push(this.colorKeyDialog);
        this.display.invalidate();
    }

    /**
     * In MIDP, game actions 1 and 6 are Canvas.UP and Canvas.DOWN; the flag is set before the
     * superclass handles the key.
     */
    public final void onKey(final int keyCode) {
        final int gameAction = this.display.getGameAction(keyCode);

        if (gameAction == 1 || gameAction == 6) {
            this.verticalPressed = true;
        }

        super.onKey(keyCode);
    }
}
