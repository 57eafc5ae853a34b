/*
 * Draws a snapped set of weather-icon tiles centred on a crosshair, with markers for the selected
 * item over them. On pointer devices it also draws a bar of selection boxes and back/forward
 * icons. paintContent records the bar's y, the slot positions and the icon x positions, and
 * onPointerPressed hit-tests against those values, so taps rely on a previous paint. Every change
 * of selectedIndex sends the matching item to the listener's showMessage. Scrolling by keys, and
 * the end of a drag, asks the listener to update its view.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A map scroller that picks one of several items, either with the
 * touch buttons in a bar at its bottom or with keys; the map itself
 * can be dragged with the pointer.
 */

public final class TouchSelector extends MapScroller {
    
    /**
     * A press above the bar sets pressed. The first movement sets dragged. Release clears both.
     */
    private boolean pressed;
    private boolean dragged;
    /**
     * Last pointer position, updated on each drag step so scrolling follows the change since the
     * previous event.
     */
    private int pressX;
    private int pressY;
    private LoadingScreen listener;

    private int selectedIndex = 0;

    /**
     * Fixed at 5. items needs at least this many entries, because getSelectedItem indexes items
     * by selectedIndex.
     */
    private int itemCount = 5;
    /**
     * slotWidth and firstSlotX are set in paintContent and used for tap hit tests.
     */
    private int slotWidth;
    private int firstSlotX;
    private Image backIcon;
    private int backX;
    private int backWidth;
    private int backHeight;
    private Image forwardIcon;
    private int forwardX;
    private int forwardWidth;
    private int forwardHeight;
    /**
     * Recomputed on each paint as the widget's bottom minus barHeight.
     */
    private int barY;
    private int barHeight;
    private final String[] items;
    
    private TouchSelector(final int x, final int y,
        final int maxOffset, final CellFactory factory, final String[] items) {
        super(x, y, new ItemCache(maxOffset, factory));

        this.items = items;
        clickable = true;
        focused = true;
        passKeys = true;

        // The bar is at least one box plus spacing, and grows to fit a taller icon. For example,
        // box 10 and spacing 2 give 12; a 16-pixel icon raises it to 18.
        this.barHeight = UiSettings.progressBoxSize + UiSettings.rowSpacingMod;

        // Icons load only on pointer devices. A missing image leaves its width at 0, so its tap
        // zone shrinks to one column.
        if (display.hasPointerEvents()) {
            backIcon = AppUtil.loadImage("/res/touchback.png");
            if (backIcon != null) {
                backWidth = backIcon.getWidth();
                backHeight = backIcon.getHeight();
                barHeight = Math.max(backHeight + UiSettings.rowSpacingMod, barHeight);
            }

            
            forwardIcon = AppUtil.loadImage("/res/touchfwd.png");
            if (forwardIcon != null) {
                forwardHeight = forwardIcon.getHeight();
                forwardWidth = forwardIcon.getWidth();
                barHeight = Math.max(forwardHeight + UiSettings.rowSpacingMod, barHeight);
            }

        }
   }

   public TouchSelector(final int x, final int y,
       final int maxOffset, final CellFactory factory, final LoadingScreen listener,
       final String[] items) {
       this(x, y, maxOffset, factory, items);
        this.listener = listener;
   }

    protected final synchronized void paintContent(Graphics g, boolean clip) {
        final TileEntity[] tiles = getSnapCells();
        final int rx = getAbsoluteX();
        final int ry = getAbsoluteY();
        // Screen position of the tile origin, chosen so the snap point lands at the widget centre.
        final int x = -snapX + rx + width / 2;
        final int y = -snapY + ry + height / 2;

        this.barY = ry + height - barHeight;

        // All icons are drawn before any markers, so markers lie on top. The clip is reset after
        // each tile.
        for (int i = 0; i < tiles.length; i++) {
            WeatherIcon icon = (WeatherIcon) tiles[i];
            icon.paintIcon(g, x, y);
            setClipToBounds(g);
        }

        for (int i = 0; i < tiles.length; i++) {
            WeatherIcon icon = (WeatherIcon) tiles[i];
            icon.paintMarkers(g, icon.getPixelX() + x, icon.getPixelY() + y, selectedIndex);
            setClipToBounds(g);
        }
            
        drawCrosshair(g, rx + width / 2, ry + height / 2);

        if (display.hasPointerEvents()) {
            int boxSize = UiSettings.progressBoxSize;

            // Each slot is 1.5 boxes wide, and the row of itemCount slots is right-aligned with
            // each box centred in its slot. For example, box 10 gives slot 15, a row of 75, and
            // startX = rx + width - 75 + 2.
            slotWidth = (boxSize * 3) / 2;
            int startX = rx + width - (slotWidth * itemCount)
                    + (slotWidth - boxSize) / 2;
            firstSlotX = startX;

            g.setColor(textColor);

            for (int i = 0; i < itemCount; i++) {
                // The selected box is filled and then outlined like the others.
                if (i == selectedIndex) {
                    if (UiSettings.roundProgressBoxes) {
                        g.fillRoundRect(startX, barY, boxSize, boxSize, 8, 8);
                    } else {
                        g.fillRect(startX, barY, boxSize, boxSize);
                    }
                }

                if (UiSettings.roundProgressBoxes) {
                    g.drawRoundRect(startX, barY, boxSize - 1, boxSize - 1, 8, 8);
                } else {
                    g.drawRect(startX, barY, boxSize - 1, boxSize - 1);
                }

                startX += slotWidth;
            }

            backX = rx + UiSettings.rowSpacingMod;
            
            if (backIcon != null) {
                g.drawImage(backIcon, backX, barY, Graphics.LEFT | Graphics.TOP);
            }

            // The forward icon follows the back icon, separated by the spacing.
            forwardX = backX + backWidth + UiSettings.rowSpacingMod;

            if (forwardIcon != null) {
                g.drawImage(forwardIcon, forwardX, barY, Graphics.LEFT | Graphics.TOP);
            }        
        }
    }

    public final void handleKey(int keyCode) {
        // Keys 1 and 3 are checked before game-action mapping, so they always step the selection,
        // even on devices that map them to directions.
        if (keyCode == Canvas.KEY_NUM1) {
            selectPrevious();
        } else if (keyCode == Canvas.KEY_NUM3) {
            selectNext();
        } else {
            final int action = display.getGameAction(keyCode);
            switch (action) {
                case Canvas.LEFT:
                    scrollLeft();
                    if (listener != null) {
                        listener.updateView();
                    }
                    break;
                case Canvas.RIGHT:
                    scrollRight();
                    if (listener != null) {
                        listener.updateView();
                    }
                    break;
                case Canvas.UP:
                    scrollUp();
                    if (listener != null) {
                        listener.updateView();
                    }
                    break;
                case Canvas.DOWN:
                    scrollDown();
                    if (listener != null) {
                        listener.updateView();
                    }
                    break;
                case Canvas.FIRE:
                    selectNext();
                    break;
            }
        }
    }

    protected final void paintForeground(Graphics g, boolean clip) {
        super.paintForeground(g, clip);
    }

    private synchronized void selectPrevious() {
        selectedIndex--;
        // Wraps from 0 to itemCount - 1, that is 4.
        if (selectedIndex < 0) {
            selectedIndex = itemCount - 1;
        }
        if (listener != null) {
            listener.showMessage(getSelectedItem());
        }
    }

    private synchronized void selectNext() {
        selectedIndex++;
        if (selectedIndex >= itemCount) {
            selectedIndex = 0;
        }
        if (listener != null) {
            listener.showMessage(getSelectedItem());
        }
    }

    public final void onPointerDragged(final int x, final int y) {
        // Scrolls by the change since the last event. For example, a press at x 100 moved to 90
        // scrolls by 10, then 90 becomes the new reference.
        if (pressed && (pressX != x || pressY != y)) {
            dragged = true;
            scrollBy(pressX - x, pressY - y, false);
            refresh();
            display.repaintNow();
            pressX = x;
            pressY = y;
        }
    }

    public final void onPointerPressed(final int x, final int y) {
        if (containsPoint(x, y)) {
            // The bar zone is checked in order: back icon, forward icon, then slots. All of it is
            // ignored when altPointer is set.
            if (y >= barY) {
                if (!UiSettings.altPointer) {
                    if (x >= backX && x <= backX + backWidth) {
                        selectPrevious();
                        refresh();
                        display.repaint();
                    } else if (x >= forwardX && x <= forwardX + forwardWidth) {
                        selectNext();
                        refresh();
                        display.repaint();
                    } else if (x >= firstSlotX && y >= 0) {
                        // Gaps between boxes belong to the slot on their left. For example, with
                        // slot 15 and firstSlotX 200, x 233 gives index 2.
                        final int index = (x - firstSlotX) / slotWidth;
                        if (index >= 0 && index < itemCount) {
                            selectedIndex = index;
                            if (listener != null) {
                                listener.showMessage(getSelectedItem());
                            }
                            refresh();
                            display.repaint();
                        }
                    }
                }
            } else {
                pressed = true;
                pressX = x;
                pressY = y;
            }
        }
    }

    public final void onPointerReleased(final int x, final int y) {
        // Only a drag triggers a view update, so taps on the map do not.
        if (dragged && listener != null) {
            listener.updateView();
        }
        dragged = false;
        pressed = false;
    }

    public final synchronized String getSelectedItem() {
        // Indexes items directly, so items must hold at least itemCount entries.
        return items[selectedIndex];
    }


}
