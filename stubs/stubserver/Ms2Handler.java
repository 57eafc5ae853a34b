/*
 * Stand-in for the weather server that the galveMex MIDlet (galveMex.GalveMexMidlet) calls at .../ms2. The action is
 * the req parameter, "<scope prefix>.<name>" (galveMex.ServiceActions); each reply is computed from the data files
 * (ms2.txt, promotions.txt, menu.txt, icons.txt, mml.txt and the shared places and forecasts) and from the users that
 * register here, and is written in BTP2 in the layout the MIDlet's reader for that action reads (unnamed.RecordList,
 * PairRecord, RecordingData, ItemData, ImageListRecord, LookupTable, ReceiptRecord). A refusal is an ERR record,
 * ERR{INT code; STR message}, with the protocol's codes: 4 unknown user, 3 trial over.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Random;

final class Ms2Handler implements HttpHandler {

    static final int UNKNOWN_USER = 4, TRIAL_OVER = 3;

    static final class Loc implements Serializable {
        private static final long serialVersionUID = 1L;
        int id;
        String label;
        double lon, lat;
        /** Notify bits: 1 warnings, 2 watches, 4 advisories, 8 statements, 16 lightning. */
        int notify;
    }

    static final class User implements Serializable {
        private static final long serialVersionUID = 1L;
        String code, pin, msid, device, promo, displayName;
        long since;
        /** Entry 0 is the current (follow-me) location, the others are the saved ones. */
        final List<Loc> locs = new ArrayList<>();
        int selected, nextId = 1;
        /** Notify Me set up (confirmed phone): sent as the update's first flag. */
        boolean alerts;

        Loc loc(int id) {
            for (Loc l : locs) if (l.id == id) return l;
            return null;
        }

        Loc add(Data.Place p, String label) {
            Loc l = new Loc();
            l.id = nextId++;
            l.label = label != null && label.trim().length() > 0 ? label.trim() : p.name();
            l.lon = p.lon;
            l.lat = p.lat;
            locs.add(l);
            return l;
        }
    }

    /** A refused request: the ERR record's code and message. */
    static final class Refusal extends RuntimeException {
        final int code;
        Refusal(int code, String message) { super(message); this.code = code; }
    }

    private static final class Node {
        String[] f;
        final List<Node> children = new ArrayList<>();
    }

    private final Data data;
    private final File dir, file;
    private final Random random = new Random();
    private Map<String, User> users = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Ms2Handler(Data data) {
        this.data = data;
        this.dir = new File(System.getProperty("stubserver.data", "stubs/data"));
        this.file = new File(System.getProperty("stubserver.ms2state", "target/stubserver-ms2.state"));
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                users = (Map<String, User>) in.readObject();
            } catch (Exception e) {
                System.out.println("stubserver: state " + file + " not read (" + e + "), starting empty");
            }
        }
    }

    public void handle(HttpExchange ex) throws IOException {
        byte[] body;
        Query q = Query.read(ex);
        try {
            synchronized (this) {
                body = answer(q);
            }
            System.out.println("stubserver: " + ex.getRequestMethod() + " " + ex.getRequestHeaders().getFirst("Host") + ex.getRequestURI().getPath() + " " + q.text + " -> " + body.length + " bytes");
        } catch (Refusal r) {
            body = new Bap().tagged("ERR", new Bap().num(r.code).str(r.getMessage())).bytes();
            System.out.println("stubserver: " + ex.getRequestURI().getPath() + " " + q.text + " -> ERR " + r.code + " " + r.getMessage());
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            body = new Bap().tagged("ERR", new Bap().num(1).str("The server could not answer: " + e)).bytes();
        }
        ex.getResponseHeaders().set("Content-Type", "application/octet-stream");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    byte[] answer(Query q) throws IOException {
        String req = q.get("req") == null ? "" : q.get("req");
        int dot = req.lastIndexOf('.');
        String scope = dot < 0 ? "" : req.substring(0, dot), action = req.substring(dot + 1);
        switch (action) {
            case "getPromotions": return promotions();
            case "register": return register(q);
            case "getBrand": return brand(q);
            case "getHelpMml": return page(q.get("helpItem"));
            case "getMatchingLocations": return matching(q.get("SearchString"));
            default: break;
        }
        User u = user(q);
        switch (action) {
            case "update": return update(q, u, scope);
            case "addLocation": return addLocation(q, u);
            case "deleteLocation": return deleteLocation(q, u);
            case "renameLocation": return renameLocation(q, u);
            case "setDisplayName": return displayName(q, u);
            case "setAlertConfig": return alertConfig(q, u);
            case "getForecasts": return forecasts(q, u, scope);
            case "getForecastText": return forecastText(q, u);
            case "getWeatherMap": case "getLightningMap": case "getRadarImage": case "getPersonalObsMap": case "reportBadPersObs": case "getHurricane": case "getCloudsImagery": return new Ms2Maps(data).answer(action, q, u);
            default: return Ms2Extras.answer(data, action, q, u, scope);
        }
    }

    /** The user that code and pin name; a demo user whose trial is over is refused. */
    private User user(Query q) throws IOException {
        User u = q.get("code") == null ? null : users.get(q.get("code"));
        if (u == null || !u.pin.equals(q.get("pin"))) throw new Refusal(UNKNOWN_USER, "This phone's registration was not found.");
        if (u.msid != null && u.msid.endsWith("demo")) {
            long days = Long.parseLong(settings().getProperty("trialDays", "14").trim());
            if (System.currentTimeMillis() - u.since > days * 24 * 3600 * 1000) throw new Refusal(TRIAL_OVER, "The trial period is over.");
        }
        return u;
    }

    // ---- start-up: promotions, registration, brand, configuration ----

    private byte[] promotions() throws IOException {
        List<String[]> rows = rows("promotions.txt");
        Bap list = new Bap();
        for (String[] r : rows) list.rec(new Bap().str(r[0]).str(r[1]));
        return new Bap().rec(new Bap().lst(rows.size(), list)).bytes();
    }

    /** A new user with the code the server gives and the pin the phone sent (else a new one); uloc is the first location. */
    private byte[] register(Query q) throws IOException {
        User u = new User();
        do u.code = String.valueOf(10000000 + random.nextInt(90000000)); while (users.containsKey(u.code));
        String pin = q.get("pin");
        u.pin = pin != null && pin.length() > 0 ? pin : String.valueOf(1000 + random.nextInt(9000));
        u.device = q.get("code");
        u.msid = q.get("msid");
        u.promo = q.get("promoId");
        u.since = System.currentTimeMillis();
        Data.Place home = place(q.get("uloc"));
        if (home == null) home = data.places.get(0);
        Loc current = u.add(home, null);
        current.id = 0;
        u.nextId = 1;
        u.selected = u.add(home, null).id;
        users.put(u.code, u);
        save();
        return new Bap().rec(new Bap().str(u.code).str(u.pin)).bytes();
    }

    private byte[] brand(Query q) throws IOException {
        Properties s = settings();
        String b = brandName(q, s);
        int w = q.num("w", 176), h = q.num("h", 208);
        int bg = colour(s, b, "background"), fg = colour(s, b, "foreground");
        String title = s.getProperty(b + ".title", ""), sub = s.getProperty(b + ".subtitle", ""), foot = s.getProperty(b + ".footer", "");
        byte[] splash = Painter.png(Painter.splash(w, h, bg, fg, title, sub, foot));
        byte[] thumb = Painter.png(Painter.splash(Math.max(1, w / 4), Math.max(1, h / 4), bg, fg, title, "", ""));
        byte[] hover = Painter.png(Painter.splash(w, h, colour(s, b, "highlight"), fg, title, sub, foot));
        Bap style = new Bap().text("0x000000").colour(colour(s, b, "shadow")).colour(colour(s, b, "border")).colour(colour(s, b, "alt"))
                .colour(colour(s, b, "dim")).colour(colour(s, b, "highlight")).colour(colour(s, b, "fill"));
        Bap colours = new Bap().colour(fg).colour(bg).colour(colour(s, b, "border")).colour(colour(s, b, "border"));
        Bap item = new Bap().num(brandId(s, b)).str(title).str(sub).str(foot).bool(true)
                .img(splash).img(thumb).img(null).rec(style).rec(colours).img(hover);
        return new Bap().rec(new Bap().bool(true).rec(item)).bytes();
    }

    /** RecordingData: theme, locations, menu, selected location, icons, flags. */
    private byte[] update(Query q, User u, String scope) throws IOException {
        Data.Place follow = place(q.get("followMeLoc"));
        if (follow != null) {
            Loc current = u.locs.get(0);
            current.lon = follow.lon;
            current.lat = follow.lat;
            current.label = follow.name();
            u.selected = 0;
        }
        int asked = q.num("locationId", -1);
        if (asked >= 0 && u.loc(asked) != null) u.selected = asked;
        if (u.loc(u.selected) == null) u.selected = u.locs.get(u.locs.size() > 1 ? 1 : 0).id;
        save();
        int w = q.num("w", 176);
        int iconSize = w >= 240 ? 24 : 16;
        Properties s = settings();

        Bap locs = new Bap();
        for (int i = 0; i < u.locs.size(); i++) {
            Loc l = u.locs.get(i);
            Data.Station st = data.nearestStation(l.lon, l.lat);
            Bap notify = new Bap();
            for (int bit = 1; bit <= 16; bit <<= 1) notify.bool((l.notify & bit) != 0);
            locs.rec(new Bap().num(l.id).num(i).str(l.label).num(st == null ? 0 : st.temp).rec(notify).num(i));
        }
        Loc sel = u.loc(u.selected);

        List<String[]> iconRows = rows("icons.txt");
        Bap icons = new Bap();
        for (String[] r : iconRows) icons.rec(new Bap().num(Integer.parseInt(r[0].trim())).img(Painter.png(icon(r, iconSize))));

        Bap flags = new Bap().bool(u.alerts).bool(false).bool(false);
        Bap body = new Bap().rec(theme(q, s)).rec(new Bap().lst(u.locs.size(), locs)).put(menu(menuTree(), scope, iconSize))
                .rec(new Bap().num(sel.id).str(sel.label)).lst(iconRows.size(), icons).rec(new Bap().rec(flags));
        return new Bap().rec(body).bytes();
    }

    /** Theme: 8 border images, header animation, 9 colours, 6 text colours, brand id, left/right/centre header images. */
    private Bap theme(Query q, Properties s) {
        String b = brandName(q, s);
        int w = q.num("w", 176), bg = colour(s, b, "background"), fg = colour(s, b, "foreground"), border = colour(s, b, "border");
        Bap t = new Bap();
        for (int i = 0; i < 8; i++) t.img(Painter.png(block(i < 4 ? (i < 2 ? 8 : 3) : 3, i < 4 ? (i < 2 ? 3 : 8) : 3, border)));
        int cell = 16, frames = 4;
        BufferedImage strip = Painter.spinner(frames, cell, colour(s, b, "focus"));
        Bap set = new Bap();
        for (int i = 0; i < frames; i++) set.img(Painter.png(strip.getSubimage(i * cell, 0, cell, cell)));
        t.rec(new Bap().num(cell).num(frames).num(cell).lst(frames, set));
        t.rec(new Bap().colour(bg).colour(border).colour(colour(s, b, "focus")).colour(colour(s, b, "alt")).colour(colour(s, b, "fill"))
                .colour(colour(s, b, "dim")).colour(colour(s, b, "shadow")).colour(colour(s, b, "highlight")).colour(colour(s, b, "focus")));
        t.rec(new Bap().colour(fg).colour(fg).colour(colour(s, b, "highlight")).colour(colour(s, b, "dim")).colour(colour(s, b, "shadow")).colour(colour(s, b, "dim")));
        t.num(brandId(s, b));
        int bar = w >= 240 ? 24 : 18;
        t.img(Painter.png(Painter.banner(bar, bar, colour(s, b, "alt"), fg, "", 10)));
        t.img(Painter.png(Painter.banner(bar, bar, colour(s, b, "alt"), fg, "", 10)));
        t.img(Painter.png(Painter.banner(w - 2 * bar, bar, bg, fg, s.getProperty(b + ".title", ""), bar * 2 / 3)));
        return t;
    }

    /** MENU = REC{ LST[n]{ REC{ REC{details}; MENU } } }, every node followed by its own children. */
    private Bap menu(List<Node> nodes, String scope, int iconSize) throws IOException {
        Bap list = new Bap();
        for (Node n : nodes) {
            String[] f = n.f;
            List<byte[]> images = new ArrayList<>();
            if (f.length > 7) for (String id : f[7].split(",")) if (id.trim().length() > 0) images.add(iconPng(id.trim(), iconSize));
            Bap imgs = new Bap();
            for (byte[] png : images) imgs.img(png);
            int dot = f[2].indexOf('.');
            Bap details = new Bap().str(f[0]).str(f[1]).str(f[2].substring(0, dot)).str(f[2].substring(dot + 1))
                    .rec(new Bap().str(f[3].replace("{scope}", scope)))
                    .rec(new Bap().str(f[4].replace("\\n", "\n")).lst(images.size(), imgs))
                    .rec(new Bap().str(f[5].replace("{scope}", scope)))
                    .num(Integer.parseInt(f[8])).num(f[6].trim().length() == 0 ? 0 : Integer.parseInt(f[6].trim()));
            list.rec(new Bap().rec(details).put(menu(n.children, scope, iconSize)));
        }
        return new Bap().rec(new Bap().lst(nodes.size(), list));
    }

    /** menu.txt as a tree; each row gets its line number as its id (field 8). */
    private List<Node> menuTree() throws IOException {
        List<Node> roots = new ArrayList<>();
        List<Node> path = new ArrayList<>();
        int id = 0;
        try (BufferedReader in = reader("menu.txt")) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.trim().length() == 0 || line.startsWith("#")) continue;
                int depth = 0;
                while (line.startsWith("  ", depth * 2)) depth++;
                Node n = new Node();
                String[] f = line.trim().split("\\|", -1);
                n.f = new String[9];
                for (int i = 0; i < 8; i++) n.f[i] = i < f.length ? f[i] : "";
                n.f[8] = String.valueOf(++id);
                while (path.size() > depth) path.remove(path.size() - 1);
                (depth == 0 ? roots : path.get(path.size() - 1).children).add(n);
                path.add(n);
            }
        }
        return roots;
    }

    // ---- locations ----

    private byte[] addLocation(Query q, User u) throws IOException {
        Data.Place p = place(q.get("uloc") != null ? q.get("uloc") : q.get("imageryLocation.origin"));
        if (p == null) throw new Refusal(1, "The location " + q.get("uloc") + " was not found.");
        Loc l = u.add(p, q.get("LocationName"));
        if (q.get("uloc") == null) {
            double[] at = new Ms2Maps(data).imageryPoint(q, u); l.lon = at[0]; l.lat = at[1];
            // a map point saved with no name is named after where it lies
            if (q.get("LocationName") == null || q.get("LocationName").trim().isEmpty()) l.label = String.format(java.util.Locale.US, "%.2f, %.2f", l.lat, l.lon);
        }
        u.selected = l.id;
        save();
        return new Bap().rec(new Bap().num(l.id).str(l.label)).bytes();
    }

    private byte[] deleteLocation(Query q, User u) throws IOException {
        Loc l = u.loc(q.num("locationId", -1));
        if (l == null || l.id == 0) throw new Refusal(1, "This location cannot be deleted.");
        if (u.locs.size() <= 2) throw new Refusal(1, "The last location cannot be deleted.");
        u.locs.remove(l);
        if (u.selected == l.id) u.selected = u.locs.get(1).id;
        save();
        return new Bap().rec(new Bap().num(l.id)).bytes();
    }

    private byte[] renameLocation(Query q, User u) throws IOException {
        Loc l = u.loc(q.num("locationId", -1));
        String name = q.get("locationName");
        if (l == null) throw new Refusal(1, "This location was not found.");
        if (name == null || name.trim().length() == 0) throw new Refusal(1, "Enter a name for the location.");
        l.label = name.trim();
        save();
        return new Bap().rec(new Bap().num(l.id).str(l.label)).bytes();
    }

    /** LookupTable: REC{LST[n]{REC{STR name; STR code}}}, the code "loc" + zipcode. */
    private byte[] matching(String text) {
        List<Data.Place> found = search(text);
        Bap list = new Bap();
        for (Data.Place p : found) list.rec(new Bap().str(p.name()).str("loc" + p.zip));
        return new Bap().rec(new Bap().lst(found.size(), list)).bytes();
    }

    private List<Data.Place> search(String text) {
        List<Data.Place> out = new ArrayList<>();
        String t = text == null ? "" : text.trim().toLowerCase();
        if (t.length() == 0) return out;
        for (Data.Place p : data.places)
            if (p.zip.startsWith(t) || p.city.toLowerCase().contains(t) || p.name().toLowerCase().startsWith(t)) out.add(p);
        return out;
    }

    /** A zipcode or "City, ST"; else the one place whose name holds the text. */
    private Data.Place place(String spec) {
        if (spec == null || spec.trim().length() == 0) return null;
        Data.Place p = data.find(spec);
        if (p != null) return p;
        List<Data.Place> found = search(spec);
        return found.size() == 1 ? found.get(0) : null;
    }

    // ---- display name, alert settings, MML pages ----

    /** ReceiptRecord: REC{BOOL recorded; STR}; a name that another user has is refused. */
    private byte[] displayName(Query q, User u) throws IOException {
        String name = q.get("displayName") == null ? "" : q.get("displayName").trim();
        for (User other : users.values())
            if (other != u && name.equalsIgnoreCase(other.displayName))
                throw new Refusal(1, "The name " + name + " is taken. Choose another.");
        if (name.length() == 0) return new Bap().rec(new Bap().bool(false).str("Enter a name.")).bytes();
        u.displayName = name;
        save();
        return new Bap().rec(new Bap().bool(true).str(name)).bytes();
    }

    private byte[] alertConfig(Query q, User u) throws IOException {
        Loc l = u.loc(q.num("locationId", u.selected));
        if (l == null) throw new Refusal(1, "This location was not found.");
        String[] keys = {"warnings", "watches", "advisories", "statements", "lightning"};
        l.notify = 0;
        for (int i = 0; i < keys.length; i++) if (q.num(keys[i], 0) != 0) l.notify |= 1 << i;
        save();
        return new Bap().rec(new Bap().num(l.notify)).bytes();
    }

    /** ImageListRecord: REC{REC{STR markup; LST[n]{IMG}}}. */
    private byte[] page(String topic) throws IOException {
        String text = "<p>No help is available for this item.</p>";
        String[] ids = new String[0];
        for (String[] r : rows("mml.txt"))
            if (r[0].equals(topic)) {
                text = r[1].replace("\\n", "\n");
                ids = r.length > 2 && r[2].trim().length() > 0 ? r[2].split(",") : new String[0];
            }
        Bap imgs = new Bap();
        for (String id : ids) imgs.img(iconPng(id.trim(), 32));
        return new Bap().rec(new Bap().rec(new Bap().str(text).lst(ids.length, imgs))).bytes();
    }

    // ---- forecasts ----

    private static final String[] CONDITIONS = {"", "Clear", "Partly cloudy", "Cloudy", "Rain", "Thunderstorms", "Snow", "Fog"};
    private static final String[] POINTS = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};

    private Loc forecastLoc(Query q, User u) {
        Loc l = u.loc(q.num("locationId", u.selected));
        if (l == null) throw new Refusal(1, "This location was not found.");
        return l;
    }

    /** GameDataLoader: REC{ LST[menu rows]; LST[hourly]; LST[outlook days]; LST[REC{INT 100*night+condition; IMG}] }. */
    private byte[] forecasts(Query q, User u, String scope) {
        Loc l = forecastLoc(q, u);
        Data.Station st = data.nearestStation(l.lon, l.lat);
        java.util.TimeZone tz = data.nearestPlace(l.lon, l.lat).tz;
        java.util.Calendar c = java.util.Calendar.getInstance(tz);
        String[][] rows = {
            {"Next hours", "Hours", "UI.12HourForecast", ""},
            {"Next days", "Days", "UI.OutlookForecast", ""},
            {"Forecast text", "Text", "MML.MML", "/ms2?req=" + scope + ".getForecastText&locationId=" + l.id},
            {"Graph", "Graph", "UI.Graph", "/ms2?req=" + scope + ".getForecastGraph"},
            {"Table", "Table", "MML.TabularMML", ""}};
        Bap menu = new Bap();
        for (int i = 0; i < rows.length; i++)
            menu.rec(new Bap().str(rows[i][0]).str(rows[i][1]).str(rows[i][2].substring(0, rows[i][2].indexOf('.')))
                    .str(rows[i][2].substring(rows[i][2].indexOf('.') + 1)).rec(new Bap().str(rows[i][3]))
                    .rec(new Bap().str(rows[i][2].contains("Tabular") ? table(st, c) : "").lst(0, new Bap()))
                    .rec(new Bap().str("req=" + scope + ".getHelpMml&helpItem=forecasts")).num(i + 1));
        int wind = 0;
        for (int i = 0; i < POINTS.length; i++) if (st.windDir.startsWith(POINTS[i]) && POINTS[i].length() >= POINTS[wind].length()) wind = i;
        Bap hours = new Bap();
        int panels = 4;
        for (int k = 0; k < panels; k++) {
            int hour = (c.get(java.util.Calendar.HOUR_OF_DAY) + 3 * k) % 24;
            int[] day = st.days[Math.min(st.days.length - 1, (c.get(java.util.Calendar.HOUR_OF_DAY) + 3 * k) / 24)];
            double warm = (1 + Math.cos((hour - 15) * Math.PI / 12)) / 2;
            int temp = k == 0 ? st.temp : (int) Math.round(day[1] + (day[0] - day[1]) * warm);
            boolean night = hour < 6 || hour >= 19;
            String label = (hour % 12 == 0 ? 12 : hour % 12) + (hour < 12 ? " AM" : " PM");
            hours.rec(new Bap().str(label).num(night ? 1 : 0).num(k == 0 ? st.cond : day[2]).str(CONDITIONS[k == 0 ? st.cond : day[2]])
                    .num(temp).num(day[3]).num(st.rh).rec(new Bap().num(st.windMph).num(wind)));
        }
        Bap days = new Bap();
        for (int d = 0; d < st.days.length; d++) {
            days.rec(new Bap().str(dayName(c, d)).num(st.days[d][2]).str(CONDITIONS[st.days[d][2]]).num(st.days[d][0]).num(st.days[d][1]).num(st.days[d][3]));
        }
        int size = q.num("iconSize", 48);
        Bap icons = new Bap();
        for (int night = 0; night <= 1; night++)
            for (int cond = 1; cond < CONDITIONS.length; cond++)
                icons.rec(new Bap().num(100 * night + cond).img(Painter.png(Painter.weatherIcon(cond, size))));
        return new Bap().rec(new Bap().lst(rows.length, menu).lst(panels, hours).lst(st.days.length, days).lst(2 * (CONDITIONS.length - 1), icons)).bytes();
    }

    /** "Today", then the short names of the week days that follow. */
    private static String dayName(java.util.Calendar c, int d) {
        return d == 0 ? "Today" : new String[] {"Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat"}[(c.get(java.util.Calendar.DAY_OF_WEEK) - 1 + d) % 7];
    }

    /** The days as a table: a link row per day, its name as the text with the label (":") after it, its numbers as the description. */
    private static String table(Data.Station st, java.util.Calendar c) {
        StringBuilder t = new StringBuilder("<title>Table</title><h1>High / low / rain</h1>");
        for (int d = 0; d < st.days.length; d++)
            t.append("<ll ':'><lt>").append(dayName(c, d)).append("</lt><ld>").append(st.days[d][0])
                    .append(" / ").append(st.days[d][1]).append(" / ").append(st.days[d][3]).append("%</ld></ll>");
        return t.toString();
    }

    /** The days of the forecast as MML text (ImageListRecord). */
    private byte[] forecastText(Query q, User u) {
        Loc l = forecastLoc(q, u);
        Data.Station st = data.nearestStation(l.lon, l.lat);
        StringBuilder t = new StringBuilder("<title>" + l.label + "</title><p>Now " + st.temp + "\u00b0, " + CONDITIONS[st.cond].toLowerCase()
                + ", wind " + st.windDir + " " + st.windMph + " mph, humidity " + st.rh + "%.</p>");
        for (int d = 0; d < st.days.length; d++)
            t.append("<p><b>").append(d == 0 ? "Today" : "Day " + (d + 1)).append(":</b> ").append(CONDITIONS[st.days[d][2]])
                    .append(". High ").append(st.days[d][0]).append(", low ").append(st.days[d][1]).append(". Chance of rain ").append(st.days[d][3]).append("%.</p>");
        return new Bap().rec(new Bap().rec(new Bap().str(t.toString()).lst(0, new Bap()))).bytes();
    }

    // ---- pictures, files, state ----

    private byte[] iconPng(String id, int size) throws IOException {
        for (String[] r : rows("icons.txt")) if (r[0].trim().equals(id)) return Painter.png(icon(r, size));
        return null;
    }

    private static BufferedImage icon(String[] r, int size) {
        String v = r[2].trim();
        switch (r[1].trim()) {
            case "weather": return Painter.weatherIcon(Integer.parseInt(v), size);
            case "alert": return Painter.alertIcon(Integer.decode(v), size);
            default: return Painter.dot(Integer.decode(v), size);
        }
    }

    private static BufferedImage block(int w, int h, int rgb) {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(rgb));
        g.fillRect(0, 0, w, h);
        g.dispose();
        return img;
    }

    private static String brandName(Query q, Properties s) {
        String b = q.get("brand");
        return b != null && s.getProperty(b + ".id") != null ? b : s.getProperty("brand", "");
    }

    private static int brandId(Properties s, String b) { return Integer.parseInt(s.getProperty(b + ".id", "0").trim()); }

    private static int colour(Properties s, String b, String key) { return Integer.decode(s.getProperty(b + "." + key, "0x000000").trim()); }

    private Properties settings() throws IOException {
        Properties p = new Properties();
        try (BufferedReader in = reader("ms2.txt")) {
            p.load(in);
        }
        return p;
    }

    private BufferedReader reader(String name) throws IOException {
        return new BufferedReader(new InputStreamReader(new FileInputStream(new File(dir, name)), StandardCharsets.UTF_8));
    }

    private List<String[]> rows(String name) throws IOException {
        List<String[]> out = new ArrayList<>();
        try (BufferedReader in = reader(name)) {
            for (String line; (line = in.readLine()) != null; )
                if (line.trim().length() > 0 && !line.startsWith("#")) out.add(line.split("\\|", -1));
        }
        return out;
    }

    private void save() {
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(users);
        } catch (Exception e) {
            System.out.println("stubserver: state not saved to " + file + ": " + e);
        }
    }
}
