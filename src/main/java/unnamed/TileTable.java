/*
 * Parses a stream of tile image sets into icons. Each item in the counted list gives a tile x and
 * y and then a list of images. Finished icons go to the callback one at a time if one is set, and
 * otherwise into the tiles array by position. The callback is told when the stream has been fully
 * read.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class TileTable extends DataLoader {
    public StaticIcon[] tiles;

    public final void readBody(StreamProvider in) throws IOException {
        RecordHeader rec;
        BapReader reader = new BapReader(in);
        rec = reader.beginRecord("REC"); //$NON-NLS-1$

        readRecords(in);

        RecordHeader listRec = reader.beginCountedRecord("LST"); //$NON-NLS-1$
        // The array is only allocated without a callback; in callback mode tiles stays as it was.
        if (callback == null) {
            tiles = new StaticIcon[listRec.count];
        }

        for (int i = 0; i < listRec.count; ++i) {
            RecordHeader itemRec = reader.beginRecord("REC"); //$NON-NLS-1$
            StaticIcon td = new StaticIcon();
            // Setting the tile position also sets the pixel position, based on the current tile
            // size.
            td.setTileX(reader.readInt());
            td.setTileY(reader.readInt());

            RecordHeader frameRec;
            frameRec = reader.beginCountedRecord("LST"); //$NON-NLS-1$
            td.images = new Image[frameRec.count];
            for (int j = 0; j < frameRec.count; ++j) {
                td.images[j] = reader.readImage();
            }
            reader.endRecord(frameRec);

            // Each item's record is closed before the icon is handed over, so the reader is at the
            // next item.
            reader.endRecord(itemRec);

            if (callback != null) {
                callback.handleResult(context, td);

            } else {
                tiles[i] = td;
            }
        }
        reader.endRecord(listRec);
        reader.endRecord(rec);

        if (callback != null) {
            callback.clearPendingRequest(context, this);
        }
    }
}
