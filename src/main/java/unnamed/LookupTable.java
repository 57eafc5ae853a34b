/*
 * Reads a counted "LST" record inside an outer "REC" into the parallel arrays names and codes.
 * Each entry is its own "REC" record holding a name string and a code string.
 */
package unnamed;

import java.io.IOException;

public final class LookupTable extends RecordLoader {
    public String[] names;
    private int[] codes;
    
    protected final void readBody(StreamProvider loadable)  throws IOException {
        BapReader input = new BapReader(loadable);
        
        RecordHeader header = input.beginRecord("REC");
        RecordHeader innerRecord = input.beginCountedRecord("LST");
        names = new String[innerRecord.count];
        codes = new int[innerRecord.count];
        for (int i = 0; i < innerRecord.count; i++) {
            RecordHeader record = input.beginRecord("REC");
            names[i] = input.readString();
            // Drops the first three characters and parses the rest; "abc42" gives 42. A shorter
            // string or a non-numeric remainder throws a runtime exception.
            codes[i] = Integer.valueOf(input.readString().substring(3));
            input.endRecord(record);
        }
        // Records are closed innermost first, the reverse of the order they were opened.
        input.endRecord(innerRecord);
        input.endRecord(header);
    }
}
