/*
 * Byte ring buffer whose indices are driven from outside by PipeInputStream and PipeOutputStream
 * through static package accessors. Reading in circular order from startIndex, the array holds
 * bytes already read but still kept, then unread bytes from readIndex to writeIndex, then free
 * space. compact drops the kept bytes once at least limit of them have built up. grow reallocates
 * the array and unwraps its contents to start at index zero. None of the accessors takes a lock;
 * only getLength synchronizes on the buffer.
 */
package unnamed;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * growable ring buffer shared by a pipe input and output stream
 */
public final class PipeBuffer implements StreamProvider {
    private boolean open = false;
    private byte[] data;
    /**
     * Running count changed only through the size accessors; getLength reports it.
     */
    private volatile int size = 0;
    private volatile int readIndex = 0;
    private volatile int writeIndex = 0;
    private volatile int startIndex = 0;
    private volatile int limit = 0;
    private boolean outputClosed = false;
    private boolean inputClosed = false;

    /**
     * One stream pair is created per buffer and returned on every open call.
     */
    private final PipeInputStream inputStream = new PipeInputStream(this);
    private final PipeOutputStream outputStream = new PipeOutputStream(this, null);

    //capacity is ignored; buffer starts at 1024 bytes
    public PipeBuffer(int capacity) {
        open = true;
        data = new byte[1024];
    }

    /**
     * Counts the unread bytes between readIndex and writeIndex, wrapping past the array end. For
     * example, read 1010 and write 20 in a 1024-byte array give 34.
     */
    private int writableSpace() {
        if (writeIndex >= readIndex) {
            return writeIndex - readIndex;
        }
        return data.length - (readIndex - writeIndex);
    }

    /**
     * Counts the bytes from startIndex up to readIndex, i.e. data already read but not yet
     * discarded.
     */
    private int pendingBytes() {
        if (readIndex >= startIndex) {
            return readIndex - startIndex;
        }
        return data.length - (startIndex - readIndex);
    }

    public final int getLength() {
        synchronized (this) {
            return size;
        }
    }

    public final InputStream openInput() {
        return inputStream;
    }

    /**
     * estimatedSize is ignored.
     */
    public final OutputStream openOutput(int estimatedSize) {
        return outputStream;
    }

    static boolean isOutputClosed(PipeBuffer parent) {
        return parent.outputClosed;
    }

    static int available(PipeBuffer parent) {
        return parent.writableSpace();
    }

    static boolean isInputClosed(PipeBuffer parent) {
        return parent.inputClosed;
    }

    static byte[] getBuffer(PipeBuffer parent) {
        return parent.data;
    }

    static int getReadIndex(PipeBuffer parent) {
        return parent.readIndex;
    }

    static int postIncrementReadIndex(PipeBuffer parent) {
        return parent.readIndex++;
    }

    static int postIncrementSize(PipeBuffer parent) {
        return parent.size++;
    }

    static int setReadIndex(PipeBuffer parent, int readIndex) {
        parent.readIndex = readIndex;
        return readIndex;
    }

    static void compact(PipeBuffer parent) {
        //discard read data once enough has accumulated
        if (parent.pendingBytes() >= parent.limit) {
            parent.startIndex = parent.readIndex;
            parent.limit = 0;
        }
    }

    static int addToReadIndex(PipeBuffer parent, int value) {
        return parent.readIndex += value;
    }

    static int addToSize(PipeBuffer parent, int value) {
        return parent.size += value;
    }

    /**
     * The flag argument is ignored and true is always returned.
     */
    static boolean closeOutput(PipeBuffer parent, boolean doNothing) {
        parent.outputClosed = true;
        return true;
    }

    static int setLimit(PipeBuffer parent, int limit) {
        parent.limit = limit;
        return limit;
    }

    static int setStartIndex(PipeBuffer parent, int startIndex) {
        parent.startIndex = startIndex;
        return startIndex;
    }

    static int getStartIndex(PipeBuffer parent) {
        return parent.startIndex;
    }

    static int subtractFromSize(PipeBuffer parent, int value) {
        return parent.size -= value;
    }

    static int freeSpace(PipeBuffer parent) {
        //determine writable space
        if (parent.startIndex > parent.writeIndex) {
            return parent.startIndex - parent.writeIndex - 1;
        }
        return parent.data.length - 1 - (parent.writeIndex - parent.startIndex);
    }

    static boolean isOpen(PipeBuffer parent) {
        return parent.open;
    }

    static void grow(PipeBuffer parent, int amount) {
        //grow
        byte newBuffer[] = new byte[Math.max(parent.data.length * 3 / 2, parent.data.length + amount)];

        //copy
        int pending = parent.pendingBytes();
        int latest = pending + parent.writableSpace();
        // The tail from startIndex to the array end is copied first, then any wrapped part from
        // index 0. For example, start 1000, read 1010 and write 20 in 1024 bytes give 44 bytes,
        // copied as 24 and then 20.
        int sizePostShift = Math.min(latest, parent.data.length - parent.startIndex);
        System.arraycopy(parent.data, parent.startIndex, newBuffer, 0, sizePostShift);
        int sizePreShift = latest - sizePostShift;
        if (sizePreShift > 0) {
            System.arraycopy(parent.data, 0, newBuffer, sizePostShift, sizePreShift);
        }

        //refresh indices
        parent.data = newBuffer;
        parent.startIndex = 0;
        parent.readIndex = pending;
        parent.writeIndex = latest;
    }

    static int postIncrementWriteIndex(PipeBuffer parent) {
        return parent.writeIndex++;
    }

    static int getWriteIndex(PipeBuffer parent) {
        return parent.writeIndex;
    }

    static int setWriteIndex(PipeBuffer parent, int writeIndex) {
        parent.writeIndex = writeIndex;
        return writeIndex;
    }

    static int addToWriteIndex(PipeBuffer parent, int value) {
        return parent.writeIndex += value;
    }

    /**
     * As with closeOutput, the argument is unused.
     */
    static boolean closeInput(PipeBuffer parent, boolean doNothing) {
        parent.inputClosed = true;
        return true;
    }
}
