/*
 * Loads a record stream into parallel arrays. An outer "REC" record holds three "LST" lists, read
 * in a fixed order. The first list gives an int key, a string label and an image per entry. The
 * second and third lists give an int key and a string label per entry. Entries at the same index
 * across one list's arrays belong together.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class IconTable extends RecordLoader {
  public int[] keys;
  public String[] labels;
  public Image[] icons;
  public int[] altKeys;
  public String[] altLabels;
  public int[] extraKeys;
  public String[] extraLabels;

  /**
   * Reads must follow the stream layout exactly. Each beginRecord/beginCountedRecord is paired
   * with an endRecord on the same header, inner records before outer ones.
   */
  protected final void readBody(StreamProvider source) throws IOException {
    BapReader reader;
    RecordHeader outer = (reader = new BapReader(source)).beginRecord("REC");

    RecordHeader keysList = reader.beginCountedRecord("LST");
    // All three arrays are sized from the list header's count, so index i in keys, labels and
    // icons comes from the same entry. A count of zero leaves empty arrays.
    this.keys = new int[keysList.count];
    this.labels = new String[keysList.count];
    this.icons = new Image[keysList.count];

    for (int i = 0; i < keysList.count; i++) {
      RecordHeader entry = reader.beginRecord("REC");
      this.keys[i] = reader.readInt();
      this.labels[i] = reader.readString();
      this.icons[i] = reader.readImage();
      reader.endRecord(entry);
    }
    reader.endRecord(keysList);

    RecordHeader altList = reader.beginCountedRecord("LST");
    this.altKeys = new int[altList.count];
    this.altLabels = new String[altList.count];

    for (int i = 0; i < altList.count; i++) {
      RecordHeader entry = reader.beginRecord("REC");
      this.altKeys[i] = reader.readInt();
      this.altLabels[i] = reader.readString();
      reader.endRecord(entry);
    }
    reader.endRecord(altList);

    RecordHeader extraList = reader.beginCountedRecord("LST");
    this.extraKeys = new int[extraList.count];
    this.extraLabels = new String[extraList.count];

    for (int i = 0; i < extraList.count; i++) {
      RecordHeader entry = reader.beginRecord("REC");
      this.extraKeys[i] = reader.readInt();
      this.extraLabels[i] = reader.readString();
      reader.endRecord(entry);
    }
    reader.endRecord(extraList);

    // A trailing string is read and discarded so the outer record can be closed after it.
    reader.readString();
    reader.endRecord(outer);
  }
}
