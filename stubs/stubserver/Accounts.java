/*
 * Stand-in server: the accounts that the phone MIDlet registers (code and pin), each with its locations,
 * current location, Notify Me settings, snooze and last message read. Kept in a file so that a restart of
 * the stand-in does not lose what the MIDlet has stored.
 */
package stubserver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

final class Accounts {

    static final class Loc implements Serializable {
        private static final long serialVersionUID = 1L;
        String hoid, label;
        double lon, lat;
        int subscribed; // notify bits: 1 warnings, 2 watches, 4 advisories, 8 lightning
    }

    static final class Account implements Serializable {
        private static final long serialVersionUID = 1L;
        String code, pin, device, msid; // msid: the suite id it registered with
        final List<Loc> locs = new ArrayList<>();
        String current;
        String phone, confirmCode;
        boolean registered, notify;
        long snoozeUntil;
        int lastMessage;

        Loc loc(String hoid) {
            for (Loc l : locs) if (l.hoid.equals(hoid)) return l;
            return null;
        }

        Loc current() {
            Loc l = loc(current);
            return l != null ? l : locs.get(0);
        }

        boolean snoozed() { return snoozeUntil > System.currentTimeMillis(); }

        /** Header flags: 8 always (locations can be chosen), 1 notify on, 2 snoozed. */
        int flags() { return 8 | (notify ? 1 : 0) | (snoozed() ? 2 : 0); }

        Loc add(Data.Place p) {
            for (Loc l : locs) if (l.lon == p.lon && l.lat == p.lat) return l;
            Loc l = new Loc();
            l.hoid = p.name();
            for (int n = 2; loc(l.hoid) != null; n++) l.hoid = p.name() + " " + n;
            l.label = l.hoid;
            l.lon = p.lon;
            l.lat = p.lat;
            locs.add(l);
            return l;
        }
    }

    private final File file;
    private final Random random = new Random();
    private Map<String, Account> byCode = new LinkedHashMap<>();

    @SuppressWarnings("unchecked")
    Accounts(File file) {
        this.file = file;
        if (file.isFile()) {
            try (ObjectInputStream in = new ObjectInputStream(new FileInputStream(file))) {
                byCode = (Map<String, Account>) in.readObject();
            } catch (Exception e) {
                System.out.println("stubserver: state " + file + " not read (" + e + "), starting empty");
            }
        }
    }

    synchronized Account find(String code, String pin) {
        Account a = code == null ? null : byCode.get(code);
        return a != null && a.pin.equals(pin) ? a : null;
    }

    synchronized Account byDevice(String device) {
        if (device != null) for (Account a : byCode.values()) if (device.equals(a.device)) return a;
        return null;
    }

    /** A new account for the device (replacing its old one) with the place as its only location. */
    synchronized Account register(String device, String pin, String msid, Data.Place home) {
        Account old = byDevice(device);
        if (old != null) byCode.remove(old.code);
        Account a = new Account();
        do a.code = String.valueOf(10000000 + random.nextInt(90000000)); while (byCode.containsKey(a.code));
        a.pin = pin != null && pin.length() > 0 ? pin : String.valueOf(1000 + random.nextInt(9000));
        a.device = device;
        a.msid = msid;
        a.current = a.add(home).hoid;
        byCode.put(a.code, a);
        return a;
    }

    synchronized void save() {
        if (file == null) return;
        try (ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file))) {
            out.writeObject(byCode);
        } catch (Exception e) {
            System.out.println("stubserver: state not saved to " + file + ": " + e);
        }
    }
}
