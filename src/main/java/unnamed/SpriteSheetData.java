/*
 * Parses one sprite-sheet resource from a stream through BapReader, whose beginRecord and
 * beginCountedRecord calls are each closed by a matching endRecord in reverse order. The body
 * holds three counted lists in fixed order: palette entries, sprites and a table of offsets,
 * sizes, names and labels, followed by a looping flag. Palette and table data are kept in parallel
 * arrays on this object. Each sprite is built and passed straight to the callback rather than
 * stored. Once everything is read, the callback is told the request is finished.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteSheetData extends DataLoader {
   /**
    * Parallel with palette: index i of both comes from the i-th palette entry.
    */
   public int[] ids;
   public StatusMessage[] palette;
   /**
    * offsets, sizes, names and labels are parallel arrays filled from the third list.
    */
   public int[] offsets;
   public int[] sizes;
   public String[] names;
   public String[] labels;
   public boolean looping;

   public final void readBody(StreamProvider source) throws IOException {
      BapReader reader = new BapReader(source);
      RecordHeader outer = reader.beginRecord("REC");
      // The inherited readRecords reads from the same source, so it must stay between the outer
      // and body headers or later reads fall out of step.
      this.readRecords(source);
      RecordHeader body = reader.beginRecord("REC");

      // Palette entries: id, color (hex text, white by default) and text
      RecordHeader list = reader.beginCountedRecord("LST");
      this.ids = new int[list.count];
      this.palette = new StatusMessage[list.count];

      int i;
      for(i = 0; i < list.count; ++i) {
         RecordHeader entry = reader.beginRecord("REC");
         this.ids[i] = reader.readInt();
         int color = UiHelper.parseHexColor(reader.readText(), 16777215);
         String text = reader.readString();
         this.palette[i] = new StatusMessage(color, text);
         reader.endRecord(entry);
      }

      reader.endRecord(list);

      // Sprites: frame table, pivot and images; each one is handed to the callback as it is read
      list = reader.beginCountedRecord("LST");

      for(i = 0; i < list.count; ++i) {
         FrameSprite sprite = new FrameSprite();
         RecordHeader spriteRecord = reader.beginRecord("REC");
         RecordHeader frameList = reader.beginCountedRecord("LST");
         // The frame count comes from Defaults.numeric, not from frameList.count.
         sprite.frameCount = Defaults.numeric;
         sprite.frameSpeeds = new int[frameList.count];
         sprite.frameOrigins = new int[frameList.count];
         sprite.frameDurations = new int[frameList.count];
         sprite.frameNames = new String[frameList.count];
         sprite.frameLabels = new String[frameList.count];
         sprite.frameHeights = new int[frameList.count];
         sprite.frameWidths = new int[frameList.count];

         for(int f = 0; f < frameList.count; ++f) {
            RecordHeader frameEntry = reader.beginRecord("REC");
            // Each frame entry holds three ints in this order: speed, origin and duration.
            sprite.frameSpeeds[f] = reader.readInt();
            sprite.frameOrigins[f] = reader.readInt();
            sprite.frameDurations[f] = reader.readInt();
            reader.endRecord(frameEntry);
         }

         reader.endRecord(frameList);
         RecordHeader pivotRecord = reader.beginRecord("REC");
         sprite.setPivotX(reader.readInt());
         sprite.setPivotY(reader.readInt());
         RecordHeader imageList = reader.beginCountedRecord("LST");
         sprite.frames = new Image[imageList.count];

         for(int k = 0; k < imageList.count; ++k) {
            sprite.frames[k] = reader.readImage();
         }

         reader.endRecord(imageList);
         reader.endRecord(pivotRecord);
         reader.endRecord(spriteRecord);
         // Sprites are not stored on this object; with no callback they are parsed and dropped.
         if (this.callback != null) {
            this.callback.handleResult(this.context, sprite);
         }
      }

      reader.endRecord(list);
      list = reader.beginCountedRecord("LST");
      this.offsets = new int[list.count];
      this.labels = new String[list.count];
      this.names = new String[list.count];
      this.sizes = new int[list.count];

      for(i = 0; i < list.count; ++i) {
         RecordHeader entry = reader.beginRecord("REC");
         this.offsets[i] = reader.readInt();
         this.sizes[i] = reader.readInt();
         this.names[i] = reader.readString();
         this.labels[i] = reader.readString();
         reader.endRecord(entry);
      }

      reader.endRecord(list);
      this.looping = reader.readBoolean();
      reader.endRecord(body);
      reader.endRecord(outer);
      // Runs once, after every sprite has gone through handleResult and the closing flag has been
      // read.
      if (this.callback != null) {
         this.callback.clearPendingRequest(this.context, this);
      }

   }
}
