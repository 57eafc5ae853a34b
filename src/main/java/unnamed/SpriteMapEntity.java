/*
 * Parses an animated sprite map from a stream of nested REC and LST records into public fields:
 * timing values, a base map image, sprite image sets and per-frame placement lists. readBody must
 * find the records in exactly the order it reads them. toString reports only the array lengths.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class SpriteMapEntity extends RecordLoader {

    // public non-final mutable variables:

    /** Base map image */
    public Image basemap;

    /** Animation frame rate */
    public int frameRate;

    /** Delay at the end of the animation */
    public int endDelay;

    /** Array of Image collections. */
    public ImageFrames[] sprites;

    /** Array of frame definitions. */
    public FrameData[] frames;


    // methods:

	protected final void readBody(StreamProvider stream) throws IOException {
        BapReader reader;
        // An outer and an inner REC wrap the whole body, and both are closed last, in the reverse
        // order of opening.
        RecordHeader outerRecord = (reader = new BapReader(stream)).beginRecord("REC");
        RecordHeader bodyRecord = reader.beginRecord("REC");
        this.frameRate = reader.readInt();
        this.endDelay = reader.readInt();
        this.basemap = reader.readImage();
        // Counted lists size their arrays from the header count, so a count of 0 yields an empty
        // array and the loop is skipped.
        RecordHeader spriteList = reader.beginCountedRecord("LST");
        this.sprites = new ImageFrames[spriteList.count];
        for (int index = 0; index < spriteList.count; index++) {
            // Each sprite record holds its image list followed by two ints, read into currentFrame
            // and then frameCount. The image list must be ended before those ints are read.
            RecordHeader spriteRecord = reader.beginRecord("REC");
            this.sprites[index] = new ImageFrames();
            RecordHeader imageList = reader.beginCountedRecord("LST");
            this.sprites[index].frames = new Image[imageList.count];
            for (int imageIndex = 0; imageIndex < imageList.count; imageIndex++) {
                this.sprites[index].frames[imageIndex] = reader.readImage();
            }
            reader.endRecord(imageList);
            this.sprites[index].currentFrame = reader.readInt();
            this.sprites[index].frameCount = reader.readInt();
            reader.endRecord(spriteRecord);
        }
        reader.endRecord(spriteList);

        // Frames follow the sprite list, and each frame record holds a counted list of placements.
        RecordHeader frameList = reader.beginCountedRecord("LST");
        this.frames = new FrameData[frameList.count];
        for (int index = 0; index < frameList.count; index++) {
            RecordHeader frameRecord = reader.beginRecord("REC");
            RecordHeader entryList = reader.beginCountedRecord("LST");
            this.frames[index] = new FrameData(entryList.count);
            for (int entry = 0; entry < entryList.count; entry++) {
                // Each placement record gives spriteIndex, x, y and imageIndex in that order,
                // stored at the same position in the FrameData arrays.
                RecordHeader entryRecord = reader.beginRecord("REC");
                this.frames[index].spriteIndex[entry] = reader.readInt();
                this.frames[index].x[entry] = reader.readInt();
                this.frames[index].y[entry] = reader.readInt();
                this.frames[index].imageIndex[entry] = reader.readInt();
                reader.endRecord(entryRecord);
            }
            reader.endRecord(entryList);
            reader.endRecord(frameRecord);
        }
        reader.endRecord(frameList);
        reader.endRecord(bodyRecord);
        reader.endRecord(outerRecord);
    }

    /**
     * String for debugging.
     */
    public final String toString() {
        StringBuffer str;
        (str = new StringBuffer()).append("SpriteMapEntity");
        str.append("{basemap=").append(this.basemap);
        str.append(", frameRate=").append(this.frameRate);
        str.append(", endDelay=").append(this.endDelay);
        // Arrays are summarised by their length, or shown as null when not yet read.
        str.append(", sprites=").append(this.sprites == null ? "null" : new StringBuffer().
                append("length ").append(this.sprites.length).toString());
        str.append(", frames=").append(this.frames == null ? "null" : new StringBuffer().
                append("length ").append(this.frames.length).toString());
        str.append('}');
        return str.toString();
    }

}
