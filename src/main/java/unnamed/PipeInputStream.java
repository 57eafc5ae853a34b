package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * InputStream end of a pipe: reads wait until the writer has put bytes in or closed its end. The
 * buffer's length counts the bytes read, and mark keeps the bytes read since then for reset.
 */
final class PipeInputStream
        extends InputStream {
    private final PipeBuffer buffer;

    PipeInputStream(PipeBuffer buf) {
        buffer = buf;
    }

    /**
     * Reads one byte, or returns -1 once the writer has closed and every byte is read.
     */
    public final int read()
            throws IOException {
        synchronized (buffer) {
            if (!awaitBytes()) {
                return -1;
            }
            byte[] data = PipeBuffer.getBuffer(buffer);
            int b = data[PipeBuffer.postIncrementReadIndex(buffer)] & 0xFF;
            // The read index wraps to 0 at the end of the ring buffer.
            if (PipeBuffer.getReadIndex(buffer) == data.length) {
                PipeBuffer.setReadIndex(buffer, 0);
            }
            PipeBuffer.postIncrementSize(buffer);
            PipeBuffer.compact(buffer);
            buffer.notifyAll();
            return b;
        }
    }

    /**
     * Reads up to len bytes, as many as are there once at least one is.
     */
    public final int read(byte[] b, int start, int len)
            throws IOException {
        if (len <= 0) {
            return 0;
        }
        synchronized (buffer) {
            if (!awaitBytes()) {
                return -1;
            }
            byte[] data = PipeBuffer.getBuffer(buffer);
            int count = Math.min(len, PipeBuffer.available(buffer));
            // Copies in up to two parts, the end of the array first and then its start.
            int towardEnd = Math.min(count, data.length - PipeBuffer.getReadIndex(buffer));
            System.arraycopy(data, PipeBuffer.getReadIndex(buffer), b, start, towardEnd);
            PipeBuffer.addToReadIndex(buffer, towardEnd);
            if (PipeBuffer.getReadIndex(buffer) == data.length) {
                PipeBuffer.setReadIndex(buffer, 0);
            }
            if (count > towardEnd) {
                System.arraycopy(data, 0, b, start + towardEnd, count - towardEnd);
                PipeBuffer.setReadIndex(buffer, count - towardEnd);
            }
            PipeBuffer.addToSize(buffer, count);
            PipeBuffer.compact(buffer);
            buffer.notifyAll();
            return count;
        }
    }

    public final int available() {
        synchronized (buffer) {
            return PipeBuffer.available(buffer);
        }
    }

    /**
     * Keeps the bytes read from here on, until more than readLimit of them are read.
     */
    public final void mark(int readLimit) {
        synchronized (buffer) {
            PipeBuffer.setStartIndex(buffer, PipeBuffer.getReadIndex(buffer));
            PipeBuffer.setLimit(buffer, readLimit);
        }
    }

    /**
     * Goes back to the mark: the kept bytes are unread again and no longer counted as read.
     */
    public final void reset() {
        synchronized (buffer) {
            int start = PipeBuffer.getStartIndex(buffer);
            int read = PipeBuffer.getReadIndex(buffer);
            int kept = read >= start ? read - start : PipeBuffer.getBuffer(buffer).length - (start - read);
            PipeBuffer.setReadIndex(buffer, start);
            PipeBuffer.subtractFromSize(buffer, kept);
        }
    }

    /**
     * Closes the reading end; later writes fail.
     */
    public final void close() {
        synchronized (buffer) {
            PipeBuffer.closeOutput(buffer, true);
            buffer.notifyAll();
        }
    }

    /**
     * Waits until unread bytes are there or the writer has closed; false when none will come.
     */
    private boolean awaitBytes()
            throws IOException {
        while ((PipeBuffer.available(buffer) == 0) && (!PipeBuffer.isInputClosed(buffer)) && (!PipeBuffer.isOutputClosed(buffer))) {
            try {
                buffer.wait();
            } catch (InterruptedException ex) {
            }
        }
        if (PipeBuffer.isOutputClosed(buffer)) {
            throw new IOException("InputStream closed");
        }
        return PipeBuffer.available(buffer) > 0;
    }
}
