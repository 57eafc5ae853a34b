package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.OutputStream;

import org.junit.Test;

public class MapReplyTest {

    /**
     * A map reply REC{ HDR LST[n]{REC{INT x; INT y; LST[k]{IMG}}} } is read by the header reader of
     * DataLoader and the tile list of TileTable.
     */
    @Test
    public void mapReplyFillsHeaderAndTiles() throws Exception {
        byte[] header = Btp2.rec("REC", Btp2.integer(4),
                Btp2.rec("REC", Btp2.integer(500), Btp2.integer(2000), Btp2.lst(
                        Btp2.rec("REC", Btp2.integer(1), Btp2.str("10:00 AM"), Btp2.integer(64), Btp2.integer(48)),
                        Btp2.rec("REC", Btp2.integer(2), Btp2.str("10:15 AM"), Btp2.integer(64), Btp2.integer(48)))),
                Btp2.rec("REC", Btp2.integer(8), Btp2.lst(Btp2.integer(4), Btp2.integer(8), Btp2.integer(16))),
                Btp2.rec("REC", Btp2.integer(100), Btp2.integer(200), Btp2.integer(300), Btp2.integer(400)),
                Btp2.rec("REC", Btp2.integer(7)),
                Btp2.rec("REC", Btp2.text("0x00FF00")));
        byte[] none = Btp2.img(new byte[0]);
        byte[] reply = Btp2.rec("REC", header, Btp2.lst(
                Btp2.rec("REC", Btp2.integer(3), Btp2.integer(-2), Btp2.lst(none, none))));

        ByteBuffer sink = new ByteBuffer();
        OutputStream out = sink.openOutput(reply.length);
        out.write(reply);
        out.close();
        TileTable table = new TileTable();
        table.load(sink);

        FrameHeader h = table.header;
        assertEquals(4, h.timeValue);
        assertEquals(500, h.frameDelay);
        assertEquals(2, h.loopCount);
        assertArrayEquals(new String[] { "10:00 AM", "10:15 AM" }, h.frameTimestamps);
        assertEquals(8, h.frameCount);
        assertArrayEquals(new int[] { 4, 8, 16 }, h.frameIndexes);
        assertEquals(400, h.reserved4);
        assertEquals(7, h.reserved5);
        assertEquals(0x00FF00, h.reserved6);
        assertEquals(1, table.tiles.length);
        assertEquals(3, table.tiles[0].getTileX());
        assertEquals(-2, table.tiles[0].getTileY());
        assertEquals(2, table.tiles[0].images.length);
        assertNull(table.tiles[0].images[0]);
    }
}
