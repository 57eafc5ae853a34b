package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Source of input and output streams.
 */
public abstract interface StreamProvider {

    /* Interface methods: */

    public abstract InputStream openInput();

    /**
     * Data source handed to readers such as readBody and PlaybackView.load.
     */
    public abstract OutputStream openOutput(int size);

    public abstract int getLength();

}
