/*
 * Reads a tree of GameSession nodes from a BapReader, depth first. For each child in a counted
 * list, it reads the child's details record, which includes a caption with its own counted image
 * list. It stores the child in the parent's children array, then recurses to read that child's own
 * children before closing the child's record.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SequenceReader extends CellBase {
   public GameSession sequences;

   public final void readSequence(GameSession session, BapReader reader) throws IOException {
      RecordHeader outer = reader.beginRecord("REC");
      RecordHeader list = reader.beginCountedRecord("LST");
      // A negative count raises IOException before allocation, both here and for the image list.
      checkCount(list);
      session.children = new GameSession[list.count];

      for(int index = 0; index < list.count; ++index) {
         RecordHeader item = reader.beginRecord("REC");
         GameSession child = new GameSession();
         RecordHeader details = reader.beginRecord("REC");
         child.title = reader.readString();
         child.shortTitle = reader.readString();
         child.scope = reader.readString();
         child.target = reader.readString();
         RecordHeader extraRecord = reader.beginRecord("REC");
         child.url = reader.readString();
         reader.endRecord(extraRecord);
         RecordHeader captionRecord = reader.beginRecord("REC");
         child.mmlString = reader.readString();
         RecordHeader imageList = reader.beginCountedRecord("LST");
         checkCount(imageList);
         child.images = new Image[imageList.count];

         for(int imageIndex = 0; imageIndex < imageList.count; ++imageIndex) {
            child.images[imageIndex] = reader.readImage();
         }

         reader.endRecord(imageList);
         reader.endRecord(captionRecord);
         RecordHeader tipRecord = reader.beginRecord("REC");
         child.requestUrl = reader.readString();
         reader.endRecord(tipRecord);
         // id and iconIndex come after the nested records inside details and are read before
         // details is closed.
         child.id = reader.readInt();
         child.iconIndex = reader.readInt();
         reader.endRecord(details);
         session.children[index] = child;
         // The recursion depth follows the nesting in the stream; a child whose list count is 0
         // gets a zero-length children array.
         this.readSequence(child, reader);
         reader.endRecord(item);
      }

      reader.endRecord(list);
      reader.endRecord(outer);
   }

   private static void checkCount(RecordHeader record) throws IOException {
      if(record.count < 0) {
         throw new IOException("Invalid record count: " + record.count);
      }
   }
}
