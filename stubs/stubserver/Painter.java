/*
 * Stand-in server: draws the pictures that the weather servers send (radar, visible and infrared loops,
 * weather map, StormWatch, lightning and hurricane track maps, forecast and alert icons, the theme's and
 * brand's bars, bullets, wait animation and splash) from the data, with java.awt, as PNG.
 */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Path2D;
import java.awt.image.BufferedImage;
import java.awt.image.IndexColorModel;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;
import javax.imageio.ImageIO;

final class Painter {

    static final int MAP = 0, VIS = 1, IR = 2;
    private static final int[][] BASE = {{0x1F3F7F, 0x5A8A3C, 0x202020}, {0x0A1A3A, 0x3A4A2A, 0x607080}, {0x181818, 0x3A3A3A, 0x909090}};
    private static final int[] DBZ = {15, 20, 25, 30, 35, 40, 45, 50, 55, 60, 65, 70};
    private static final int[] DBZ_RGB = {0x04E9E7, 0x019FF4, 0x0300F4, 0x02FD02, 0x01C501, 0x008E00,
        0xFDF802, 0xE5BC00, 0xFD9500, 0xFD0000, 0xD40000, 0xF800FD};
    static final int[] CATEGORY_RGB = {0x00A0FF, 0x00E000, 0xFFFF00, 0xFFC000, 0xFF8000, 0xFF0000, 0xFF00FF};

    private final Data data;

    Painter(Data data) { this.data = data; }

    /** A map window: centre, degrees of latitude per pixel and size; x/y in pixels from the top left. */
    static final class View {
        final double lon, lat, dpp, cos;
        final int w, h;

        View(double lon, double lat, double dpp, int w, int h) {
            this.lon = lon; this.lat = lat; this.dpp = dpp; this.w = w; this.h = h;
            cos = Math.cos(Math.toRadians(lat));
        }

        /** Zoom level s as the MIDlet sends it: 2 by default, one more is twice as close. */
        static View at(double lon, double lat, int s, double dpp2, int w, int h) {
            return new View(lon, lat, dpp2 * Math.pow(2, 2 - Math.max(0, Math.min(6, s))), w, h);
        }

        double x(double lon) { return w / 2.0 + (lon - this.lon) * cos / dpp; }
        double y(double lat) { return h / 2.0 - (lat - this.lat) / dpp; }
        double kmPerPx() { return dpp * 110.57; }
        boolean holds(double px, double py) { return px >= 0 && py >= 0 && px < w && py < h; }
    }

    /** PNG bytes; an opaque picture of 256 colours or fewer is written with a palette, which keeps it small. */
    static byte[] png(BufferedImage img) {
        int w = img.getWidth(), h = img.getHeight();
        int[] px = img.getRGB(0, 0, w, h, null, 0, w);
        Map<Integer, Integer> index = new HashMap<>();
        for (int i = 0; i < px.length && index.size() <= 256 && !img.getColorModel().hasAlpha(); i++)
            if (!index.containsKey(px[i])) index.put(px[i], index.size());
        if (index.size() > 0 && index.size() <= 256) {
            byte[] r = new byte[index.size()], g = new byte[index.size()], b = new byte[index.size()];
            for (Map.Entry<Integer, Integer> e : index.entrySet()) {
                r[e.getValue()] = (byte) (e.getKey() >> 16); g[e.getValue()] = (byte) (e.getKey() >> 8); b[e.getValue()] = (byte) (int) e.getKey();
            }
            BufferedImage pal = new BufferedImage(w, h, BufferedImage.TYPE_BYTE_INDEXED, new IndexColorModel(8, index.size(), r, g, b));
            for (int i = 0; i < px.length; i++) pal.getRaster().setSample(i % w, i / w, 0, index.get(px[i]));
            img = pal;
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Frames side by side: N x w by h. */
    static BufferedImage strip(BufferedImage[] frames) {
        int w = frames[0].getWidth(), h = frames[0].getHeight();
        BufferedImage s = new BufferedImage(w * frames.length, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = s.createGraphics();
        for (int i = 0; i < frames.length; i++) g.drawImage(frames[i], i * w, 0, null);
        g.dispose();
        return s;
    }

    // ---- maps ----

    BufferedImage base(View v, int style, boolean names) {
        BufferedImage img = new BufferedImage(v.w, v.h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(BASE[style][0]));
        g.fillRect(0, 0, v.w, v.h);
        g.setColor(new Color(BASE[style][1]));
        for (double[][] p : data.land) g.fill(path(v, p));
        g.setColor(new Color(BASE[style][0]));
        for (double[][] p : data.lakes) g.fill(path(v, p));
        g.setColor(new Color(BASE[style][2]));
        for (double[][] p : data.land) g.draw(path(v, p));
        for (double[][] p : data.lakes) g.draw(path(v, p));
        g.setFont(new Font("SansSerif", Font.PLAIN, 10));
        for (Data.Place p : data.places) {
            int x = (int) v.x(p.lon), y = (int) v.y(p.lat);
            if (!v.holds(x, y)) continue;
            g.setColor(Color.WHITE);
            g.fillRect(x - 1, y - 1, 3, 3);
            if (names) g.drawString(p.city, x + 3, y - 2);
        }
        g.dispose();
        return img;
    }

    private static Path2D path(View v, double[][] pts) {
        Path2D.Double p = new Path2D.Double();
        for (int i = 0; i < pts.length; i++) {
            if (i == 0) p.moveTo(v.x(pts[i][0]), v.y(pts[i][1]));
            else p.lineTo(v.x(pts[i][0]), v.y(pts[i][1]));
        }
        p.closePath();
        return p;
    }

    /** Radar reflectivity of the rain cells where they were `hours` from now, over the image. */
    void rain(View v, BufferedImage img, double hours) {
        float[] dbz = new float[v.w * v.h];
        int k = 0;
        for (Data.Cell c : data.rain) {
            double[] at = c.at(hours);
            final double peak = c.value;
            field(v, at, c.radiusKm, k++, false, (i, q) -> dbz[i] = (float) Math.max(dbz[i], peak - (peak - 10) * Math.pow(q, 1.6)));
        }
        for (int i = 0; i < dbz.length; i++) {
            int level = -1;
            while (level + 1 < DBZ.length && dbz[i] >= DBZ[level + 1]) level++;
            if (level >= 0) img.setRGB(i % v.w, i / v.w, DBZ_RGB[level]);
        }
    }

    /** Clouds seen from above: the decks, the rain cells' anvils and the active tropical storms. */
    void clouds(View v, BufferedImage img, double hours, boolean infrared) {
        float[] cover = new float[v.w * v.h], top = new float[v.w * v.h], score = new float[v.w * v.h];
        List<double[]> all = new ArrayList<>(); // lon, lat, radius km, top C, spiral
        for (Data.Cell c : data.clouds) { double[] a = c.at(hours); all.add(new double[] {a[0], a[1], c.radiusKm, c.value, 0}); }
        for (Data.Cell c : data.rain) {
            double[] a = c.at(hours);
            all.add(new double[] {a[0], a[1], c.radiusKm * 2.5, -15 - (c.value - 30) * 1.8, 0});
        }
        for (Data.Storm s : data.storms) {
            if (!s.active) continue;
            double[] a = Data.move(s.now()[0], s.now()[1], s.dir, s.mph * 1.609 * hours);
            all.add(new double[] {a[0], a[1], 180 + 40 * s.category, -70, s.category >= 1 ? 1 : 0});
        }
        int k = 0;
        for (double[] c : all) {
            final float t = (float) c[3];
            field(v, c, c[2], k++, c[4] > 0, (i, q) -> {
                float o = (float) Math.min(1, (1 - q * q) * 1.6), s = o * (30 - t);
                if (s > score[i]) { score[i] = s; cover[i] = o; top[i] = t; }
            });
        }
        for (int i = 0; i < cover.length; i++) {
            if (cover[i] < 0.05f) continue;
            int x = i % v.w, y = i / v.w, rgb;
            if (infrared) {
                double temp = 25 + (top[i] - 25) * cover[i];
                int grey = (int) Math.max(40, Math.min(255, (30 - temp) / 110 * 215 + 40)) & ~15;
                rgb = temp < -70 ? 0xFFFF00 : temp < -60 ? 0x20C020 : temp < -50 ? 0x3060FF : temp < -40 ? 0x80D0FF : grey * 0x010101;
                if (temp > 5) continue;
            } else {
                double b = Math.floor(cover[i] * (0.55 + 0.45 * Math.min(1, (25 - top[i]) / 85)) * 8) / 8;
                int base = img.getRGB(x, y);
                rgb = 0;
                for (int sh = 0; sh <= 16; sh += 8) {
                    int ch = (base >> sh) & 255;
                    rgb |= ((int) (ch + (255 - ch) * b)) << sh;
                }
            }
            img.setRGB(x, y, rgb);
        }
    }

    interface Cellwise { void at(int index, double q); }

    /** Calls back for each pixel of a ragged disc of the given radius, with q = distance / edge (0..1). */
    private static void field(View v, double[] centre, double radiusKm, int seed, boolean spiral, Cellwise f) {
        double cx = v.x(centre[0]), cy = v.y(centre[1]), r = radiusKm / v.kmPerPx() * 1.35;
        int x0 = (int) Math.max(0, cx - r), x1 = (int) Math.min(v.w - 1, cx + r);
        int y0 = (int) Math.max(0, cy - r), y1 = (int) Math.min(v.h - 1, cy + r);
        double eye = spiral ? 12 / v.kmPerPx() : -1;
        for (int y = y0; y <= y1; y++) {
            for (int x = x0; x <= x1; x++) {
                double dx = x - cx, dy = y - cy, d = Math.sqrt(dx * dx + dy * dy), a = Math.atan2(dy, dx);
                if (d < eye) continue;
                if (!spiral) { // stretched along a direction of its own, with a ragged rim
                    double along = dx * Math.cos(seed) + dy * Math.sin(seed), across = dy * Math.cos(seed) - dx * Math.sin(seed);
                    d = Math.sqrt(along * along / 1.7 + across * across * 1.4);
                }
                double edge = radiusKm / v.kmPerPx() * (spiral
                        ? 0.75 + 0.25 * Math.sin(2 * a + d / r * 9)
                        : 1 + 0.14 * Math.sin(2 * a + 1.7 * seed) + 0.1 * Math.sin(3 * a + 2.3 * seed) + 0.07 * Math.sin(7 * a + seed));
                if (d < edge) f.at(y * v.w + x, d / edge);
            }
        }
    }

    /** The time of a frame in the corner, in the place's time zone. */
    static void stamp(BufferedImage img, long millis, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat("h:mm a");
        f.setTimeZone(tz);
        String s = f.format(new Date(millis));
        Graphics2D g = img.createGraphics();
        g.setFont(new Font("SansSerif", Font.BOLD, 10));
        int x = img.getWidth() - g.getFontMetrics().stringWidth(s) - 3, y = img.getHeight() - 4;
        g.setColor(Color.BLACK);
        g.drawString(s, x + 1, y + 1);
        g.setColor(Color.WHITE);
        g.drawString(s, x, y);
        g.dispose();
    }

    /** StormWatch frame: alert areas filled (frame 0) or outlined only (frame 1), warnings on top. */
    BufferedImage alerts(View v, boolean filled) {
        BufferedImage img = base(v, MAP, true);
        Graphics2D g = img.createGraphics();
        g.setStroke(new BasicStroke(2));
        for (int kind : new int[] {4, 2, 1}) {
            for (Data.Alert a : data.alerts) {
                if (a.kind != kind) continue;
                Path2D p = path(v, a.poly);
                if (filled) {
                    g.setColor(new Color(a.color & 0xFFFFFF | 0x70000000, true));
                    g.fill(p);
                }
                g.setColor(new Color(a.color));
                g.draw(p);
            }
        }
        g.dispose();
        return img;
    }

    /** Lightning strikes per minute: for each minute (oldest first) the x,y pixels of its strikes. */
    List<List<int[]>> strikes(View v, int minutes, long nowMinute) {
        List<List<int[]>> out = new ArrayList<>();
        for (int m = 0; m < minutes; m++) {
            long minute = nowMinute - (minutes - 1 - m);
            List<int[]> hits = new ArrayList<>();
            for (int k = 0; k < data.rain.size(); k++) {
                Data.Cell c = data.rain.get(k);
                if (c.strikes <= 0) continue;
                Random r = new Random(minute * 7919 + k);
                double[] at = c.at((minute - nowMinute) / 60.0);
                int n = (int) Math.round(c.strikes * (0.3 + 1.4 * r.nextDouble()));
                for (int s = 0; s < n; s++) {
                    double[] p = Data.move(at[0], at[1], r.nextDouble() * 360, Math.abs(r.nextGaussian()) * c.radiusKm * 0.5);
                    double x = v.x(p[0]), y = v.y(p[1]);
                    if (v.holds(x, y)) hits.add(new int[] {(int) x, (int) y});
                }
            }
            out.add(hits);
        }
        return out;
    }

    /** Track map of a tropical storm: past positions joined by a solid line, the forecast dashed. */
    BufferedImage track(View v, Data.Storm s, TimeZone tz) {
        BufferedImage img = base(v, MAP, true);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(new Font("SansSerif", Font.PLAIN, 9));
        SimpleDateFormat f = new SimpleDateFormat("EEE ha");
        f.setTimeZone(tz);
        long now = System.currentTimeMillis();
        for (int i = 1; i < s.track.length; i++) {
            double[] a = s.track[i - 1], b = s.track[i];
            g.setColor(Color.WHITE);
            g.setStroke(b[2] <= 0 ? new BasicStroke(2) : new BasicStroke(2, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 4, new float[] {5, 4}, 0));
            g.drawLine((int) v.x(a[0]), (int) v.y(a[1]), (int) v.x(b[0]), (int) v.y(b[1]));
        }
        for (double[] p : s.track) {
            int x = (int) v.x(p[0]), y = (int) v.y(p[1]), c = (int) p[3];
            g.setColor(new Color(CATEGORY_RGB[c + 1]));
            g.fillOval(x - 5, y - 5, 10, 10);
            g.setColor(Color.BLACK);
            g.drawOval(x - 5, y - 5, 10, 10);
            g.drawString(c >= 1 ? "H" : c == 0 ? "S" : "D", x - 3, y + 4);
            if (p[2] > 0) {
                g.setColor(Color.WHITE);
                g.drawString(f.format(new Date(now + (long) (p[2] * 3600000))), x + 7, y + 3);
            }
        }
        g.dispose();
        return img;
    }

    // ---- icons ----

    /** Forecast icon for condition 1 clear, 2 partly cloudy, 3 cloudy, 4 rain, 5 thunderstorms, 6 snow, 7 fog. */
    static BufferedImage weatherIcon(int cond, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(img);
        double u = size / 32.0;
        g.scale(u, u);
        if (cond == 1 || cond == 2) {
            g.setColor(new Color(0xFFC800));
            g.setStroke(new BasicStroke(2));
            for (int a = 0; a < 360; a += 45) {
                double r = Math.toRadians(a);
                g.drawLine((int) (12 + 8 * Math.cos(r)), (int) (12 + 8 * Math.sin(r)), (int) (12 + 11 * Math.cos(r)), (int) (12 + 11 * Math.sin(r)));
            }
            g.fillOval(6, 6, 12, 12);
        }
        if (cond >= 2 && cond <= 6) {
            g.setColor(new Color(cond == 5 ? 0x606070 : cond == 2 ? 0xF0F0F0 : 0xB0B0B8));
            g.fillOval(6, 10, 14, 12);
            g.fillOval(13, 6, 14, 14);
            g.fillRect(9, 16, 17, 6);
        }
        g.setStroke(new BasicStroke(2));
        if (cond == 4) {
            g.setColor(new Color(0x2080FF));
            for (int x = 10; x <= 22; x += 6) g.drawLine(x, 24, x - 2, 30);
        } else if (cond == 5) {
            g.setColor(new Color(0xFFE000));
            g.fillPolygon(new int[] {17, 12, 16, 13, 21, 17}, new int[] {20, 26, 26, 31, 24, 24}, 6);
        } else if (cond == 6) {
            g.setColor(Color.WHITE);
            for (int x = 9; x <= 23; x += 7) g.fillOval(x, 25, 4, 4);
        } else if (cond == 7) {
            g.setColor(new Color(0xC0C0C0));
            for (int y = 10; y <= 26; y += 5) g.drawLine(4, y, 28, y);
        }
        g.dispose();
        return img;
    }

    /** Warning sign in the alert's colour. */
    static BufferedImage alertIcon(int rgb, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(img);
        int[] xs = {size / 2, size - 1, 0}, ys = {1, size - 2, size - 2};
        g.setColor(new Color(rgb));
        g.fillPolygon(xs, ys, 3);
        g.setColor(Color.BLACK);
        g.drawPolygon(xs, ys, 3);
        g.setFont(new Font("SansSerif", Font.BOLD, size * 2 / 3));
        g.drawString("!", size / 2 - g.getFontMetrics().stringWidth("!") / 2, size - 4);
        g.dispose();
        return img;
    }

    static BufferedImage dot(int rgb, int size) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(img);
        g.setColor(new Color(rgb));
        g.fillOval(0, 0, size - 1, size - 1);
        g.setColor(Color.BLACK);
        g.drawOval(0, 0, size - 1, size - 1);
        g.dispose();
        return img;
    }

    // ---- theme and brand ----

    /** Bar across the screen with a text in it (title bar, footer). */
    static BufferedImage banner(int w, int h, int bg, int fg, String text, int points) {
        BufferedImage img = new BufferedImage(Math.max(1, w), h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = smooth(img);
        g.setPaint(new GradientPaint(0, 0, new Color(bg).brighter(), 0, h, new Color(bg).darker()));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(fg));
        g.setFont(new Font("SansSerif", Font.BOLD, points));
        g.drawString(text, (w - g.getFontMetrics().stringWidth(text)) / 2, (h + g.getFontMetrics().getAscent()) / 2 - 1);
        g.dispose();
        return img;
    }

    /** List bullet: an arrow, or a tick when checked. */
    static BufferedImage bullet(int rgb, boolean tick) {
        BufferedImage img = new BufferedImage(10, 10, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = smooth(img);
        g.setColor(new Color(rgb));
        if (tick) {
            g.setStroke(new BasicStroke(2));
            g.drawPolyline(new int[] {1, 4, 9}, new int[] {5, 8, 1}, 3);
        } else {
            g.fillPolygon(new int[] {2, 9, 2}, new int[] {1, 5, 9}, 3);
        }
        g.dispose();
        return img;
    }

    /** Progress bar pieces, 9 pixels high: fill column, left cap, or a diagonal stripe tile for waiting. */
    static BufferedImage barPiece(int rgb, int w, boolean stripes) {
        BufferedImage img = new BufferedImage(w, 9, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setPaint(new GradientPaint(0, 0, new Color(rgb).brighter(), 0, 9, new Color(rgb).darker()));
        g.fillRect(0, 0, w, 9);
        if (stripes) {
            g.setColor(new Color(0xFFFFFF));
            for (int x = -9; x < w; x += 6) g.drawLine(x, 9, x + 9, 0);
        }
        g.dispose();
        return img;
    }

    /** Wait animation: `frames` frames of a turning wheel, side by side. */
    static BufferedImage spinner(int frames, int size, int rgb) {
        BufferedImage[] f = new BufferedImage[frames];
        for (int i = 0; i < frames; i++) {
            f[i] = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = smooth(f[i]);
            g.setColor(Color.WHITE);
            g.fillRect(0, 0, size, size);
            for (int s = 0; s < frames; s++) {
                double a = 2 * Math.PI * s / frames;
                double fade = (double) ((s - i + frames) % frames) / frames;
                int mixed = 0;
                for (int sh = 0; sh <= 16; sh += 8) mixed |= (int) (((rgb >> sh) & 255) + (255 - ((rgb >> sh) & 255)) * fade) << sh;
                g.setColor(new Color(mixed));
                int r = size / 2 - 3;
                g.fillOval((int) (size / 2 + r * Math.cos(a)) - 2, (int) (size / 2 + r * Math.sin(a)) - 2, 4, 4);
            }
            g.dispose();
        }
        return strip(f);
    }

    /** Splash screen: the brand's title and subtitle over a gradient. */
    static BufferedImage splash(int w, int h, int bg, int fg, String title, String subtitle, String footer) {
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = smooth(img);
        g.setPaint(new GradientPaint(0, 0, new Color(bg).brighter(), 0, h, new Color(bg).darker().darker()));
        g.fillRect(0, 0, w, h);
        g.setColor(new Color(fg));
        String[] lines = {title, subtitle, footer};
        int[] sizes = {Math.max(12, w / 8), Math.max(10, w / 14), 10};
        int[] ys = {h * 2 / 5, h * 2 / 5 + w / 8, h - 12};
        for (int i = 0; i < lines.length; i++) {
            g.setFont(new Font("SansSerif", i == 0 ? Font.BOLD : Font.PLAIN, sizes[i]));
            g.drawString(lines[i], (w - g.getFontMetrics().stringWidth(lines[i])) / 2, ys[i]);
        }
        g.dispose();
        return img;
    }

    private static Graphics2D smooth(BufferedImage img) {
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        return g;
    }
}
