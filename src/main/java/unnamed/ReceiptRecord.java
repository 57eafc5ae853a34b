/*
 * Reads a REC record: a boolean into recorded, then a string that is read and discarded.
 */
package unnamed;

import java.io.IOException;

public final class ReceiptRecord extends RecordLoader {
  
  public boolean recorded;
  
  public final void readBody(StreamProvider src) throws IOException {
    BapReader reader = new BapReader(src);
    RecordHeader header = reader.beginRecord("REC");
    recorded = reader.readBoolean();
    reader.readString();
    reader.endRecord(header);
  }
}
