package unnamed;

import java.io.IOException;

/**
 * The promotions list: a key and a label for each offer.
 */
public final class RecordList extends RecordLoader {
    public int count;
    public String[] keys;
    public String[] values;

    /**
     * Reads REC{ LST[n]{ REC{ STR key; STR label } } }.
     */
    protected final void readBody(StreamProvider source) throws IOException {
        BapReader reader = new BapReader(source);
        RecordHeader header = reader.beginRecord("REC");
        RecordHeader list = reader.beginCountedRecord("LST");
        keys = new String[list.count];
        values = new String[list.count];
        for (int i = 0; i < list.count; i++) {
            RecordHeader entry = reader.beginRecord("REC");
            keys[i] = reader.readString();
            values[i] = reader.readString();
            reader.endRecord(entry);
        }
        reader.endRecord(list);
        reader.endRecord(header);
        count = list.count;
    }
}
