/*
 * Stand-in for the weather servers' data: reads the small files in stubs/data (places, observations and
 * forecasts, rain cells, cloud decks, alerts, tropical storms, messages, brand, coastlines) and answers
 * the look-ups and geography the replies are computed from.
 */
package stubserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.TimeZone;

final class Data {

    static final class Place {
        String zip, city, state;
        double lon, lat;
        TimeZone tz;
        String name() { return city + ", " + state; }
    }

    static final class Station {
        Place place;
        int temp, cond, rh, windMph, avgHi, avgLo, recHi, recHiYear, recLo, recLoYear;
        String windDir, pressure, trend;
        int[][] days; // hi, lo, cond, rain %
    }

    /** A rain cell or a cloud deck moving on a straight line; value is peak dBZ or cloud top in C. */
    static final class Cell {
        double lon, lat, radiusKm, value, dir, kmh, strikes;
        double[] at(double hours) { return move(lon, lat, dir, kmh * hours); }
    }

    static final class Alert {
        int kind, issued, expires, color;
        String title, text;
        double[][] poly;
    }

    static final class Storm {
        String name;
        boolean active;
        int category, wind, pressure, dir, mph;
        double[][] track; // lon, lat, hours from now, category
        double[] now() { for (double[] p : track) if (p[2] == 0) return p; return track[0]; }
    }

    static final class Message { int id; String title, text; }

    final List<Place> places = new ArrayList<>();
    final List<Station> stations = new ArrayList<>();
    final List<Cell> rain = new ArrayList<>(), clouds = new ArrayList<>();
    final List<Alert> alerts = new ArrayList<>();
    final List<Storm> storms = new ArrayList<>();
    final List<Message> messages = new ArrayList<>();
    final List<double[][]> land = new ArrayList<>(), lakes = new ArrayList<>();
    final Properties brand = new Properties();

    Data(File dir) throws IOException {
        for (String[] r : rows(new File(dir, "locations.txt"))) {
            Place p = new Place();
            p.zip = r[0]; p.city = r[1]; p.state = r[2];
            p.lon = d(r[3]); p.lat = d(r[4]); p.tz = TimeZone.getTimeZone(r[5]);
            places.add(p);
        }
        for (String[] r : rows(new File(dir, "forecasts.txt"))) {
            Station s = new Station();
            s.place = byZip(r[0]);
            s.temp = i(r[1]); s.cond = i(r[2]); s.rh = i(r[3]); s.windDir = r[4]; s.windMph = i(r[5]);
            s.pressure = r[6]; s.trend = r[7]; s.avgHi = i(r[8]); s.avgLo = i(r[9]);
            s.recHi = i(r[10]); s.recHiYear = i(r[11]); s.recLo = i(r[12]); s.recLoYear = i(r[13]);
            String[] days = r[14].trim().split(" +");
            s.days = new int[days.length][];
            for (int k = 0; k < days.length; k++) {
                String[] f = days[k].split("/");
                s.days[k] = new int[] {i(f[0]), i(f[1]), i(f[2]), i(f[3])};
            }
            if (s.place != null) stations.add(s);
        }
        for (String[] r : rows(new File(dir, "storms.txt"))) rain.add(cell(r, r[6]));
        for (String[] r : rows(new File(dir, "clouds.txt"))) clouds.add(cell(r, "0"));
        for (String[] r : rows(new File(dir, "alerts.txt"))) {
            Alert a = new Alert();
            a.kind = i(r[0]); a.title = r[1]; a.color = Integer.parseInt(r[2].substring(2), 16);
            a.issued = i(r[3]); a.expires = i(r[4]); a.poly = points(r[5]); a.text = r[6].replace("\\n", "\n");
            alerts.add(a);
        }
        for (String[] r : rows(new File(dir, "hurricanes.txt"))) {
            Storm s = new Storm();
            s.name = r[0]; s.active = "1".equals(r[1]); s.category = i(r[2]); s.wind = i(r[3]);
            s.pressure = i(r[4]); s.dir = i(r[5]); s.mph = i(r[6]); s.track = points(r[7]);
            storms.add(s);
        }
        for (String[] r : rows(new File(dir, "messages.txt"))) {
            Message m = new Message();
            m.id = i(r[0]); m.title = r[1]; m.text = r[2];
            messages.add(m);
        }
        for (String[] r : rows(new File(dir, "coast.txt"))) ("land".equals(r[0]) ? land : lakes).add(points(r[1]));
        try (InputStreamReader in = new InputStreamReader(new FileInputStream(new File(dir, "brand.txt")), StandardCharsets.UTF_8)) {
            brand.load(in);
        }
    }

    Place byZip(String zip) {
        for (Place p : places) if (p.zip.equals(zip)) return p;
        return null;
    }

    /** A zipcode, or "City,ST" in any case and spacing. */
    Place find(String spec) {
        if (spec == null) return null;
        spec = spec.trim();
        int comma = spec.lastIndexOf(',');
        if (comma < 0) return byZip(spec);
        String city = spec.substring(0, comma).trim(), st = spec.substring(comma + 1).trim();
        for (Place p : places) if (p.city.equalsIgnoreCase(city) && p.state.equalsIgnoreCase(st)) return p;
        return null;
    }

    Place nearestPlace(double lon, double lat) {
        Place best = null;
        for (Place p : places) if (best == null || km(lon, lat, p.lon, p.lat) < km(lon, lat, best.lon, best.lat)) best = p;
        return best;
    }

    Station nearestStation(double lon, double lat) {
        Station best = null;
        for (Station s : stations)
            if (best == null || km(lon, lat, s.place.lon, s.place.lat) < km(lon, lat, best.place.lon, best.place.lat)) best = s;
        return best;
    }

    Storm storm(String name) {
        for (Storm s : storms) if (s.name.equalsIgnoreCase(name)) return s;
        return null;
    }

    int newestMessage() {
        int id = 0;
        for (Message m : messages) id = Math.max(id, m.id);
        return id;
    }

    /** Warning 1, watch 2 and advisory 4 bits of the alerts whose area holds the point. */
    int alertBits(double lon, double lat) {
        int bits = 0;
        for (Alert a : alerts) if (inside(a.poly, lon, lat)) bits |= a.kind;
        return bits;
    }

    static boolean inside(double[][] poly, double x, double y) {
        boolean in = false;
        for (int i = 0, j = poly.length - 1; i < poly.length; j = i++)
            if ((poly[i][1] > y) != (poly[j][1] > y)
                    && x < (poly[j][0] - poly[i][0]) * (y - poly[i][1]) / (poly[j][1] - poly[i][1]) + poly[i][0]) in = !in;
        return in;
    }

    static double km(double lon1, double lat1, double lon2, double lat2) {
        double dx = (lon2 - lon1) * 111.32 * Math.cos(Math.toRadians((lat1 + lat2) / 2)), dy = (lat2 - lat1) * 110.57;
        return Math.sqrt(dx * dx + dy * dy);
    }

    static double[] move(double lon, double lat, double dirDeg, double km) {
        double a = Math.toRadians(dirDeg);
        return new double[] {lon + km * Math.sin(a) / (111.32 * Math.cos(Math.toRadians(lat))), lat + km * Math.cos(a) / 110.57};
    }

    private static Cell cell(String[] r, String strikes) {
        Cell c = new Cell();
        c.lon = d(r[0]); c.lat = d(r[1]); c.radiusKm = d(r[2]); c.value = d(r[3]);
        c.dir = d(r[4]); c.kmh = d(r[5]); c.strikes = d(strikes);
        return c;
    }

    private static double[][] points(String s) {
        String[] p = s.trim().split(" +");
        double[][] out = new double[p.length][];
        for (int k = 0; k < p.length; k++) {
            String[] f = p[k].split(",");
            out[k] = new double[f.length];
            for (int n = 0; n < f.length; n++) out[k][n] = d(f[n]);
        }
        return out;
    }

    private static List<String[]> rows(File f) throws IOException {
        List<String[]> out = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; )
                if (line.trim().length() > 0 && !line.startsWith("#")) out.add(line.split("\\|", -1));
        }
        return out;
    }

    private static double d(String s) { return Double.parseDouble(s.trim()); }
    private static int i(String s) { return Integer.parseInt(s.trim()); }
}
