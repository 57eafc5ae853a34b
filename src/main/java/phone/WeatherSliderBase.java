/*
 * Base for content screens with a horizontal and a vertical scrollbar, whose thumb positions a
 * subclass supplies through getSliderLevels as four percentages. When the screen is the top
 * widget, paintExtras draws both bars with drawSlider. drawSlider records each thumb's pixel span
 * in the rangeStart/rangeEnd fields, so subclasses can hit-test touches against the last painted
 * thumb. A pressed flag set by a subclass makes the next draw show that thumb in the accent colour
 * once.
 */
package phone;

import app.weather.AppConfig;
import javax.microedition.lcdui.Graphics;
import ui.LabelWidget;
import ui.Screen;

public abstract class WeatherSliderBase extends ContentDisplay {
    /**
     * Pixel span of each thumb from the latest drawSlider; 0 until the first paint.
     */
    protected int rangeStartX;
    protected int rangeEndX;
    protected int rangeStartY;
    protected int rangeEndY;
    
    public void paintContent(Graphics g, boolean paintTitle) {
        paintTitle(g);
        paintFrame(g);
        // With no item while on top, the screen closes itself and clears the menu instead of
        // painting.
        if (item == null && ((Screen)screen).peekWidget() == this) {
            ((Screen)screen).popAndRedraw();
            screen.setCurrentMenu((LabelWidget) null);
            return;
        }
        markDirty();
        super.paintContent(g, paintTitle);
    }

    public final void paintExtras(Graphics g, boolean paintTitle) {
        WeatherSliderBase slider = this;
        if (display.peekWidget() == slider) {
            // Clip to the widget, inset by half the padding on each edge.
            g.setClip(slider.posX + (slider.padding / 2), slider.posY + (slider.padding / 2), slider.width - slider.padding, slider.height - slider.padding);
            int[] sliderBounds;
            // A bar is drawn only when its start is >= 0 and its end > 0. The horizontal bar sits
            // just below the frame, posX + frameWidth + 3 long.
            if ((sliderBounds = slider.getSliderLevels())[0] >= 0 && sliderBounds[1] > 0) {
                int vertSliderMidHeight = slider.contentTop + slider.frameHeight + 1;
                int vertSliderMidWidth = (AppConfig.defaultZoom - 2) + (slider.padding / 2);
                int vertSliderBase = AppConfig.scrollBarSize;
                // Category 11 items get bars one pixel thinner.
                if (slider.item.category == 11) {
                    vertSliderBase--;
                }
                slider.drawSlider(g, 0, vertSliderMidWidth, vertSliderMidHeight, slider.posX + slider.frameWidth + 3, vertSliderBase, sliderBounds[0], sliderBounds[1]);
            }
            if (sliderBounds[2] >= 0 && sliderBounds[3] > 0) {
                // Vertical bar to the right of the frame, from contentTop - 2 and frameHeight + 2
                // long; here longSide is its thickness and shortSide its length.
                int horzSliderMidHeight = AppConfig.defaultZoom + slider.frameWidth + 1;
                int horzSliderMidWidth = horzSliderMidHeight + (slider.padding / 2);
                int horzSliderBase = slider.contentTop - 2;
                int horzSliderHeight = AppConfig.scrollBarSize;
                if (slider.item.category == 11) {
                    horzSliderHeight--;
                }
                slider.drawSlider(g, 1, horzSliderMidWidth, horzSliderBase, horzSliderHeight, slider.frameHeight + 2, sliderBounds[2], sliderBounds[3]);
            }
        }
        super.paintExtras(g, paintTitle);
    }

    protected abstract int[] getSliderLevels();

    public void refresh() {
        // Refresh is skipped unless this screen is on top.
        if (display.peekWidget() == this) {
            super.refresh();
        }
    }

    // Draws a scrollbar; orientation 0 is the horizontal bar, 1 the vertical one.
    // low and high are the thumb's start and end in percent of the track.
    private void drawSlider(Graphics g, int orientation, int x, int y, int longSide, int shortSide, int low, int high) {
        g.setColor(getFillColor());
        g.fillRect(x, y, longSide, shortSide);
        g.setColor(getTextColor());
        g.drawLine(x, y, x + longSide, y);
        g.drawLine(x, y + shortSide, x + longSide, y + shortSide);
        g.drawLine(x, y, x, y + shortSide);
        g.drawLine(x + longSide, y, x + longSide, y + shortSide);
        // A pressed flag tints the thumb in the accent colour for this one draw, then clears
        // itself and marks the widget dirty so a later paint restores the normal colour. Otherwise
        // the outline colour set above is kept.
        if (!AppConfig.noHighlightTimer) {
            if (orientation == 0) {
                if (horizontalPressed) {
                    display.getOverlay().holdDisplay();
                    g.setColor(getAccentColor());
                    horizontalPressed = false;
                    markDirty();
                }
            } else if (verticalPressed) {
                display.getOverlay().holdDisplay();
                g.setColor(getAccentColor());
                verticalPressed = false;
                markDirty();
            }
        } else {
            g.setColor(getTextColor());
        }
        int innerX = x + 1;
        int innerY = y + 1;
        int boxWidth = longSide - 1;
        int boxHeight = shortSide - 1;
        // Percent to pixels along the bar: x 10, length 200, low 40, high 60 gives a thumb
        // spanning 90..130, which is stored for touch hit-tests.
        if (orientation == 0) {
            innerX = x + (low * longSide) / 100;
            boxWidth = (x + (high * longSide) / 100) - innerX;
            this.rangeStartX = innerX;
            this.rangeEndX = innerX + boxWidth;
        } else {
            innerY = y + (low * shortSide) / 100;
            boxHeight = (y + (high * shortSide) / 100) - innerY;
            this.rangeStartY = innerY;
            this.rangeEndY = innerY + boxHeight;
        }
        g.fillRect(innerX, innerY, boxWidth, boxHeight);
        // Category 11 adds an end cap. The far edge line is drawn in the fill colour unless the
        // thumb reaches 100; at 100, a stepped wedge of widening 1-pixel rects is drawn past the
        // end in the thumb colour.
        if (this.item.category == 11) {
            if (orientation == 0) {
                if (high != 100) {
                    g.setColor(this.getFillColor());
                }
            } else if (orientation == 1 && high != 100) {
                g.setColor(this.getFillColor());
            }
            int rightEdge = x + longSide;
            int bottomEdge = y + shortSide;
            if (orientation == 0) {
                g.drawLine(x + longSide, y + 1, x + longSide, y + (shortSide - 1));
            } else if (orientation == 1) {
                g.drawLine(x + 1, y + shortSide, x + (longSide - 1), y + shortSide);
            }
            int idx;
            if (orientation == 0 && high == 100) {
                idx = 1;
                while (idx < AppConfig.scrollBarSize - 1) {
                    g.fillRect(rightEdge + 1, y + idx, idx, 1);
                    idx++;
                }
            } else if (orientation == 1 && high == 100) {
                idx = 1;
                while (idx < AppConfig.scrollBarSize - 1) {
                    g.fillRect(x + idx, y + shortSide + 1, 1, idx);
                    idx++;
                }
            }
            g.setColor(this.getTextColor());
            if (orientation == 0) {
                g.drawLine(rightEdge, bottomEdge, rightEdge + shortSide, bottomEdge);
            } else if (orientation == 1) {
                g.drawLine(rightEdge, bottomEdge, rightEdge, bottomEdge + longSide);
                g.drawLine(x, bottomEdge, rightEdge, bottomEdge + longSide);
            }
        }
    }
}
