/*
 * Holds bytes in memory: openOutput starts a fresh in-memory buffer for the caller to write into,
 * and openInput later returns one shared CountingInputStream built over a snapshot of those bytes.
 * The length from getLength changes only through the static helpers, which take the buffer as an
 * argument.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public final class ByteBuffer implements StreamProvider {
    private ByteArrayOutputStream buffer;
    private CountingInputStream inputView;
    private int count = 0;

    /**
     * {@inheritDoc}
     */
    public final InputStream openInput() {
        if (buffer == null) {
            throw new IllegalStateException("No bytes have been written to this ByteBuffer.");
        }
        // The snapshot is taken on the first call only, so bytes written afterwards are not seen
        // through the cached input view.
        if (inputView == null) {
            inputView = new CountingInputStream(this, buffer.toByteArray());
        }
        return inputView;
    }

    /**
     * {@inheritDoc}
     */
    public final OutputStream openOutput(int size) {
        buffer = new ByteArrayOutputStream(size);
        return buffer;
    }

    public final int getLength() {
        return count;
    }

    static int incrementCount(ByteBuffer byteBuffer) {
        return byteBuffer.count++;
    }

    static int addCount(ByteBuffer byteBuffer, int amount) {
        return byteBuffer.count += amount;
    }

    static int addCountLong(ByteBuffer byteBuffer, long amount) {
        // The sum is done in long and then cast, so a total past Integer.MAX_VALUE wraps to a
        // negative count.
        return byteBuffer.count = (int) ((long) byteBuffer.count + amount);
    }

    static int setCount(ByteBuffer byteBuffer, int value) {
        return byteBuffer.count = value;
    }
}
