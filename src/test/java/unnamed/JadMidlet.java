package unnamed;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.microedition.midlet.MIDlet;

import org.microemu.app.Common;

/**
 * Test-only MIDlet whose application properties come from the given descriptor text, through the
 * emulator's own descriptor reader.
 */
final class JadMidlet extends MIDlet {

    JadMidlet(String descriptor) throws IOException {
        new Common(null) {
            {
                jad.read(new ByteArrayInputStream(descriptor.getBytes("UTF-8")));
            }
        };
    }

    protected void startApp() {
    }

    protected void pauseApp() {
    }

    protected void destroyApp(boolean unconditional) {
    }
}
