/*
 * Map tile that paints a background or an image according to its status and overlays per-marker
 * layers: icons, wind speed, gusts, wind barbs or temperatures. Marker data lives in parallel
 * arrays indexed by marker, with Integer.MIN_VALUE marking a missing value. Icon images are
 * registered through cacheIcon into a static table shared by all instances and looked up by id
 * when drawing. Barbs are built from fixed 16-step offset tables indexed by the rounded direction.
 */
package unnamed;

import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * current conditions display for a point
 */
public final class WeatherIcon extends TileEntity {
    /**
     * Parallel per-marker arrays; the one read for the painted field needs at least offsetX.length
     * entries.
     */
    public int offsetX[];
    public int offsetY[];
    public int windSpeeds[];
    public int windSpeedColors[];
    public int[] gusts;
    public int[] gustColors;
    public int directions[];
    public int directionColors[];
    public int temperatures[];
    public int temperatureColors[];
    public int iconIds[];
    public Image icon;

    /**
     * Static, so icons cached through any instance are visible to all of them.
     */
    private static Hashtable iconCache = new Hashtable();
    private TextFont textRenderer = UiSettings.mapFont;
    private String missingText = "-";
    public static CellFactory textStyle = new ComponentFactory();

    public WeatherIcon(int xIndex, int yIndex) {
        super(xIndex, yIndex);
    }

    public WeatherIcon() {
    }

    public static void cacheIcon(int index, Image image) {
        iconCache.put(new Integer(index), image);
    }

    /**
     * Status 1 or 2 paints the background; separately, status flag 8 paints the image over it.
     */
    public final void paintIcon(Graphics g, int offsetX, int offsetY) {
        int x = offsetX + pixelX;
        int y = offsetY + pixelY;
        g.clipRect(x, y, tileWidth, tileHeight);
        if (status == 1) {
            TileEntity.drawBackground(g, x, y, false);
        } else if (status == 2) {
            TileEntity.drawBackground(g, x, y, true);
        }
        if (hasStatus(8)) {
            g.drawImage(icon, x, y, Graphics.LEFT | Graphics.TOP);
        }
    }

    public final void paintMarkers(Graphics g, int offsetX, int offsetY, int field) {
        final int labelBorderSize = 10;
        // The clip reaches 10 pixels beyond the tile on each side so labels near an edge are not
        // cut off.
        g.clipRect(offsetX - labelBorderSize, offsetY - labelBorderSize, tileWidth + labelBorderSize * 2, tileHeight + labelBorderSize * 2);
        if (this.offsetX == null) {
            return;
        }
        for (int i = 0; i < this.offsetX.length; i++) {
            int labelX = offsetX + this.offsetX[i];
            int labelY = offsetY + this.offsetY[i];
            // field picks one layer: 0 icons, 1 wind speed, 2 gusts, 3 barbs, 4 temperature; other
            // values draw nothing.
            switch (field) {
                case 0:
                    if (iconCache.containsKey(new Integer(iconIds[i]))) {
                        Image image = (Image) iconCache.get(new Integer(iconIds[i]));
                        // Cached icons are centred on the marker point; an uncached id gets a
                        // 5-pixel outline whose corner sits on the point.
                        g.drawImage(image, labelX - image.getWidth() / 2, labelY - image.getHeight() / 2, g.LEFT | g.TOP);
                    } else {
                        int iconSize = 5;
                        g.drawRect(labelX, labelY, iconSize, iconSize);
                    }
                    break;
                case 1:
                    // A missing wind speed is drawn in white, while the other missing values keep
                    // their field's colour.
                    if (windSpeeds[i] == Integer.MIN_VALUE) {
                        drawLabel(g, labelX, labelY, missingText, 0xffffff);
                    } else {
                        drawLabel(g, labelX, labelY, Integer.toString(windSpeeds[i]), windSpeedColors[i]);
                    }
                    break;
                case 2:
                    if (gusts[i] == Integer.MIN_VALUE) {
                        drawLabel(g, labelX, labelY, missingText, gustColors[i]);
                    } else {
                        drawLabel(g, labelX, labelY, Integer.toString(gusts[i]), gustColors[i]);
                    }
                    break;
                case 3:
                    if (directions[i] == Integer.MIN_VALUE) {
                        drawLabel(g, labelX, labelY, missingText, directionColors[i]);
                        break;
                    }
                    drawWindSpeedAndDir(g, labelX, labelY, directions[i], windSpeeds[i], directionColors[i]);
                    break;
                case 4:
                    String tempLabel;
                    // A missing temperature is shown as the missing text.
                    if (temperatures[i] == Integer.MIN_VALUE) {
                        tempLabel = missingText;
                    } else {
                        tempLabel = Integer.toString(temperatures[i]);
                    }
                    drawLabel(g, labelX, labelY, tempLabel, temperatureColors[i]);
                    break;
            }
        }
    }

    private void drawLabel(Graphics g, int x, int y, String text, int color) {
        // The previous colour is restored so a label's colour does not carry into later drawing.
        int oldColor = g.getColor();
        g.setColor(color);
        textRenderer.drawText(g, text, x, y, Graphics.HCENTER | Graphics.VCENTER);
        g.setColor(oldColor);
    }

    /**
     * Two extra copies, one pixel right and one pixel down, thicken the line.
     */
    private static void drawThickLine(Graphics g, int xtail, int ytail, int xhead, int yhead) {
        g.drawLine(xtail, ytail, xhead, yhead);
        g.drawLine(xtail + 1, ytail, xhead + 1, yhead);
        g.drawLine(xtail, ytail + 1, xhead, yhead + 1);
    }

    /**
     * Sixteen-step offset tables around a circle: shifting an index by 4 gives a quarter turn, and
     * by 8 the opposite point.
     */
    private static final int shaftOffsetsLong[] = new int[]{0, 2, 4, 5, 6, 5, 4, 2, 0, -2, -4, -5, -6, -5, -4, -2};
    private static final int shaftOffsetsMid[] = new int[]{0, 2, 4, 5, 5, 5, 4, 2, 0, -2, -4, -5, -5, -5, -4, -2};
    private static final int flagOffsetsShort[] = new int[]{0, 2, 3, 3, 4, 3, 3, 2, 0, -2, -3, -3, -4, -3, -3, -2};
    private static final int flagOffsetsLong[] = new int[]{0, 3, 5, 6, 7, 6, 5, 3, 0, -3, -5, -6, -7, -6, -5, -3};


    /**
     * draw weather map wind barb
     */
    private void drawWindSpeedAndDir(Graphics g, int baseX, int baseY, int direction, int windSpeed, int color) {
        // Directions below -360 are treated as 0 degrees, while -360 to -1 still get the calm dot
        // below.
        if (direction < -360) {
            direction = 0;
        }
        // The graphics colour is left set to color on return.
        g.setColor(color);
        if (windSpeed < 0) {
            textRenderer.drawText(g, "NA", baseX, baseY, Graphics.HCENTER | Graphics.VCENTER);
            return;
        } else if (direction < 0 || windSpeed < 4) {
            // Missing direction or light wind: four pixels around the point, with the centre pixel
            // left unset.
            g.fillRect(baseX - 1, baseY, 1, 1);
            g.fillRect(baseX, baseY - 1, 1, 1);
            g.fillRect(baseX + 1, baseY, 1, 1);
            g.fillRect(baseX, baseY + 1, 1, 1);
            return;
        }
        //round to index in base 16 array
        int index = ((direction << 1) + 23) / 45;
        index %= 16;
        //shaft
        int stemX1 = baseX + shaftOffsetsLong[(index + 8) % 16];
        int stemY1 = baseY + shaftOffsetsLong[(index + 4) % 16];
        int stemX2 = baseX + shaftOffsetsLong[index];
        int stemY2 = baseY + shaftOffsetsLong[(index + 12) % 16];

        //flag
        int plumeX1 = baseX + flagOffsetsShort[(index + 10) % 16];
        int plumeY1 = baseY + flagOffsetsShort[(index + 6) % 16];
        int plumeX2 = baseX + flagOffsetsShort[(index + 6) % 16];
        int plumeY2 = baseY + flagOffsetsShort[(index + 2) % 16];

        // Above 25 the shaft uses the 7-pixel table and the head the 5-pixel one.
        if (windSpeed > 25) {
            stemX1 = baseX + flagOffsetsLong[(index + 8) % 16];
            stemY1 = baseY + flagOffsetsLong[(index + 4) % 16];
            stemX2 = baseX + flagOffsetsLong[index];
            stemY2 = baseY + flagOffsetsLong[(index + 12) % 16];

            plumeX1 = baseX + shaftOffsetsMid[(index + 10) % 16];
            plumeY1 = baseY + shaftOffsetsMid[(index + 6) % 16];
            plumeX2 = baseX + shaftOffsetsMid[(index + 6) % 16];
            plumeY2 = baseY + shaftOffsetsMid[(index + 2) % 16];
        }

        // Below 15 the lines are one pixel wide; 15 and up use thick lines.
        if (windSpeed < 15) {
            g.drawLine(stemX2, stemY2, stemX1, stemY1);
            g.drawLine(plumeX1, plumeY1, stemX1, stemY1);
            g.drawLine(plumeX2, plumeY2, stemX1, stemY1);
        } else {
            drawThickLine(g, stemX2, stemY2, stemX1, stemY1);
            drawThickLine(g, plumeX1, plumeY1, stemX1, stemY1);
            drawThickLine(g, plumeX2, plumeY2, stemX1, stemY1);
        }
    }
}
