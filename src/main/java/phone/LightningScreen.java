/*
 * Animates lightning-strike frames taken from a LightningData item. setItem sets the frame count,
 * picks menu ids by navigator mode and builds a popup that reports the strike total. paintContent
 * draws the strikes of the current frame and up to 15 earlier ones, coloured by age, then writes
 * the frame's time and turns the pauser off on the last frame. getSliderLevels turns the current
 * frame into a start and end position on a 0 to 100 slider.
 */
package phone;

import javax.microedition.lcdui.Graphics;

import app.ui.UiHelper;
import app.weather.AppConfig;
import app.weather.Item;
import app.weather.LightningData;

public final class LightningScreen extends LoopingFrameScreen {
    private LightningData data;
    /**
     * Indexed by frame age, 0 for the current frame up to 15; the 16 entries match the 16-frame
     * window in paintContent.
     */
    private static final int[] STRIKE_COLORS = new int[]{
            16777215, 14737440, 14211112, 13684784, 13158456, 12632128, 12079136, 11550747,
            11022358, 10493968, 9965574, 7340032, 5767168, 4194304, 2621440, 1048576
    };

    public final void setItem(Item item) {
        this.data = (LightningData)item;
        this.frameCount = this.data.count;
        this.frameIndex = 0;
        switch(this.navigator.getMode()) {
            case 1:
                this.menuIds = new int[]{7, 0, 3, 2, 4};
                break;
            case 3:
                this.menuIds = new int[]{7, 1, 3, 2, 4};
                break;
            default:
                this.menuIds = new int[]{7, 0, 1, 3, 2, 4};
        }

        this.redrawPending = true;
        // With strikeTotal 12 and 30 frames the popup reads "There were 12 strikes in your area in
        // the last 30 minutes."
        this.overlay = UiHelper.createPopup("Lightning Strikes", "There were " + this.data.strikeTotal + " strikes in your area in the last " + this.frameCount + " minutes.  " + "Press any key to continue.");
        this.overlay.setFocused(this);
        super.setItem(item);
    }

    public final void clearReferences() {
        this.data = null;
        super.clearReferences();
    }

    public final void paintContent(Graphics g, boolean full) {
        super.paintContent(g, full);
        if (this.data == null) {
            super.paintContent(g, full);
        } else {
            int offsetX = AppConfig.defaultZoom;
            int offsetY = this.contentTop;
            g.translate(offsetX, offsetY);
            int current = this.frameIndex;

            // Draw the strikes of the last 16 frames, older ones in darker colours.
            for (int frame = current - 15; frame <= current; ++frame) {
                int[] points;
                // Frames before the first are skipped: at frameIndex 3 the loop runs from -12, so
                // only frames 0 to 3 draw, with ages 3 down to 0.
                if (frame >= 0 && (points = this.data.strikes[frame]) != null && points.length >= 2) {
                    int age = current - frame;
                    g.setColor(STRIKE_COLORS[age]);

                    // Points are stored as x, y pairs.
                    for (int pair = 0; (pair << 1) + 1 < points.length; ++pair) {
                        int x = points[pair << 1];
                        int y = points[(pair << 1) + 1];
                        boolean newest = age == 0;
                        // With halfImageSize set, stored coordinates are doubled before drawing.
                        if (AppConfig.halfImageSize) {
                            x <<= 1;
                            y <<= 1;
                        }

                        // Mode 1 draws small vertical ticks, 3 pixels for the newest frame and 2
                        // for older ones; other modes draw a two-segment zigzag for older strikes
                        // and a seven-segment bolt for the newest.
                        if (this.navigator.getMode() == 1) {
                            if (!newest) {
                                g.drawLine(x, y, x, y + 1);
                            } else {
                                g.drawLine(x, y - 1, x, y + 1);
                            }
                        } else if (!newest) {
                            g.drawLine(x - 1, y, x + 1, y - 2);
                            g.drawLine(x - 2, y + 2, x, y);
                        } else {
                            g.drawLine(x + 2, y - 3, x + 2, y - 3);
                            g.drawLine(x, y - 2, x + 1, y - 2);
                            g.drawLine(x - 1, y - 1, x, y - 1);
                            g.drawLine(x - 1, y, x + 1, y);
                            g.drawLine(x, y + 1, x + 1, y + 1);
                            g.drawLine(x - 1, y + 2, x, y + 2);
                            g.drawLine(x - 2, y + 3, x - 2, y + 3);
                        }
                    }
                }
            }

            // The translation is undone before the label so its position is measured in screen
            // coordinates.
            g.translate(-offsetX, -offsetY);
            int frame = this.frameIndex;
            g.setFont(UiHelper.plainSmallFont);
            g.setColor(16777215);
            // Anchor 40 is Graphics.RIGHT | Graphics.BOTTOM, so the time text ends at the given x
            // and sits above the given y.
            g.drawString(this.data.times[frame], this.width - AppConfig.defaultZoom - AppConfig.imageSizeReduction / 2 - 1, this.contentTop + this.frameSet.posX, 40);
            if (this.frameIndex == this.frameCount - 1) {
                this.pauser.setValue(false);
            }

        }
    }

    /**
     * Returns {start, end, -1, -1} or all -1 when there are no frames. Small steps widen the band:
     * with 10 frames at index 3, start 30 and step 10 give end 41 and start 29; with 20 frames at
     * index 19, start 95 widens to 93 and end is clamped to 100.
     */
    protected final int[] getSliderLevels() {
        if (this.frameCount <= 0) {
            return new int[]{-1, -1, -1, -1};
        } else {
            int start = this.frameIndex * 100 / this.frameCount;
            int step = 100 / this.frameCount;
            int end = start + step;
            if (step < 15) {
                ++end;
            }

            if (step < 13) {
                --start;
            }

            if (step < 8) {
                ++end;
            }

            if (step < 6) {
                --start;
            }

            if (end > 100) {
                end = 100;
            }

            if (this.frameIndex == this.frameCount - 1) {
                end = 100;
            }

            if (start < 0) {
                start = 0;
            }

            return new int[]{start, end, -1, -1};
        }
    }
}
