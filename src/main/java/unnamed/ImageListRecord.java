/*
 * Record loader whose body holds a title string and a counted list of images, nested inside two
 * REC records.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ImageListRecord extends RecordLoader {

  public final void readBody(final StreamProvider stream) throws IOException {
    final BapReader reader = new BapReader(stream);
    // Each beginRecord is closed by endRecord in reverse order; a list count of zero yields an
    // empty array.
    final RecordHeader outer = reader.beginRecord("REC");
    final RecordHeader inner = reader.beginRecord("REC");
    this.title = reader.readString();
    final RecordHeader list = reader.beginCountedRecord("LST");
    this.images = new Image[list.count];
    for (int i = 0; i < list.count; i++) {
      this.images[i] = reader.readImage();
    }
    reader.endRecord(list);
    reader.endRecord(inner);
    reader.endRecord(outer);
  }

  public String title;
  public Image[] images;
}
