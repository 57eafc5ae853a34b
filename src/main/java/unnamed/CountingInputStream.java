package unnamed;

import java.io.ByteArrayInputStream;

/**
 * Input view of a ByteBuffer: reads its bytes and keeps the buffer's count equal to the number of
 * bytes read so far, also across mark and reset.
 */
final class CountingInputStream extends ByteArrayInputStream {
    private final ByteBuffer owner;

    CountingInputStream(ByteBuffer owner, byte[] bytes) {
        super(bytes);
        this.owner = owner;
    }

    public final synchronized int read() {
        int b = super.read();
        if (b != -1) {
            ByteBuffer.incrementCount(owner);
        }
        return b;
    }

    public final synchronized int read(byte[] b, int off, int len) {
        int n = super.read(b, off, len);
        if (n > 0) {
            ByteBuffer.addCount(owner, n);
        }
        return n;
    }

    public final synchronized long skip(long n) {
        long skipped = super.skip(n);
        ByteBuffer.addCountLong(owner, skipped);
        return skipped;
    }

    public final synchronized void reset() {
        super.reset();
        ByteBuffer.setCount(owner, pos);
    }
}
