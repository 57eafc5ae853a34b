package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;

import org.junit.Test;

public class PipeStreamTest {

    /**
     * A personal-observation reply (IconTable), larger than the pipe's first 1024 bytes, is written
     * into a PipeBuffer in small pieces by another thread while BapReader parses it.
     */
    @Test
    public void replyIsParsedWhileItIsStillBeingWritten() throws Exception {
        int moods = 40;
        byte[][] entries = new byte[moods][];
        for (int i = 0; i < moods; i++) {
            entries[i] = Btp2.rec("REC", Btp2.integer(i - 3), Btp2.str("mood number " + i), Btp2.img(new byte[0]));
        }
        final byte[] reply = Btp2.rec("REC",
                Btp2.lst(entries),
                Btp2.lst(Btp2.rec("REC", Btp2.integer(7), Btp2.str("feels like"))),
                Btp2.lst(Btp2.rec("REC", Btp2.integer(12), Btp2.str("sunny")), Btp2.rec("REC", Btp2.integer(13), Btp2.str("rain"))),
                Btp2.str("ignored"));

        final PipeBuffer pipe = new PipeBuffer(-1);
        Thread writer = new Thread(new Runnable() {
            public void run() {
                try {
                    OutputStream out = pipe.openOutput(reply.length);
                    for (int i = 0; i < reply.length; i += 5) {
                        out.write(reply, i, Math.min(5, reply.length - i));
                        Thread.yield();
                    }
                    out.close();
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
        writer.start();

        IconTable table = new IconTable();
        table.load(pipe);
        writer.join();

        assertEquals(moods, table.keys.length);
        assertEquals(-3, table.keys[0]);
        assertEquals("mood number 39", table.labels[39]);
        assertNull(table.icons[5]);
        assertArrayEquals(new int[] { 7 }, table.altKeys);
        assertArrayEquals(new String[] { "sunny", "rain" }, table.extraLabels);
        assertEquals(13, table.extraKeys[1]);
        assertEquals(reply.length, pipe.getLength());
    }
}
