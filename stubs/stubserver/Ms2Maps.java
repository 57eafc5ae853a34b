/*
 * Stand-in for the weather server's map family at .../ms2 (galveMex MIDlet): weather, lightning, loop and
 * personal-observation map tiles for the requested t[i].x/t[i].y, zoom and scale, the lightning strike sheet,
 * the loop strip, the hurricane sprite map and the hurricane cloud loop, each drawn from the data files with
 * Painter and written in BTP2 in the layout that the MIDlet's reader reads: the shared header
 * (unnamed.DataLoader.readRecords) followed by the body of unnamed.TileSetLoader, LightningData, TileTable,
 * SpriteSheetData or SpriteMapEntity. A map pixel is counted from the origin location (uloc) at the chosen
 * scale; tile (x, y) of size T is centred on pixel (x*T, y*T).
 */
package stubserver;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

final class Ms2Maps {

    /** Zoom ids the maps offer and the one shown first; pixels per degree grow with the id (MapScroller.scale). */
    private static final int[] SCALES = {1, 2, 3, 4, 5};
    private static final int FIRST_SCALE = 2, PROJECTION = 1;
    private static final String[] CONDITIONS = {"", "Clear", "Partly cloudy", "Cloudy", "Rain", "Thunderstorms", "Snow", "Fog"};
    private static final int[] CONDITION_RGB = {0xFFFFFF, 0xFFD700, 0xC0D8F0, 0x909090, 0x2080FF, 0xB040FF, 0xFFFFFF, 0xB0B0B0};
    private static final String[] POINTS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W", "WNW", "NW", "NNW"};

    private final Data data;
    private final Painter painter;

    Ms2Maps(Data data) {
        this.data = data;
        this.painter = new Painter(data);
    }

    byte[] answer(String action, Query q, Ms2Handler.User u) {
        switch (action) {
            case "getWeatherMap": return weather(q, u);
            case "getLightningMap": return q.get("paintStrikes") == null ? strikeSheet(q, u) : lightningTiles(q, u);
            case "getRadarImage": return "strip_plus_one".equals(q.get("anim")) ? loopStrip(q, u) : loopTiles(q, u);
            case "getPersonalObsMap": return bubbles(q, u);
            case "reportBadPersObs": return report(q);
            case "getHurricane": return hurricane(q);
            default: return cloudLoop(q);
        }
    }

    /** The place that a saved map position names: the origin moved by the pixel offset at that scale. */
    double[] imageryPoint(Query q, Ms2Handler.User u) {
        Geo g = new Geo(origin(q.get("imageryLocation.origin"), u), scaleOf(q.num("imageryLocation.scale", 0)), 0.02);
        return g.at(q.num("imageryLocation.pixelOffset.X", 0), q.num("imageryLocation.pixelOffset.Y", 0));
    }

    // ---- geometry ----

    /** Origin, scale and degrees of latitude per pixel; pixel x grows east, y south. */
    private final class Geo {
        final double lon, lat, dpp, cos;
        final int scale;

        Geo(double[] origin, int scale, double dpp2) {
            this.lon = origin[0];
            this.lat = origin[1];
            this.scale = scale;
            this.dpp = dpp2 * 2 / scale;
            this.cos = Math.cos(Math.toRadians(lat));
        }

        double[] at(double px, double py) { return new double[] {lon + px * dpp / cos, lat - py * dpp}; }

        /** A window of w by h pixels centred on map pixel (px, py). */
        Painter.View view(double px, double py, int w, int h) {
            double[] c = at(px, py);
            return new Painter.View(c[0], c[1], dpp, w, h);
        }

        /** Map extent in pixels from the origin: top, bottom, right, left (MapScroller.setBounds). */
        Bap bounds() {
            double w = 180, e = -180, s = 90, n = -90;
            for (double[][] poly : data.land)
                for (double[] p : poly) { w = Math.min(w, p[0]); e = Math.max(e, p[0]); s = Math.min(s, p[1]); n = Math.max(n, p[1]); }
            return new Bap().num(Math.round((n - lat) / dpp)).num(Math.round((lat - s) / dpp))
                    .num(Math.round((e - lon) * cos / dpp)).num(Math.round((lon - w) * cos / dpp));
        }
    }

    private static int scaleOf(int asked) {
        for (int s : SCALES) if (s == asked) return s;
        return FIRST_SCALE;
    }

    /** The location a map is drawn around: the user's location of that name, a place, else the selected one. */
    private double[] origin(String label, Ms2Handler.User u) {
        if (label != null) {
            for (Ms2Handler.Loc l : u.locs) if (l.label.equalsIgnoreCase(label.trim())) return new double[] {l.lon, l.lat};
            Data.Place p = data.find(label);
            if (p != null) return new double[] {p.lon, p.lat};
        }
        Ms2Handler.Loc l = u.loc(u.selected) != null ? u.loc(u.selected) : u.locs.get(0);
        return new double[] {l.lon, l.lat};
    }

    private TimeZone zone(Geo g) { return data.nearestPlace(g.lon, g.lat).tz; }

    /** The requested tiles t[i].x, t[i].y in the order sent. */
    private static List<int[]> tiles(Query q) {
        List<int[]> out = new ArrayList<>();
        for (int i = 0; q.get("t[" + i + "].x") != null; i++) out.add(new int[] {q.num("t[" + i + "].x", 0), q.num("t[" + i + "].y", 0)});
        return out;
    }

    /** The shared header: time value, frames, zoom ids, bounds, projection and text colour. */
    private static Bap header(int timeValue, int delay, int endDelay, String[] stamps, int w, int h, Geo g) {
        Bap frames = new Bap();
        for (int i = 0; i < stamps.length; i++) frames.rec(new Bap().num(i).str(stamps[i]).num(w).num(h));
        Bap zooms = new Bap();
        for (int s : SCALES) zooms.num(s);
        return new Bap().rec(new Bap().num(timeValue).rec(new Bap().num(delay).num(endDelay).lst(stamps.length, frames))
                .rec(new Bap().num(g.scale).lst(SCALES.length, zooms)).rec(g.bounds()).rec(new Bap().num(PROJECTION))
                .rec(new Bap().colour(0xFFFFFF)));
    }

    private static String time(long millis, TimeZone tz) {
        SimpleDateFormat f = new SimpleDateFormat("h:mm a");
        f.setTimeZone(tz);
        return f.format(new Date(millis));
    }

    /** The data time a map shows, in minutes; a request that names one keeps it, so its tiles match. */
    private static int timeValue(Query q) {
        int t = q.num("timeValue", -1);
        return t > 0 ? t : (int) (System.currentTimeMillis() / 60000);
    }

    // ---- weather map (TileSetLoader) ----

    private byte[] weather(Query q, Ms2Handler.User u) {
        Geo g = new Geo(origin(q.get("uloc"), u), scaleOf(q.num("scale", 0)), 0.02);
        int tw = q.num("tileW", 64), th = q.num("tileH", 64), tv = timeValue(q);
        double hours = (tv - System.currentTimeMillis() / 60000) / 60.0;
        Bap list = new Bap();
        List<int[]> tiles = tiles(q);
        boolean[] used = new boolean[CONDITIONS.length];
        for (int[] t : tiles) {
            Painter.View v = g.view(t[0] * tw, t[1] * th, tw, th);
            BufferedImage img = painter.base(v, Painter.MAP, false);
            painter.rain(v, img, hours);
            Bap markers = new Bap();
            int n = 0;
            for (Data.Station s : data.stations) {
                int x = (int) Math.floor(v.x(s.place.lon)), y = (int) Math.floor(v.y(s.place.lat));
                if (!v.holds(x, y)) continue;
                used[s.cond] = true;
                int dir = 0;
                for (int k = 0; k < POINTS.length; k++) if (POINTS[k].equals(s.windDir.trim())) dir = k * 225 / 10;
                markers.rec(new Bap().num(x).num(y).num(s.cond).num(s.windMph).colour(0xFFFFFF).none().colour(0xFFFFFF)
                        .num(dir).colour(0xFFFFFF).num(s.temp).colour(s.temp >= 80 ? 0xFF8040 : s.temp <= 40 ? 0x80C0FF : 0xFFFFFF));
                n++;
            }
            list.rec(new Bap().num(t[0]).num(t[1]).img(Painter.png(img)).lst(n, markers));
        }
        Bap icons = new Bap();
        int count = 0;
        for (int c = 1; c < used.length; c++)
            if (used[c]) { icons.rec(new Bap().num(c).img(Painter.png(Painter.weatherIcon(c, 16)))); count++; }
        Bap body = header(tv, 0, 0, new String[] {time(tv * 60000L, zone(g))}, tw, th, g).lst(count, icons).lst(tiles.size(), list);
        return new Bap().rec(body).bytes();
    }

    // ---- lightning (LightningData) ----

    /** Tiles with the strikes of the last maxBins minutes painted in, and no strike lists of their own. */
    private byte[] lightningTiles(Query q, Ms2Handler.User u) {
        Geo g = new Geo(origin(q.get("uloc"), u), scaleOf(q.num("scale", 0)), 0.02);
        int tw = q.num("tileW", 64), th = q.num("tileH", 64), tv = timeValue(q), bins = Math.max(1, Math.min(120, q.num("maxBins", 15)));
        TimeZone tz = zone(g);
        Bap list = new Bap();
        List<int[]> tiles = tiles(q);
        for (int[] t : tiles) {
            Painter.View v = g.view(t[0] * tw, t[1] * th, tw, th);
            BufferedImage img = painter.base(v, Painter.MAP, false);
            painter.rain(v, img, 0);
            if (q.num("paintStrikes", 1) != 0) {
                Graphics2D gr = img.createGraphics();
                List<List<int[]>> minutes = painter.strikes(v, bins, tv);
                for (int m = 0; m < minutes.size(); m++) {
                    gr.setColor(new Color(m >= minutes.size() - 5 ? 0xFFFFFF : 0xFFFF00));
                    for (int[] p : minutes.get(m)) { gr.drawLine(p[0] - 1, p[1], p[0] + 1, p[1]); gr.drawLine(p[0], p[1] - 1, p[0], p[1] + 1); }
                }
                gr.dispose();
            }
            list.rec(new Bap().rec(times(tv, bins, tz).lst(0, new Bap()))
                    .rec(new Bap().num(t[0]).num(t[1]).lst(1, new Bap().img(Painter.png(img)))));
        }
        Bap body = header(tv, 0, 0, new String[] {time(tv * 60000L, tz)}, tw, th, g).lst(tiles.size(), list);
        return new Bap().rec(body).bytes();
    }

    /** The strike animation: one map picture around the view and, per minute slot, the strikes on it as x,y shorts. */
    private byte[] strikeSheet(Query q, Ms2Handler.User u) {
        Geo g = new Geo(origin(q.get("uloc"), u), scaleOf(q.num("scale", 0)), 0.02);
        int w = q.num("tileW", 176), h = q.num("tileH", 176), bins = Math.max(1, Math.min(120, q.num("maxBins", 45)));
        int now = (int) (System.currentTimeMillis() / 60000);
        TimeZone tz = zone(g);
        Painter.View v = g.view(q.num("pixelOffset.X", 0), q.num("pixelOffset.Y", 0), w, h);
        BufferedImage img = painter.base(v, Painter.MAP, true);
        painter.rain(v, img, 0);
        List<List<int[]>> minutes = painter.strikes(v, bins, now);
        Bap polys = new Bap();
        int n = 0;
        for (int m = 0; m < minutes.size(); m++) {
            List<int[]> hits = minutes.get(m);
            if (hits.isEmpty()) continue; // an empty BIN has no item size
            ByteArrayOutputStream xy = new ByteArrayOutputStream();
            for (int[] p : hits) { xy.write(p[0] >> 8); xy.write(p[0]); xy.write(p[1] >> 8); xy.write(p[1]); }
            polys.rec(new Bap().raw(m).bin(hits.size(), xy.toByteArray()));
            n++;
        }
        Bap entry = new Bap().rec(times(now, bins, tz).lst(n, polys)).rec(new Bap().num(0).num(0).lst(1, new Bap().img(Painter.png(img))));
        Bap body = header(now, 250, 2000, new String[] {time(now * 60000L, tz)}, w, h, g).lst(1, new Bap().rec(entry));
        return new Bap().rec(body).bytes();
    }

    /** Start hour and minute of the oldest of the slots, one minute a slot and the slot count. */
    private static Bap times(int lastMinute, int slots, TimeZone tz) {
        java.util.Calendar c = java.util.Calendar.getInstance(tz);
        c.setTimeInMillis((lastMinute - slots + 1) * 60000L);
        return new Bap().num(c.get(java.util.Calendar.HOUR_OF_DAY)).num(c.get(java.util.Calendar.MINUTE)).num(60000).raw(slots);
    }

    // ---- radar loop (TileTable) ----

    private byte[] loopTiles(Query q, Ms2Handler.User u) {
        Geo g = new Geo(origin(q.get("uloc"), u), scaleOf(q.num("scale", 0)), 0.02);
        int tw = q.num("tileW", 64), th = q.num("tileH", 64), tv = timeValue(q);
        Bap list = new Bap();
        List<int[]> tiles = tiles(q);
        for (int[] t : tiles) {
            Painter.View v = g.view(t[0] * tw, t[1] * th, tw, th);
            BufferedImage img = painter.base(v, Painter.MAP, false);
            painter.rain(v, img, (tv - System.currentTimeMillis() / 60000) / 60.0);
            list.rec(new Bap().num(t[0]).num(t[1]).lst(1, new Bap().img(Painter.png(img))));
        }
        Bap body = header(tv, 0, 0, new String[] {time(tv * 60000L, zone(g))}, tw, th, g).lst(tiles.size(), list);
        return new Bap().rec(body).bytes();
    }

    /** The loop strip: one item at 0,0 holding the radar frames, 15 minutes apart, oldest first. */
    private byte[] loopStrip(Query q, Ms2Handler.User u) {
        Geo g = new Geo(origin(q.get("uloc"), u), scaleOf(q.num("scale", 0)), 0.02);
        int w = q.num("tileW", 176), h = q.num("tileH", 176), n = Math.max(1, Math.min(12, q.num("frames", 5)));
        long now = System.currentTimeMillis();
        TimeZone tz = zone(g);
        Painter.View v = g.view(q.num("pixelOffset.X", 0), q.num("pixelOffset.Y", 0), w, h);
        BufferedImage base = painter.base(v, Painter.MAP, true);
        Bap frames = new Bap();
        String[] stamps = new String[n];
        for (int i = 0; i < n; i++) {
            long at = now - (n - 1 - i) * 15 * 60000L;
            BufferedImage img = copy(base);
            painter.rain(v, img, (at - now) / 3600000.0);
            stamps[i] = time(at, tz);
            frames.img(Painter.png(img));
        }
        Bap body = header((int) (now / 60000), 500, 1500, stamps, w, h, g).lst(1, new Bap().rec(new Bap().num(0).num(0).lst(n, frames)));
        return new Bap().rec(body).bytes();
    }

    // ---- personal observations and storm watch (SpriteSheetData) ----

    /** A bubble: id, position, status, name and text. */
    private static final class Bubble {
        int id, status;
        double lon, lat;
        String name, label;
    }

    private List<Bubble> bubbleData(boolean storms) {
        List<Bubble> out = new ArrayList<>();
        if (storms) {
            for (int i = 0; i < data.alerts.size(); i++) {
                Data.Alert a = data.alerts.get(i);
                Bubble b = new Bubble();
                b.id = 1000 + i;
                b.status = 10 + a.kind;
                for (double[] p : a.poly) { b.lon += p[0] / a.poly.length; b.lat += p[1] / a.poly.length; }
                b.name = a.title;
                b.label = a.text;
                out.add(b);
            }
        } else {
            for (Data.Station s : data.stations) {
                Bubble b = new Bubble();
                b.id = Integer.parseInt(s.place.zip);
                b.status = s.cond;
                b.lon = s.place.lon;
                b.lat = s.place.lat;
                b.name = s.place.name();
                b.label = s.temp + "\u00b0, " + CONDITIONS[s.cond].toLowerCase() + ", wind " + s.windDir + " " + s.windMph + " mph";
                out.add(b);
            }
        }
        return out;
    }

    private byte[] bubbles(Query q, Ms2Handler.User u) {
        boolean storms = "storms".equals(q.get("layer"));
        double[] centre = origin(q.get("uloc"), u);
        if (storms && q.get("uloc") == null && !data.alerts.isEmpty()) {
            centre = new double[2];
            for (Bubble b : bubbleData(true)) { centre[0] += b.lon / data.alerts.size(); centre[1] += b.lat / data.alerts.size(); }
        }
        Geo g = new Geo(centre, scaleOf(q.num("scale", 0)), 0.04);
        int tw = q.num("tileW", 64), th = q.num("tileH", 64), tv = timeValue(q), frames = Math.max(1, Math.min(2, q.num("frames", 2)));
        List<Bubble> all = bubbleData(storms);
        Bap palette = new Bap();
        int colours = 0;
        if (storms) {
            String[] kinds = {"Warning", "Watch", "", "Advisory"};
            int[] rgb = {0xFF0000, 0xFFA000, 0, 0xFFFF00};
            for (int k = 1; k <= 4; k *= 2) { palette.rec(new Bap().num(10 + k).colour(rgb[k - 1]).str(kinds[k - 1])); colours++; }
        } else {
            for (int c = 1; c < CONDITIONS.length; c++) { palette.rec(new Bap().num(c).colour(CONDITION_RGB[c]).str(CONDITIONS[c])); colours++; }
        }
        Bap sprites = new Bap(), spots = new Bap();
        List<int[]> tiles = tiles(q);
        int spotCount = 0;
        for (int[] t : tiles) {
            Painter.View v = g.view(t[0] * tw, t[1] * th, tw, th);
            BufferedImage base = storms ? painter.alerts(v, true) : painter.base(v, Painter.MAP, false);
            Bap entries = new Bap();
            int n = 0;
            List<Bubble> here = new ArrayList<>();
            for (Bubble b : all) {
                int x = (int) Math.floor(v.x(b.lon)), y = (int) Math.floor(v.y(b.lat));
                if (!v.holds(x, y)) continue;
                entries.rec(new Bap().num(b.id).num(x).num(y));
                spots.rec(new Bap().num(b.id).num(b.status).str(b.name).str(b.label));
                here.add(b);
                n++;
                spotCount++;
            }
            Bap images = new Bap();
            for (int f = 0; f < frames; f++) images.img(Painter.png(bubbleFrame(base, v, here, storms, f)));
            sprites.rec(new Bap().lst(n, entries).rec(new Bap().num(t[0]).num(t[1]).lst(frames, images)));
        }
        Bap sheet = new Bap().lst(colours, palette).lst(tiles.size(), sprites).lst(spotCount, spots).bool(!storms);
        Bap body = header(tv, 0, 0, new String[] {time(tv * 60000L, zone(g))}, tw, th, g).rec(sheet);
        return new Bap().rec(body).bytes();
    }

    /** A tile with its bubbles: frame 0 the coloured bubbles, frame 1 the same with their values. */
    private static BufferedImage bubbleFrame(BufferedImage base, Painter.View v, List<Bubble> bubbles, boolean storms, int frame) {
        BufferedImage img = copy(base);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setFont(new Font("SansSerif", Font.BOLD, 9));
        for (Bubble b : bubbles) {
            int x = (int) Math.floor(v.x(b.lon)), y = (int) Math.floor(v.y(b.lat));
            int rgb = storms ? (b.status == 11 ? 0xFF0000 : b.status == 12 ? 0xFFA000 : 0xFFFF00) : CONDITION_RGB[b.status];
            g.setColor(new Color(rgb));
            g.fillOval(x - 6, y - 6, 12, 12);
            g.setColor(Color.BLACK);
            g.setStroke(new BasicStroke(1));
            g.drawOval(x - 6, y - 6, 12, 12);
            if (frame == 1 && !storms) {
                String t = b.label.substring(0, b.label.indexOf('\u00b0'));
                g.drawString(t, x - g.getFontMetrics().stringWidth(t) / 2, y + 3);
            }
        }
        g.dispose();
        return img;
    }

    /** ImageListRecord: the answer to a report of a bad observation. */
    private byte[] report(Query q) {
        String id = q.get("bubbleId"), name = null;
        for (Bubble b : bubbleData(false)) if (String.valueOf(b.id).equals(id)) name = b.name;
        String text = name == null ? "<p>That report was not found; it may have been removed already.</p>"
                : "<p>Thank you. The report from " + name + " has been flagged for review.</p>";
        return new Bap().rec(new Bap().rec(new Bap().str(text).lst(0, new Bap()))).bytes();
    }

    // ---- hurricanes ----

    private Data.Storm activeStorm() {
        for (Data.Storm s : data.storms) if (s.active) return s;
        return data.storms.get(0);
    }

    /** SpriteMapEntity: the track map, the storm symbol's spin frames, and one frame per track point. */
    private byte[] hurricane(Query q) {
        Data.Storm s = activeStorm();
        int w = q.num("w", 176), h = q.num("h", 180);
        double w0 = 180, e0 = -180, s0 = 90, n0 = -90;
        for (double[] p : s.track) { w0 = Math.min(w0, p[0]); e0 = Math.max(e0, p[0]); s0 = Math.min(s0, p[1]); n0 = Math.max(n0, p[1]); }
        double lat = (s0 + n0) / 2, cos = Math.cos(Math.toRadians(lat));
        double dpp = Math.max((n0 - s0 + 4) / h, (e0 - w0 + 4) * cos / w);
        Painter.View v = new Painter.View((w0 + e0) / 2, lat, dpp, w, h);
        TimeZone tz = data.nearestPlace(s.now()[0], s.now()[1]).tz;
        BufferedImage map = painter.track(v, s, tz);
        int spin = 4, size = 15;
        Bap symbol = new Bap();
        for (int f = 0; f < spin; f++) symbol.img(Painter.png(stormSymbol(size, f * 90 / spin, Painter.CATEGORY_RGB[Math.max(0, s.category) + 1])));
        Bap frames = new Bap();
        for (int i = 0; i < s.track.length; i++) {
            int x = (int) v.x(s.track[i][0]) - size / 2, y = (int) v.y(s.track[i][1]) - size / 2;
            frames.rec(new Bap().lst(1, new Bap().rec(new Bap().num(0).num(x).num(y).num(i % spin))));
        }
        Bap body = new Bap().num(4).num(1500).img(Painter.png(map))
                .lst(1, new Bap().rec(new Bap().lst(spin, symbol).num(0).num(spin))).lst(s.track.length, frames);
        return new Bap().rec(new Bap().rec(body)).bytes();
    }

    private static BufferedImage stormSymbol(int size, int degrees, int rgb) {
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.rotate(Math.toRadians(degrees), size / 2.0, size / 2.0);
        g.setColor(new Color(rgb));
        g.setStroke(new BasicStroke(2));
        g.drawArc(1, 1, size - 3, size - 3, 90, 120);
        g.drawArc(1, 1, size - 3, size - 3, 270, 120);
        g.fillOval(size / 2 - 3, size / 2 - 3, 6, 6);
        g.dispose();
        return img;
    }

    /** The hurricane loop (TileTable): one item at 0,0 with infrared frames of the storm, an hour apart; scale is the zoom. */
    private byte[] cloudLoop(Query q) {
        Data.Storm s = activeStorm();
        double[] now = s.now();
        int w = q.num("w", 176), h = q.num("h", 180), n = Math.max(1, Math.min(12, q.num("frames", 5)));
        Geo g = new Geo(new double[] {now[0], now[1]}, scaleOf(q.num("scale", 0)), 0.08);
        TimeZone tz = data.nearestPlace(now[0], now[1]).tz;
        Painter.View v = g.view(0, 0, w, h);
        BufferedImage base = painter.base(v, Painter.IR, true);
        long t = System.currentTimeMillis();
        Bap frames = new Bap();
        String[] stamps = new String[n];
        for (int i = 0; i < n; i++) {
            long at = t - (n - 1 - i) * 3600000L;
            BufferedImage img = copy(base);
            painter.clouds(v, img, (at - t) / 3600000.0, true);
            if (q.num("stampTime", 0) != 0) Painter.stamp(img, at, tz);
            stamps[i] = time(at, tz);
            frames.img(Painter.png(img));
        }
        Bap body = header((int) (t / 60000), 500, 1500, stamps, w, h, g).lst(1, new Bap().rec(new Bap().num(0).num(0).lst(n, frames)));
        return new Bap().rec(body).bytes();
    }

    private static BufferedImage copy(BufferedImage src) {
        BufferedImage img = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.drawImage(src, 0, 0, null);
        g.dispose();
        return img;
    }
}
