/*
 * Writer end of a pipe that stores bytes in a circular array owned by a shared PipeBuffer, which
 * is also the monitor for every step. A write waits on that monitor until there is room, unless
 * the buffer reports itself open, in which case it grows the array instead. Either closed flag
 * ends the wait and makes the write throw. After copying, the write index wraps to 0 at the array
 * end, and notifyAll wakes any thread waiting on the buffer.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * OutputStream end of a pipe; when the pipe allows it, the backing buffer
 * grows as needed instead of waiting for free space.
 */
final class PipeOutputStream
		extends OutputStream {
	private final PipeBuffer buffer;

	private PipeOutputStream(PipeBuffer buffe) {
		buffer = buffe;
	}

	/**
	 * Writes one byte to the pipe.
	 */
	public final void write(int b)
			throws IOException {
		synchronized (buffer) {
			// The loop re-checks all conditions after each wake-up, including an interrupted wait.
			while ((PipeBuffer.freeSpace(buffer) == 0) && (!PipeBuffer.isInputClosed(buffer)) && (!PipeBuffer.isOutputClosed(buffer))) {
				if (!PipeBuffer.isOpen(buffer)) {
					try {
						buffer.wait();
					} catch (InterruptedException ex) {
					}
				} else {
					PipeBuffer.grow(buffer, 1);
				}
			}
			if (PipeBuffer.isInputClosed(buffer)) {
				throw new IOException("OutputStream closed");
			}
			if (PipeBuffer.isOutputClosed(buffer)) {
				throw new IOException("InputStream closed");
			}
			PipeBuffer.getBuffer(buffer)[PipeBuffer.postIncrementWriteIndex(buffer)] = ((byte) b);
			// Wraps the circular write position back to the array start.
			if (PipeBuffer.getWriteIndex(buffer) == PipeBuffer.getBuffer(buffer).length) {
				PipeBuffer.setWriteIndex(buffer, 0);
			}
			buffer.notifyAll();
		}
	}

	/**
	 * Writes all of the given bytes to the pipe.
	 */
	public final void write(byte[] b)
			throws IOException {
		write(b, 0, b.length);
	}

	/**
	 * Writes len bytes, offset by start, from b to the pipe.
	 */
	public final void write(byte[] b, int start, int len)
			throws IOException {
		// Zero or negative lengths write nothing and never block.
		if (len <= 0) {
			return;
		}
		synchronized (buffer) {
			while ((PipeBuffer.freeSpace(buffer) < len) && (!PipeBuffer.isInputClosed(buffer)) && (!PipeBuffer.isOutputClosed(buffer))) {
				if (!PipeBuffer.isOpen(buffer)) {
					try {
						buffer.wait();
					} catch (InterruptedException ex) {
					}
				} else {
					PipeBuffer.grow(buffer, len - PipeBuffer.freeSpace(buffer));
				}
			}
			if (PipeBuffer.isInputClosed(buffer)) {
				throw new IOException("OutputStream closed");
			}
			if (PipeBuffer.isOutputClosed(buffer)) {
				throw new IOException("InputStream closed");
			}
			// Copies in at most two parts: with a 16-byte array, write index 12 and 7 bytes, 4 go
			// to the end, 3 go to the start, and the index ends at 3.
			int towardEnd = Math.min(len, PipeBuffer.getBuffer(buffer).length - PipeBuffer.getWriteIndex(buffer));
			System.arraycopy(b, start, PipeBuffer.getBuffer(buffer), PipeBuffer.getWriteIndex(buffer), towardEnd);
			PipeBuffer.addToWriteIndex(buffer, towardEnd);
			if (PipeBuffer.getWriteIndex(buffer) == PipeBuffer.getBuffer(buffer).length) {
				PipeBuffer.setWriteIndex(buffer, 0);
			}
			int remaining = len - towardEnd;
			if (remaining > 0) {
				System.arraycopy(b, start + towardEnd, PipeBuffer.getBuffer(buffer), 0, remaining);
				PipeBuffer.setWriteIndex(buffer, remaining);
			}
			buffer.notifyAll();
		}
	}

	public final void close() {
		synchronized (buffer) {
			// Marks the input-closed flag, so later writes throw, and wakes waiters so they
			// notice.
			PipeBuffer.closeInput(buffer, true);
			buffer.notifyAll();
		}
	}

	PipeOutputStream(PipeBuffer buf, Object lock) {
		this(buf);
	}
}
