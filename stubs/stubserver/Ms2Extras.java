/*
 * Stand-in for the weather server (galveMex /ms2), continued: the actions Ms2Handler hands on. The forecast graph
 * (unnamed.ImageBundle), personal observations (IconTable, then ImageListRecord), Notify Me (alertRegister,
 * alertConfirmation, whose bodies are not read; alertEnable/Disable/Snooze, ImageListRecord) and the weather quiz
 * (RecordBook, then ImageListRecord), each computed from the request, the user and the shared data.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class Ms2Extras {

    private static final String[] MOODS = {"Happy", "Fine", "Gloomy", "Grumpy"};
    private static final int[] MOOD_COLOURS = {0xF0C020, 0x60B060, 0x7080A0, 0xC04040};
    /** The last row opens the form's own text entry (RequestForm), whose text comes as CustObs. */
    private static final String[] FEELS = {"Cold", "Cool", "Mild", "Warm", "Hot", "Custom..."};
    private static final String[] CONDITIONS = {"Clear", "Partly cloudy", "Cloudy", "Rain", "Thunderstorms", "Snow", "Fog"};
    /** Reports sent, by user code. */
    private static final Map<String, List<String>> reports = new HashMap<>();
    /** Phone numbers waiting for their confirmation number, by user code. */
    private static final Map<String, String[]> pending = new HashMap<>();
    private static final Map<String, int[]> scores = new HashMap<>();

    private Ms2Extras() {
    }

    static byte[] answer(Data data, String action, Query q, Ms2Handler.User u, String scope) {
        switch (action) {
            case "getForecastGraph": return graph(data, q, u);
            case "getPersonalObsData": return obsData();
            case "submitPersonalObs": return submitObs(q, u);
            case "alertRegister": return alertRegister(q, u);
            case "alertConfirmation": return alertConfirmation(q, u);
            case "alertEnable": u.alerts = true; return page("<title>Alerts on</title><p>Weather alerts are on for this phone.</p>");
            case "alertDisable": u.alerts = false; return page("<title>Alerts off</title><p>Weather alerts are off for this phone.</p>");
            case "alertSnooze": return page("<title>Alerts snoozed</title><p>Weather alerts are snoozed.</p>");
            case "wxQuizGetQuiz": return quiz(data, u);
            case "wxQuizSubmitScore": return score(q, u);
            default: throw new Ms2Handler.Refusal(1, "This request is not offered: " + q.get("req"));
        }
    }

    /** ImageBundle: REC{ LST[1]{REC{STR name; IMG legend}} IMG graph; STR; INT days }: highs and lows by day. */
    private static byte[] graph(Data data, Query q, Ms2Handler.User u) {
        Ms2Handler.Loc l = u.loc(q.num("locationId", u.selected));
        if (l == null) throw new Ms2Handler.Refusal(1, "This location was not found.");
        Data.Station st = data.nearestStation(l.lon, l.lat);
        int days = st.days.length, h = Math.max(40, Math.min(q.num("h", 160), q.num("maxHeight", 400)));
        int w = Math.max(q.num("w", 176), Math.min(48 * days, q.num("maxWidth", 1000)));
        int min = Integer.MAX_VALUE, max = Integer.MIN_VALUE;
        for (int[] d : st.days) { min = Math.min(min, d[1]); max = Math.max(max, d[0]); }
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, w, h);
        int col = w / days, top = 14, span = Math.max(1, max - min), plot = h - 2 * top;
        for (int d = 0; d < days; d++) {
            int x = d * col + col / 2, yHi = top + (max - st.days[d][0]) * plot / span, yLo = top + (max - st.days[d][1]) * plot / span;
            g.setColor(new Color(0x4080C0));
            g.fillRect(x - 3, yHi, 6, Math.max(1, yLo - yHi));
            g.setColor(Color.BLACK);
            g.drawString(String.valueOf(st.days[d][0]), x - 8, Math.max(10, yHi - 2));
            g.drawString(String.valueOf(st.days[d][1]), x - 8, Math.min(h - 2, yLo + 12));
        }
        g.dispose();
        byte[] legend = Painter.png(Painter.dot(0x4080C0, 12));
        return new Bap().rec(new Bap().lst(1, new Bap().rec(new Bap().str("High and low").img(legend)))
                .img(Painter.png(img)).str(l.label).num(days)).bytes();
    }

    /** IconTable: moods with icons, feels-like, conditions, and a note. */
    private static byte[] obsData() {
        Bap moods = new Bap(), feels = new Bap(), conds = new Bap();
        for (int i = 0; i < MOODS.length; i++) moods.rec(new Bap().num(i + 1).str(MOODS[i]).img(Painter.png(Painter.dot(MOOD_COLOURS[i], 16))));
        for (int i = 0; i < FEELS.length; i++) feels.rec(new Bap().num(i + 1).str(FEELS[i]));
        for (int i = 0; i < CONDITIONS.length; i++) conds.rec(new Bap().num(i + 1).str(CONDITIONS[i]));
        return new Bap().rec(new Bap().lst(MOODS.length, moods).lst(FEELS.length, feels).lst(CONDITIONS.length, conds)
                .str("Reports show on the report map.")).bytes();
    }

    /** The report is kept for the user and repeated back as an MML page (ImageListRecord). */
    private static byte[] submitObs(Query q, Ms2Handler.User u) {
        if (u.displayName == null) throw new Ms2Handler.Refusal(1, "Set a display name first.");
        int mood = q.num("mood", 0), cond = q.num("condition", 0), feels = q.num("feelsLike", 0);
        String feel = q.get("CustObs") != null ? q.get("CustObs") : feels >= 1 && feels <= FEELS.length ? FEELS[feels - 1] : null;
        // the form sends only the fields chosen, at least one of them
        boolean hasMood = mood >= 1 && mood <= MOODS.length, hasCond = cond >= 1 && cond <= CONDITIONS.length, hasFeel = feel != null && feel.trim().length() > 0;
        if (!hasMood && !hasCond && !hasFeel) throw new Ms2Handler.Refusal(1, "The report is empty.");
        String text = (hasCond ? ", " + CONDITIONS[cond - 1] : "") + (hasFeel ? ", feels " + feel.trim() : "")
                + (hasMood ? ", " + MOODS[mood - 1].toLowerCase() : "");
        text = u.displayName + " at " + q.get("uloc") + ": " + text.substring(2);
        reports.computeIfAbsent(u.code, k -> new ArrayList<>()).add(text);
        return page("<title>Report sent</title><p>" + text + ".</p><p>Reports sent: " + reports.get(u.code).size() + "</p>");
    }

    /** A confirmation number for the phone number, sent (here: logged) as a text message would be. */
    private static byte[] alertRegister(Query q, Ms2Handler.User u) {
        String phone = q.get("phoneNumber") == null ? "" : q.get("phoneNumber").replaceAll("[^0-9]", "");
        if (phone.length() < 7) throw new Ms2Handler.Refusal(1, "Enter the phone's number with its area code.");
        String conf = String.valueOf(1000 + Math.abs((u.code + phone).hashCode()) % 9000);
        pending.put(u.code, new String[] {phone, conf});
        System.out.println("stubserver: text message to " + phone + ": confirmation number " + conf);
        return ok();
    }

    private static byte[] alertConfirmation(Query q, Ms2Handler.User u) {
        String[] p = pending.get(u.code);
        if (p == null || !p[1].equals(q.get("confNumber"))) throw new Ms2Handler.Refusal(1, "The confirmation number is not right.");
        pending.remove(u.code);
        u.alerts = true;
        return ok();
    }

    /** RecordBook: version, player, seconds to the first countdown step, seconds per step, LST{REC{STR question; LST{REC{STR answer; INT right}}}}. */
    private static byte[] quiz(Data data, Ms2Handler.User u) {
        if (u.displayName == null) throw new Ms2Handler.Refusal(1, "Set a display name first.");
        Ms2Handler.Loc l = u.loc(u.selected);
        Data.Station st = data.nearestStation(l.lon, l.lat);
        String[][] qs = {
            {"What is the temperature at " + l.label + " now?", st.temp + "\u00b0", (st.temp + 7) + "\u00b0", (st.temp - 9) + "\u00b0", (st.temp + 15) + "\u00b0"},
            {"Which way does the wind blow from at " + l.label + "?", st.windDir, opposite(st.windDir), "Calm", "Variable"},
            {"What is tomorrow's high at " + l.label + "?", st.days[Math.min(1, st.days.length - 1)][0] + "\u00b0",
                (st.days[Math.min(1, st.days.length - 1)][0] - 6) + "\u00b0", (st.days[Math.min(1, st.days.length - 1)][0] + 5) + "\u00b0",
                (st.days[Math.min(1, st.days.length - 1)][0] - 12) + "\u00b0"}};
        Bap list = new Bap();
        for (int i = 0; i < qs.length; i++) {
            // four answers: value 4 is the right one, 1 to 3 are taken away in that order as the countdown runs
            Bap answers = new Bap();
            for (int a = 0; a < 4; a++) answers.rec(new Bap().str(qs[i][1 + a]).num(a == 0 ? 4 : a));
            list.rec(new Bap().str(qs[i][0]).lst(4, answers));
        }
        return new Bap().rec(new Bap().str("1").str(u.displayName).num(5).num(1).lst(qs.length, list)).bytes();
    }

    private static byte[] score(Query q, Ms2Handler.User u) {
        int score = q.num("QuizScore", 0);
        int[] s = scores.computeIfAbsent(u.code, k -> new int[2]);
        s[0] = Math.max(s[0], score);
        s[1]++;
        return page("<title>Quiz</title><p>" + u.displayName + ", your score is <b>" + score + "</b>.</p><p>Best: " + s[0] + " in " + s[1] + " quizzes.</p>");
    }

    private static String opposite(String dir) {
        String[] p = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        for (int i = 0; i < p.length; i++) if (p[i].equals(dir)) return p[(i + 4) % 8];
        return "N";
    }

    private static byte[] page(String text) {
        return new Bap().rec(new Bap().rec(new Bap().str(text).lst(0, new Bap()))).bytes();
    }

    private static byte[] ok() {
        return new Bap().rec(new Bap().bool(true)).bytes();
    }
}
