/*
 * Record loader whose body is one REC record holding a single string, stored in name.
 */
package unnamed;

import java.io.IOException;

public final class StringRecord extends RecordLoader {

  public final void readBody(final StreamProvider stream) throws IOException {
    final BapReader reader = new BapReader(stream);
    final RecordHeader header = reader.beginRecord("REC");
    this.name = reader.readString();
    reader.endRecord(header);
  }

  public String name;
}
