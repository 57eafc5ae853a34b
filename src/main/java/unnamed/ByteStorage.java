/*
 * Contract for reading and writing a whole byte array, each possibly failing with IOException.
 */
package unnamed;

import java.io.IOException;

public interface ByteStorage {
    byte[] readBytes() throws IOException;

    void writeBytes(byte[] data) throws IOException;
}
