/*
 * Reads one "REC" record holding two strings, in that order, into code and description. Both
 * fields stay null until readBody runs.
 */
package unnamed;

import java.io.IOException;

public final class PairRecord extends RecordLoader {
    public String code = null;
    public String description = null;
    
    public final void readBody(StreamProvider loadable) throws IOException {
        BapReader input = new BapReader(loadable);
        RecordHeader header = input.beginRecord("REC");
        code = input.readString();
        description = input.readString();
        input.endRecord(header);
    }

}
