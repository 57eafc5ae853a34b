/*
 * Parses a lightning data stream into per-tile cells of timed polygons and images, and formats the
 * time labels. readBody reads an outer record, the shared records and then a counted list. Each
 * item holds a timing block, a list of polygons indexed by time slot, a tile position and an
 * image. Each parsed cell goes to the callback if one is set, and otherwise into entries. The
 * timing fields keep the values of the last item read, and formatTimes uses them to build clock
 * labels.
 */
package unnamed;

import java.io.IOException;

public final class LightningData extends DataLoader {
    /**
     * Timing fields are overwritten by every item, so after parsing they describe the last item in
     * the list.
     */
    private int startHour;

    private int startMinute;

    private int intervalMinutes;

    private int entryCount;

    public ImageCell[] entries;

    public final void readBody(StreamProvider in) throws IOException {
        RecordHeader rec;
        BapReader reader = new BapReader(in);
        rec = reader.beginRecord("REC"); //$NON-NLS-1$

        readRecords(in);

        RecordHeader listRec = reader.beginCountedRecord("LST"); //$NON-NLS-1$
        if (callback == null) {
            // The array is only allocated when there is no callback; in callback mode each cell is
            // handed over as it is parsed.
            entries = new ImageCell[listRec.count];
        }

        for (int i = 0; i < listRec.count; ++i) {
            RecordHeader vertexRec;
            RecordHeader polyRec;
            RecordHeader timeRec;
            RecordHeader itemRec = reader.beginRecord("REC"); //$NON-NLS-1$

            ImageCell poly = new ImageCell();

            timeRec = reader.beginRecord("REC"); //$NON-NLS-1$
            startHour = reader.readInt();
            startMinute = reader.readInt();
            // The stream gives the interval in milliseconds, e.g. 300000 becomes 5 minutes.
            intervalMinutes = reader.readInt() / 60000;
            entryCount = reader.readByte();
            if (entryCount < 0) {
                throw new IOException("Invalid lightning entry count"); //$NON-NLS-1$
            }

            polyRec = reader.beginCountedRecord("LST"); //$NON-NLS-1$
            // Slots are sized by the entry count, not the polygon count, so time slots with no
            // polygon stay null.
            poly.cells = new VertexData[entryCount];
            for (int j = 0; j < polyRec.count; ++j) {
                RecordHeader polyRec1;
                polyRec1 = reader.beginRecord("REC"); //$NON-NLS-1$

                byte time = reader.readByte();
                // The time index picks the slot and must be within 0 to entryCount-1, otherwise
                // the array write below would fail.
                if (time < 0 || time >= entryCount) {
                    throw new IOException("Invalid lightning time index"); //$NON-NLS-1$
                }

                vertexRec = reader.beginBinary();
                // Each vertex needs at least 4 bytes for the x and y shorts; any extra bytes per
                // vertex are skipped by the stride.
                if (vertexRec.count < 0 || vertexRec.itemSize < 4) {
                    throw new IOException("Invalid lightning vertex data"); //$NON-NLS-1$
                }
                poly.cells[time] = new VertexData();
                poly.cells[time].vertexCount = vertexRec.count;
                poly.cells[time].xCoords = new short[vertexRec.count];
                poly.cells[time].yCoords = new short[vertexRec.count];
                poly.cells[time].zCoords = new short[vertexRec.count];

                byte[] tmp = reader.readBytes(vertexRec.itemSize * vertexRec.count);
                for (int k = 0; k < vertexRec.count; ++k) {
                    int offset1 = k * vertexRec.itemSize;
                    // Coordinates are big-endian signed 16-bit values, e.g. bytes 0x01 0x2C give x
                    // = 300; z is always 0.
                    poly.cells[time].xCoords[k] = (short) ((tmp[offset1] << 8) | (tmp[offset1 + 1] & 0xFF));
                    poly.cells[time].yCoords[k] = (short) ((tmp[offset1 + 2] << 8) | (tmp[offset1 + 3] & 0xFF));
                    poly.cells[time].zCoords[k] = 0;
                }

                reader.endRecord(vertexRec);
                reader.endRecord(polyRec1);
            }

            reader.endRecord(polyRec);
            reader.endRecord(timeRec);

            RecordHeader posRec = reader.beginRecord("REC"); //$NON-NLS-1$
            poly.setTileX(reader.readInt());
            poly.setTileY(reader.readInt());

            RecordHeader imgRec = reader.beginCountedRecord("LST"); //$NON-NLS-1$
            poly.image = reader.readImage();
            reader.endRecord(imgRec);

            reader.endRecord(posRec);

            reader.endRecord(itemRec);

            if (callback != null) {
                callback.handleResult(context, poly);

            } else {
                entries[i] = poly;
            }
        }
        reader.endRecord(listRec);
        reader.endRecord(rec);

        if (callback != null) {
            // In callback mode the callback is told when the whole stream has been handled.
            callback.clearPendingRequest(context, this);
        }
    }

    public final String[] formatTimes() {
        try {
            String[] txt = new String[entryCount];
            // Labels are filled only at multiples of the interval, so other slots in the array
            // stay null.
            for (int i = 0; i < entryCount; i += intervalMinutes) {
                int min = startMinute + i;
                int hour = startHour;
                // Minutes carry into hours, e.g. start 23:50 with i = 20 gives 24:10, which is
                // labelled "12:10 AM" because hour 24 counts as AM.
                while (min >= 60) {
                    min -= 60;
                    ++hour;
                }
                // An hour past 24 wraps back to the morning, e.g. 25 becomes 1.
                if (hour > 24) {
                    hour -= 24;
                }

                String minStr = null;
                if (min < 10) {
                    minStr = "0" + min; //$NON-NLS-1$

                } else {
                    minStr = String.valueOf(min);
                }

                String suffix = "PM"; //$NON-NLS-1$
                if (hour < 12 || hour == 24) {
                    suffix = "AM"; //$NON-NLS-1$
                }
                // The hour is changed to a 12-hour clock after the suffix is chosen, so 13 becomes
                // "01" with PM.
                if (hour > 12) {
                    hour -= 12;
                }
                String hourStr = null;
                if (hour < 10) {
                    hourStr = "0" + String.valueOf(hour); //$NON-NLS-1$

                } else {
                    hourStr = String.valueOf(hour);
                }

                txt[i] = hourStr + ":" + minStr + " " + suffix; //$NON-NLS-1$ //$NON-NLS-2$
            }
            return txt;

        } catch (NumberFormatException e) {
            throw new RuntimeException("Error parsing lightning information"); //$NON-NLS-1$
        }
    }
}
