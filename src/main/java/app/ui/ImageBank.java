/*
 * Loads a bank of same-sized images from a .bic resource on a background thread and serves them by
 * three-character alias. load opens the stream and starts ImageLoaderTask, which calls
 * readResources to parse the header, palette and encoded image bytes, fill entries and finally set
 * ready. Depending on the decoded flag, entries holds either finished Images or raw bytes that
 * getImage decodes on each request through decodeImage. Callers must wait for ready before calling
 * getImage.
 */
package app.ui;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** Loads and decodes a bank of palette-compressed images keyed by name. */
public final class ImageBank {

	/**
	 * Written last in readResources; because it is volatile, a thread that reads it as true also
	 * sees entries, the size and the palette set before it.
	 */
	public volatile boolean ready = false;
	private boolean decoded;
    private Hashtable entries;
    private volatile int width, height;
    /**
     * Sixteen colors for Graphics.setColor, read from the resource; each image selects eight of
     * them.
     */
    private int[] palette;
    private DataInputStream input;

    public ImageBank() {
    	palette = new int[16];
    }

    /**
     * Starts reading the image bank from the given resource in a background
     * thread.
     *
     * @param resource The resource file containing all the data.
     * @return true if the image bank could not be found.
     */
    public final boolean load(String resource, boolean decoded) {
        InputStream inp;
		this.decoded = decoded;
		
        // The resource name gets the .bic suffix appended; a missing resource returns true, the
        // failure value, and starts no thread.
        if ((inp = getClass().getResourceAsStream(resource + ".bic")) == null) {
            return true;
        }
        input = new DataInputStream(inp);
        Thread t = new Thread(new ImageLoaderTask(this));
        t.start();
        return false;
    }

    /* Returns the image associated with the given key, if any. */
    public final Image getImage(String key) {
    	// In decoded mode entries holds Images; otherwise it holds raw bytes and each call builds
    	// a new Image. entries is null until the loader finishes, so ready must be true first.
    	if (decoded) {
    		return (Image)entries.get(key);
    	}
    	else {
    		byte[] data = (byte[])entries.get(key);
    		if (data == null) {
    			return null;
    		}
    		return decodeImage(data);
    	}
    }

    /**
     * Decodes a run-length encoded image; the first four bytes select eight
     * colors from the bank's palette.
     */
    private Image decodeImage(byte[] data) {
    	int[] palettess = new int[8];
    	for (int i = 0; i < 8; i++) {
    		// Even i takes the high nibble and odd i the low one, so byte 0 supplies colors 0 and
    		// 1; each nibble indexes the 16-entry palette.
    		int shift = 4 * ((i + 1) % 2);
    		int idx = (data[i / 2] >> shift) & 15;
    		palettess[i] = palette[idx];
    	}
    	Image imgg = Image.createImage(width, height);
    	Graphics g = imgg.getGraphics();
    	// c is the row-major pixel index: x is c % width and y is c / width.
    	int c = 0;
    	int n;
    	byte data_i;
    	for (int i = 4; i < data.length; i++) {
    		// A byte with the top bit set is a run: bits 3-6 plus 3 give 3 to 18 pixels and bits
    		// 0-2 the color; e.g. 0xA5 gives 4 + 3 = 7 pixels of color 5.
    		if ((data_i = data[i]) < 0) {
    			n = 3 + ((data_i >> 3) & 15);
    			g.setColor(palettess[data_i & 7]);
    			g.fillRect(c % width, c / width, n, 1);
    			// Pixels past the row end are clipped from the first fillRect and drawn again at
    			// the start of the next row.
    			int lc = n - (width - (c % width));
    			if (lc > 0) {
    				g.fillRect(0, (c / width) + 1, lc, 1);
    			}
    			c += n;
    		}
    		else {
    			// Any other byte packs two single pixels, the first color in bits 4-6 and the
    			// second in bits 0-2.
    			g.setColor(palettess[(data_i >> 4) & 7]);
    			g.fillRect(c % width, c / width, 1, 1);
    			c++;
    			g.setColor(palettess[data_i & 7]);
    			g.fillRect(c % width, c / width, 1, 1);
    			c++;
    		}
    	}
    	return imgg;
    }

    static void readResources(ImageBank bank) {
        try {
	        // Layout: image count, width and height shared by every image, alias count, the alias
	        // table, 16 palette ints, then each image's bytes behind a short length.
	        int count = bank.input.readUnsignedByte();
			Image[] images_array = new Image[count];
	        
	        bank.width = bank.input.readShort();
	        bank.height = bank.input.readShort();
	        
	        String[] alias_array = new String[bank.input.readUnsignedByte()];
	        int[] index_array = new int[alias_array.length];
	        byte[] rgb = new byte[3];
	        // Each alias is three bytes turned into a String by the default encoding, followed by
	        // a 1-based image index.
	        for (int i = 0; i < alias_array.length; i++) {
	            bank.input.readFully(rgb);
	            alias_array[i] = new String(rgb);
	            index_array[i] = bank.input.readUnsignedByte();
	        }
	        
	        for (int x, i = 0; i < bank.palette.length; i++) {
	            x = bank.input.readInt();
	            bank.palette[i] = x == 0 ? 0x0 : x;
	        }
	        
	        byte[][] imageBytes = new byte[count][];
	        for (int i = 0; i < count; i++) {
	            imageBytes[i] = new byte[bank.input.readShort()];
	            bank.input.readFully(imageBytes[i]);
	        }
	        
	        bank.input.close();
	        
	        // Decoding here makes getImage a plain lookup but keeps every Image in memory.
	        if (bank.decoded) {
		        for (int i = 0; i < count; i++) {
		        	images_array[i] = bank.decodeImage(imageBytes[i]);
		        }
	        }
	        
	        bank.entries = new Hashtable(alias_array.length << 1);
	        for (int i = 0; i < alias_array.length; i++) {
	        	if (bank.decoded) {
	        		// Index 1 names the first image, hence the minus one.
	        		bank.entries.put(alias_array[i], images_array[index_array[i] - 1]);
	        	}
	        	else {
	        		bank.entries.put(alias_array[i], imageBytes[index_array[i] - 1]);
	        	}
	        }
        }
        catch (Exception e) {
            // This runs on the loader thread, so the exception ends that thread and ready stays
            // false.
            throw new RuntimeException("Internal Error reading image resources.  " + e.getMessage());
        }
        bank.ready = true;
    }

}
