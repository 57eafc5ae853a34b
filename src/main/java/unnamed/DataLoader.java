/*
 * Parses a nested record stream into a FrameHeader and hands it to a TileMapScreen. loadAsync
 * stores the request context and callback in fields and starts a thread running a ResponseTask.
 * readRecords reads the records in a fixed order and builds a new header. If a callback is set, it
 * then passes the context and that header to applyResponse. Subclasses supply readBody.
 */
package unnamed;

import java.io.IOException;

public abstract class DataLoader extends RecordLoader {
   public FrameHeader header;
   protected TileMapScreen callback;
   protected HttpRequest context;

   public final void loadAsync(HttpRequest context, TileMapScreen callback) {
      this.context = context;
      this.callback = callback;
      (new Thread(new ResponseTask(this, context, callback))).start();
   }

   public abstract void readBody(StreamProvider stream) throws IOException;

   /**
    * Each beginRecord is closed by endRecord in reverse order of opening, mirroring the nesting in
    * the stream. Fields must be read in stream order; moving one read shifts every value read
    * after it.
    */
   public final void readRecords(StreamProvider stream) throws IOException {
      BapReader reader;
      RecordHeader outer = (reader = new BapReader(stream)).beginRecord("REC");
      this.header = new FrameHeader(this);
      this.header.timeValue = reader.readIntOr(-1);
      RecordHeader frames = reader.beginRecord("REC");
      this.header.frameDelay = reader.readIntOr(0);
      this.header.endDelay = reader.readIntOr(0);
      RecordHeader frameList = reader.beginCountedRecord("LST");
      // Throws IOException on a negative count before the count is used as an array length.
      checkCount(frameList);
      // loopCount takes the frame list's count, while frameCount is read later as a separate
      // value.
      this.header.loopCount = frameList.count;
      this.header.frameTimeTags = new int[frameList.count];
      this.header.frameTimestamps = new String[frameList.count];
      this.header.frameWidths = new int[frameList.count];
      this.header.frameHeights = new int[frameList.count];

      // Each frame sits in its own record, holding a tag, a timestamp string, a width and a
      // height.
      for(int index = 0; index < frameList.count; ++index) {
         RecordHeader frame = reader.beginRecord("REC");
         this.header.frameTimeTags[index] = reader.readIntOr(0);
         this.header.frameTimestamps[index] = reader.readString();
         this.header.frameWidths[index] = reader.readIntOr(0);
         this.header.frameHeights[index] = reader.readIntOr(0);
         reader.endRecord(frame);
      }

      reader.endRecord(frameList);
      reader.endRecord(frames);
      RecordHeader sequence = reader.beginRecord("REC");
      this.header.frameCount = reader.readIntOr(0);
      RecordHeader indexList = reader.beginCountedRecord("LST");
      checkCount(indexList);
      this.header.frameIndexes = new int[indexList.count];

      for(int index = 0; index < indexList.count; ++index) {
         this.header.frameIndexes[index] = reader.readInt();
      }

      reader.endRecord(indexList);
      reader.endRecord(sequence);
      RecordHeader reserved = reader.beginRecord("REC");
      this.header.reserved1 = reader.readIntOr(0);
      this.header.reserved2 = reader.readIntOr(0);
      this.header.reserved3 = reader.readIntOr(0);
      this.header.reserved4 = reader.readIntOr(0);
      reader.endRecord(reserved);
      RecordHeader extra = reader.beginRecord("REC");
      this.header.reserved5 = reader.readIntOr(0);
      reader.endRecord(extra);
      RecordHeader color = reader.beginRecord("REC");
      this.header.reserved6 = UiHelper.parseHexColor(reader.readText(), 16777215);
      reader.endRecord(color);
      reader.endRecord(outer);
      if(this.callback != null) {
         this.callback.applyResponse(this.context, this.header);
      }

   }

   private static void checkCount(RecordHeader record) throws IOException {
      if(record.count < 0) {
         throw new IOException("Invalid record count: " + record.count);
      }
   }
}
