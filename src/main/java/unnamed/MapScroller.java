/*
 * A scrollable viewport over a grid of tiles held in a shared cache. It keeps two centre points in
 * map pixels: posX2/posY2 is the target, and snapX/snapY is the point that cell lookups and the
 * crosshair use. scrollBy moves the target and clamps it to the bounds. It then either copies the
 * target into the snap point or hands a ScrollTask2 with unit steps to the game screen timer. Cell
 * queries turn pixel rectangles into tile indices and read, mark or remove tiles in the cache by
 * status value. Scrolling does nothing until setEnabled(true) is called.
 */
package unnamed;

import java.util.Enumeration;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class MapScroller extends Widget {
    /**
     * Tile cache passed in by the caller; every lookup, flag and removal here goes through it by
     * tile x and y.
     */
    protected final unnamed.ItemCache cells;
    protected int posX2;
    protected int posY2;
    /**
     * The four bounds start unbounded, so both axes can scroll until setBounds narrows them.
     */
    private int minY = Integer.MIN_VALUE;
    private int maxY = Integer.MAX_VALUE;
    private int maxX = Integer.MAX_VALUE;
    private int minX = Integer.MIN_VALUE;
    protected int delay = 500;
    protected int padding = 0;
    protected int zoom = 1;
    protected String[] labels;
    private int labelWidth;
    protected int textColor = 0xffffff;
    private TimerTask scrollTask;
    /**
     * Snap point: the position the view is drawn from. It differs from posX2/posY2 only while an
     * animated scroll is pending.
     */
    protected int snapY;
    protected int snapX;
    private TextFont font = UiSettings.smallFont;
    private boolean enabled = false;

    /**
     * Instantiates a new map scroller
     * @param viewWidth
     * @param viewHeight
     * @param cellCache
     */
    public MapScroller(int viewWidth, int viewHeight, unnamed.ItemCache cellCache) {
        // Both points start at the origin; scrolling stays disabled until setEnabled(true).
        width = viewWidth;
        height = viewHeight;
        posY2 = 0;
        posX2 = 0;
        snapY = 0;
        snapX = 0;
        cells = cellCache;
    }

    public synchronized final int getPosX2() {
        return posX2;
    }

    public synchronized final int getPosY2() {
        return posY2;
    }

    public synchronized final void scale(int oldScale, int newScale) {
        // Rescales both points in proportion, and a zero old scale is ignored to avoid dividing by
        // zero. Integer division truncates, e.g. posX2 45 going from scale 2 to 3 gives 135 / 2 =
        // 67. The snap point is set to the new target, so any offset from a running animation is
        // dropped.
        if (oldScale == 0) {
            return;
        }
        snapX = posX2 = posX2 * newScale / oldScale;
        snapY = posY2 = posY2 * newScale / oldScale;
    }

    public synchronized final void setBounds(int top, int bottom, int right, int left) {
        // Top and left arrive as positive distances and are stored negated. The max check runs
        // before the min check, so when the bounds are narrower than the view the min side wins.
        // For example, top 100, bottom 100 and a height of 240 give -20 first, then 20.
        minY = -top;
        maxY = bottom;
        maxX = right;
        minX = -left;
        if (posX2 > maxX - getWidth2() / 2) {
            snapX = posX2 = maxX - getWidth2() / 2;
        }
        if (posX2 < minX + getWidth2() / 2) {
            snapX = posX2 = minX + getWidth2() / 2;
        }
        if (posY2 > maxY - getHeight2() / 2) {
            snapY = posY2 = maxY - getHeight2() / 2;
        }
        if (posY2 < minY + getHeight2() / 2) {
            snapY = posY2 = minY + getHeight2() / 2;
        }
    }

    private synchronized int[] getSnapRect() {
        // Rectangles are ordered {left, right, top, bottom}. They use half the width in integer
        // division, so an odd width loses one pixel.
        return new int[] {
                snapX - width / 2, snapX + width / 2, snapY - height / 2, snapY + height / 2
        };
    }

    public synchronized final int[] getRect() {
        return new int[] {
                posX2 - width / 2, posX2 + width / 2, posY2 - height / 2, posY2 + height / 2
        };
    }

    public synchronized final boolean containsCurrent(int x, int y) {
        int[] rect = getRect();
        // Strict comparisons, so a point lying exactly on an edge counts as outside.
        if (x > rect[0] && x < rect[1] && y > rect[2] && y < rect[3]) {
            return true;
        } else {
            return false;
        }
    }

    public synchronized final boolean containsSnap(int x, int y) {
        int[] rect = getSnapRect();
        if (x > rect[0] && x < rect[1] && y > rect[2] && y < rect[3]) {
            return true;
        } else {
            return false;
        }
    }

    protected final void drawCrosshair(Graphics graphics, int x, int y) {
        // A snap point of exactly (0,0) suppresses the crosshair. The eight segments draw a small
        // ring of radius about four pixels around (x, y).
        if (snapX == 0 && snapY == 0) {
            return;
        }
        graphics.setColor(0xd0d0d0);
        graphics.drawLine(x, y - 4, x, y - 2);
        graphics.drawLine(x + 1, y - 3, x + 3, y - 1);
        graphics.drawLine(x + 2, y, x + 4, y);
        graphics.drawLine(x + 3, y + 1, x + 1, y + 3);
        graphics.drawLine(x, y + 2, x, y + 4);
        graphics.drawLine(x - 1, y + 3, x - 3, y + 1);
        graphics.drawLine(x - 4, y, x - 2, y);
        graphics.drawLine(x - 3, y - 1, x - 1, y - 3);
    }

    protected final void drawLabel(Graphics graphics, int index) {
        // An out-of-range or negative index, or a null label array, draws nothing.
        if (labels == null || index <= -1 || index >= labels.length) {
            return;
        }
        graphics.setColor(textColor);
        // With the "NE" anchor the label sits at the top right. Otherwise it is right-aligned at
        // labelWidth from the left edge along the bottom, so labels of different widths line up on
        // their right edge.
        if (AppConfig.timestampAnchor.equals("NE")) {
            font.drawText(graphics, labels[index],
                    getAbsoluteX() + getWidth2() - UiSettings.rowSpacingMod,
                    getAbsoluteY(), Graphics.RIGHT | Graphics.TOP);
        } else {
            font.drawText(graphics, labels[index],
                    getAbsoluteX() + labelWidth + UiSettings.rowSpacingMod,
                    (getAbsoluteY() + getHeight2()) - UiSettings.rowSpacingMod,
                    Graphics.RIGHT | Graphics.BOTTOM);
        }
        setClipToBounds(graphics);
    }

    /**
     * Repaint the map
     */
    @Override
    public final void refresh() {
        super.refresh();
        requestRepaint();
    }

    private synchronized void scrollByAnimated(int dx, int dy) {
        // Whether the move is animated follows the global smooth-scrolling setting.
        scrollBy(dx, dy, UiSettings.smoothMapScrolling);
    }

    public synchronized final void scrollBy(final int dx, final int dy, boolean animateIt) {
        // Check this is enabled
        if (!enabled) {
            return;
        }

        // Abort current movement
        if (scrollTask != null) {
            scrollTask.cancel();
            scrollTask = null;
            snapX = posX2;
            snapY = posY2;
        }

        // Do we scroll along x axis?
        if (maxX > 0 && minX < 0) {
            posX2 += dx;
            posX2 = Math.min(posX2, maxX - width / 2);
            posX2 = Math.max(posX2, minX + width / 2);
        }

        // Do we scroll along y axis?
        if (maxY > 0 && minY < 0) {
            posY2 += dy;
            posY2 = Math.min(posY2, maxY - height / 2);
            posY2 = Math.max(posY2, minY + height / 2);
        }

        // Animate it or not?
        if (!animateIt) {
            snapX = posX2;
            snapY = posY2;

        } else if (posY2 != snapY || posX2 != snapX) {
            int diffY = posY2 - snapY;
            int diffX = posX2 - snapX;
            // A zero difference counts as positive. Moving the target from snap (0,0) to (0,30)
            // gives stepY 1 and stepX 1. The task starts at once and repeats every 50 ms.
            int stepY = diffY >= 0 ? 1 : -1;
            int stepX = diffX >= 0 ? 1 : -1;
            scrollTask = new ScrollTask2(this, stepY, stepX);
            GameScreen.instance.timer.schedule(scrollTask, 0L, 50L);
        }
    }

    public final boolean canScrollUp() {
        // True while the target is not yet at the clamped edge; it reads the same bounds that
        // scrollBy clamps to.
        if (posY2 > minY + height / 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean canScrollDown() {
        if (posY2 < maxY - height / 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean canScrollRight() {
        if (posX2 < maxX - width / 2) {
            return true;
        } else {
            return false;
        }
    }

    public final boolean canScrollLeft() {
        if (posX2 > minX + width / 2) {
            return true;
        } else {
            return false;
        }
    }

    public final void scrollUp() {
        // Moves 30 pixels, then refreshes and forces an immediate repaint so the move shows
        // without waiting for the next paint cycle.
        scrollByAnimated(0, -30);
        refresh();
        unnamed.Widget.display.repaintNow();
    }

    public final void scrollDown() {
        scrollByAnimated(0, 30);
        refresh();
        unnamed.Widget.display.repaintNow();
    }

    public final void scrollRight() {
        scrollByAnimated(30, 0);
        refresh();
        unnamed.Widget.display.repaintNow();
    }

    public final void scrollLeft() {
        scrollByAnimated(-30, 0);
        refresh();
        unnamed.Widget.display.repaintNow();
    }

    public synchronized final void setDelay(int newDelay) {
        delay = newDelay;
    }

    public synchronized final void setPadding(int newPadding) {
        padding = newPadding;
    }

    public synchronized final void setZoom(int newZoom) {
        zoom = newZoom;
    }

    public final void setTextColor(int color) {
        textColor = color;
    }

    public synchronized final void setLabels(String[] newLabels) {
        labels = newLabels;
        // labelWidth holds the widest label in the current font and is used by drawLabel for
        // alignment; a null array resets it to 0.
        labelWidth = 0;
        if (newLabels != null) {
            for (int i = 0; i < newLabels.length; i++) {
                labelWidth = Math.max(labelWidth, font.stringWidth(newLabels[i]));
            }

        }
    }

    private synchronized TileEntity getCell(int x, int y) {
        return cells.get(x, y);
    }

    /**
     * Get the cells we're currently looking at
     * @return
     */
    protected synchronized final TileEntity[] getSnapCells() {
        // Work out where our current bounds are
        int minX2 = cellIndexX(snapX - width / 2);
        // Uses the snap rectangle, so mid-animation this returns the cells at the drawn position
        // rather than the target.
        int maxX2 = cellIndexX(snapX + width / 2);
        int minY2 = cellIndexY(snapY - height / 2);
        int maxY2 = cellIndexY(snapY + height / 2);

        // Return the cells within this bounding rectangle
        int count = 0;
        // Index ranges are inclusive; for example x -1..2 and y 0..1 give 4 * 2 = 8 slots. Cells
        // are filled with x outer and y inner.
        TileEntity[] result = new TileEntity[(maxX2 - minX2 + 1) * (maxY2 - minY2 + 1)];
        for (int x = minX2; x <= maxX2; x++) {
            for (int y = minY2; y <= maxY2; y++) {
                result[count++] = getCell(x, y);
            }
        }

        // Done
        return result;
    }

    /**
     * Gets the visible cells that have the given status
     * @param flag
     * @param clearFlag
     * @return
     */
    public synchronized final TileEntity[] getCellsWithFlag(boolean flag, int clearFlag) {
        // Figure out what we're currently looking at
        int minX2 = cellIndexX(posX2 - width / 2);
        // Uses the target rectangle, unlike getSnapCells. Cells are kept when hasStatus(clearFlag)
        // holds.
        int maxX2 = cellIndexX(posX2 + width / 2);
        int minY2 = cellIndexY(posY2 - height / 2);
        int maxY2 = cellIndexY(posY2 + height / 2);

        // Create a result set the full size for all cells
        int count = 0;
        TileEntity[] temp = new TileEntity[(maxX2 - minX2 + 1) * (maxY2 - minY2 + 1)];

        // Look at everything within the bounds
        for (int x = minX2; x <= maxX2; x++) {
            for (int y = minY2; y <= maxY2; y++) {
                TileEntity cellEntry = getCell(x, y);

                // Is it flagged?
                if (cellEntry.hasStatus(clearFlag)) {
                    temp[count++] = cellEntry;
                }
            }
        }

        // Trim the results
        TileEntity result[] = new TileEntity[count];
        System.arraycopy(temp, 0, result, 0, result.length);
        return result;
    }

    /**
     * Sets status 2 on each of the given cells
     * @param entries
     * @param clearFlag
     */
    public synchronized final void markCells(TileEntity[] entries, int clearFlag) {
        // A null array is ignored; each entry gets status 2 whatever clearFlag is.
        if (entries == null) {
            return;
        }

        for (int i = 0; i < entries.length; i++) {
            TileEntity entry = entries[i];
            entry.setStatus(2);
        }
    }

    /**
     * Sets status 8 on the cells lying fully inside the given rectangle
     * @param flag
     * @param rect
     * @param cursor
     */
    public synchronized final void markRegion(int flag, int[] rect, boolean cursor) {
        // The rect is read as {left, right, top, bottom}, the order getRect returns.
        int[] topLeft = toCellIndex(rect[0], rect[2]);
        int[] bottomRight = toCellIndex(rect[1], rect[3]);
        int minX2 = topLeft[0];
        int maxX2 = bottomRight[0];
        int minY2 = topLeft[1];
        int maxY2 = bottomRight[1];
        // Shrinking by one index on each side drops the edge cells the rectangle only partly
        // covers. A span of fewer than three indices on an axis marks nothing.
        minX2++;
        maxX2--;
        minY2++;
        maxY2--;
        for (int x = minX2; x <= maxX2; x++) {
            for (int y = minY2; y <= maxY2; y++) {
                getCell(x, y).setStatus(8);
            }
        }
    }

    private static int[] toCellIndex(int x, int y) {
        return new int[] {
                cellIndexX(x), cellIndexY(y)
        };
    }

    private static int cellIndexX(int x) {
        int result;
        // Shifts by half a tile, then divides. With a tile width of 20, x 35 gives 25 / 20 = 1,
        // and remainder 5 raises it to 2; x 5 gives -5 / 20 = 0. For negative offsets Java's
        // remainder is zero or negative, so the truncated quotient is kept, e.g. x -35 gives -2.
        int i = (result = x - TileEntity.tileWidth / 2) / TileEntity.tileWidth;
        if (result % TileEntity.tileWidth > 0) {
            if (i >= 0) {
                i++;
            } else {
                i--;
            }
        }
        return i;
    }

    private static int cellIndexY(int y) {
        int result;
        // Same index rule as cellIndexX, using the tile height.
        int i = (result = y - TileEntity.tileHeight / 2) / TileEntity.tileHeight;
        if (result % TileEntity.tileHeight > 0) {
            if (i >= 0) {
                i++;
            } else {
                i--;
            }
        }
        return i;
    }

    /**
     * Cell index of the current position
     * @return
     */
    public final int[] getCellIndex() {
        // Tile index under the target centre, not the snap point.
        return toCellIndex(posX2, posY2);
    }

    public synchronized final void setEnabled(boolean enabledIt) {
        enabled = enabledIt;
    }

    /**
     * Sets status 8 on a cell whose cached value is 2 and stores it again
     * @param cell
     * @param status
     */
    public synchronized final void flagCell(TileEntity cell, int status) {
        if (cell == null) {
            return;
        }
        // Only cells with cached value 2 get flagged
        if (cells.getValue(cell.getTileX(), cell.getTileY()) != 2) {
            return;
        }
        // Flagging this cell
        cell.setStatus(8);
        cells.put(cell);
    }

    /**
     * Clears the cell cache
     */
    public synchronized void reset() {
        // Only the cache is cleared; positions, bounds and labels are left as they are.
        cells.clear();
    }

    /**
     * Removes all cells with status 2 from the cache
     * @param showingTabs
     */
    public synchronized final void removeSelectedCells(int showingTabs) {
        // Matches are collected first and removed afterwards, so the cache is not changed while
        // its enumeration is still being walked.
        Vector toErase = new Vector();
        TileEntity item = null;
        // Step 1, figure out what we need to erase
        for (Enumeration e = cells.getEntries(); e.hasMoreElements();) {
            // Discard if it has status 2
            item = (TileEntity) e.nextElement();
            if (item.hasStatus(2)) {
                toErase.addElement(item);
            }
        }
        // Now erase them
        for (int i = 0; i < toErase.size(); i++) {
            item = (TileEntity) toErase.elementAt(i);
            cells.remove(item.getTileX(), item.getTileY());
        }
    }
}
