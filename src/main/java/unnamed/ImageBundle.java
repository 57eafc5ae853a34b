package unnamed;

import java.io.IOException;

import javax.microedition.lcdui.Image;

/**
 * The ImageBundle class stores a list of named images and a page image
 */
public final class ImageBundle extends RecordLoader {
    //List of resources
    private String[] names;
    public Image[] frames;
    //Page image
    public Image image;
    public int count;
    
    /**
     * Reads must follow the stream's order exactly: the named-image list, then the page image, a
     * string, and the count.
     */
    protected final void readBody(StreamProvider streamProvider) 
                throws IOException {

        BapReader reader = new BapReader(streamProvider);

        // enter into the record area
        RecordHeader root = reader.beginRecord("REC");

        // parse out the named images
        RecordHeader imagesItem = reader.beginCountedRecord("LST");
        // names and frames are parallel arrays sized from the list record's count.
        frames = new Image[imagesItem.count];
        names = new String[imagesItem.count];
        for (int i = 0; i < imagesItem.count; i++) {
            RecordHeader recHeader = reader.beginRecord("REC");
            names[i] = reader.readString();
            frames[i] = reader.readImage();
            reader.endRecord(recHeader);
        }
        reader.endRecord(imagesItem);

        image = reader.readImage();
        //skip the string that follows the page image
        reader.readString();
        // Read after the skipped string. Dropping that read would shift this value.
        count = reader.readInt();

        // end of image content
        reader.endRecord(root);
    }
}
