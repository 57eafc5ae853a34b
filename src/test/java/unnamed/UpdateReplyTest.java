package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

public class UpdateReplyTest {

    /** The emulator's default device, without a window, for fonts and images. */
    @BeforeClass
    public static void startDevice() {
        EmulatorContext context = new EmulatorContext() {
            private final DisplayComponent component = new NoUiDisplayComponent();
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() { return component; }
            public InputMethod getDeviceInputMethod() { return input; }
            public DeviceDisplay getDeviceDisplay() { return display; }
            public FontManager getDeviceFontManager() { return fonts; }
            public InputStream getResourceAsStream(String name) { return getClass().getResourceAsStream(name); }
            public boolean platformRequest(String url) { return false; }
        };
        ArrayList params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        new Common(context).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false),
                J2SEDevice.class);
    }

    /**
     * An "update" reply with theme, two locations, a two-level menu, one icon and the flags is read
     * into RecordingData.
     */
    @Test
    public void updateReplyFillsThemeLocationsMenuAndIcons() throws Exception {
        byte[] none = Btp2.img(new byte[0]);
        byte[] theme = Btp2.rec("REC", none, none, none, none, none, none, none, none,
                Btp2.rec("REC", Btp2.integer(8), Btp2.integer(0), Btp2.integer(8), Btp2.lst()),
                Btp2.rec("REC", Btp2.text("0x102030"), Btp2.text("0x800000"), Btp2.text("0x000080"), Btp2.text(""),
                        Btp2.text(""), Btp2.text("0xD0D0D0"), Btp2.text(""), Btp2.text("0xC0C0C0"), Btp2.text("0xB0B0B0")),
                Btp2.rec("REC", Btp2.text("0x111111"), Btp2.text("0xFFFFFF"), Btp2.text("0xFF0000"), Btp2.text(""),
                        Btp2.text("0x222222"), Btp2.text("0x333333")),
                Btp2.integer(7), none, none, none);
        byte[] locations = Btp2.rec("REC", Btp2.lst(
                location(100, 0, "Current location", 71, true),
                location(205, 1, "Galveston, TX", -5, false)));
        byte[] menu = Btp2.rec("REC", Btp2.lst(
                menuItem("Maps", "Maps", "Submenu", "Submenu", "", 1, 11,
                        Btp2.rec("REC", Btp2.lst(
                                menuItem("Radar", "Rdr", "UI", "TiledWxMap", "req=wx.getRadar", 2, 12, emptyMenu())))),
                menuItem("About", "About", "UI", "About", "", 3, 13, emptyMenu())));
        byte[] reply = Btp2.rec("REC", theme, locations, menu,
                Btp2.rec("REC", Btp2.integer(205), Btp2.str("Home")),
                Btp2.lst(Btp2.rec("REC", Btp2.integer(11), Btp2.img(png(3, 2)))),
                Btp2.rec("REC", Btp2.rec("REC", Btp2.bool(true), Btp2.bool(false), Btp2.bool(false))));

        ByteBuffer sink = new ByteBuffer();
        OutputStream out = sink.openOutput(reply.length);
        out.write(reply);
        out.close();
        // the reply's theme is written over the canvas's scheme, which UiSettings builds
        UiSettings.colorScheme = new ColorScheme();
        RecordingData update = new RecordingData();
        update.load(sink);

        assertEquals(0x102030, update.state.tile.background);
        assertEquals(0xFF0000, update.state.tile.highlightColor);
        assertNull(update.state.tile.logo);
        assertEquals(7, update.state.index);

        assertEquals(2, update.layout.reports.length);
        WeatherLocation second = update.layout.reports[1];
        assertEquals(205, second.id);
        assertEquals("Galveston, TX", second.name);
        assertEquals(-5, second.currentTemp);
        assertFalse(second.isNotifyWarning());
        assertTrue(update.layout.reports[0].isNotifyWarning());

        GameSession root = update.scenery.sequences;
        assertEquals(2, root.children.length);
        assertEquals("Submenu.Submenu", root.children[0].getName());
        GameSession radar = root.children[0].children[0];
        assertEquals("Radar", radar.title);
        assertEquals("UI.TiledWxMap", radar.getName());
        assertEquals("req=wx.getRadar", radar.url);
        assertEquals(12, radar.iconIndex);
        assertEquals(0, radar.children.length);
        assertEquals(3, root.children[1].id);

        assertEquals(205, update.frameCount);
        assertEquals("Home", update.title);
        assertEquals(11, update.imageIds[0]);
        assertEquals(3, update.images[0].getWidth());
        assertTrue(update.looping);
        assertFalse(update.muted);
    }

    private static byte[] location(int id, int rank, String label, int temperature, boolean warning) {
        return Btp2.rec("REC", Btp2.integer(id), Btp2.integer(rank), Btp2.str(label), Btp2.integer(temperature),
                Btp2.rec("REC", Btp2.bool(warning), Btp2.bool(false), Btp2.bool(false), Btp2.bool(false), Btp2.bool(false)),
                Btp2.integer(rank));
    }

    private static byte[] menuItem(String title, String shortTitle, String scope, String target, String url,
            int id, int icon, byte[] children) {
        return Btp2.rec("REC",
                Btp2.rec("REC", Btp2.str(title), Btp2.str(shortTitle), Btp2.str(scope), Btp2.str(target),
                        Btp2.rec("REC", Btp2.str(url)),
                        Btp2.rec("REC", Btp2.str(""), Btp2.lst()),
                        Btp2.rec("REC", Btp2.str("")),
                        Btp2.integer(id), Btp2.integer(icon)),
                children);
    }

    private static byte[] emptyMenu() {
        return Btp2.rec("REC", Btp2.lst());
    }

    private static byte[] png(int width, int height) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", bytes);
        return bytes.toByteArray();
    }
}
