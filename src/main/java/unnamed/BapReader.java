package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A reader for the binary BAP protocol format.
 */
public final class BapReader
{
    public BapReader (StreamProvider source)
    {
        this.source = source;
        this.in = new DataInputStream (source.openInput());
    }

    public final String readString()
    throws IOException {
        final RecordHeader record = beginRecord ("STR");
        final byte[] utf8 = readBytes (record.offset);
        final String value = new String (utf8, "UTF-8");
        endRecord (record);
        return value;
    } // readString()

    /**
     * Reads a base 10 integer.
     */
    public final int readInt()
    throws IOException {
        long result = 0;
        boolean negative = false;
        byte b;

        in.mark (4);
        b = readByte();

        // Check for null or invalid value
        if ((b == 31) || (b == 30))
        {
            result = Integer.MIN_VALUE;
        }

        // End of record: leave the token for the caller
        else if (b == 3)
        {
            in.reset();
            result = Integer.MIN_VALUE;
        }

        else
        {
            // Check for the negative sign
            if (b == '-') {
                negative = true;
                b = readByte();
            }

            int value = Character.digit ((char) b, 10);

            if (value < 0) {
                throw new NumberFormatException ("Illegal " +
                                                 "character in integer: " + (char) b + "' (" + b + ")");
            }

            result = value;

            // Keep reading digits
            in.mark (4);
            b = readByte();
            while (!(b == -1) && !(b == 31) && !(b == 30))
            {
                if (b == 3)
                {
                    this.in.reset();
                    break;
                }
                value = Character.digit ((char) b, 10);

                if (value < 0) {
                    throw new NumberFormatException ("Illegal " +
                                                     "character in integer: " + (char) b + "' (" + b + ")");
                }

                result = (result * 10) + value;
                in.mark (4);
                b = readByte();
            }

            // Return the negative result if negative
            if (negative) {
                result = -result;
            }
        }

        return (int) result;
    } // readInt()

    public final int readIntOr (final int defaultValue)
    throws IOException {
        final int value = readInt();
        return value != Integer.MIN_VALUE ? value : defaultValue;
    }
    
    public final boolean readBoolean()
    throws IOException {
        final boolean bool = readInt() != 0 ? true : false;
        return bool;
    } // readBoolean()
    
    public final String readText()
    throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte b;

        in.mark (4);
        b = readByte();
        while (!(b == -1) && !(b == 31)
               && !(b == 30))
        {
            // End of record: leave the token for the caller
            if (b == 3) {
                in.reset();
                break;
            }

            out.write (b);
            in.mark (4);
            b = readByte();
        }

        return new String (out.toByteArray(), 0, out.size());
    } // readText()

    /**
     * Reads the requested number of bytes. If not enough bytes are
     * available, an EOFException is thrown.
     */
    public final byte[] readBytes (final int count)
    throws IOException {
        if (count < 0) {
            throw new IOException ("Invalid byte count: " + count);
        }

        if (count <= READ_CHUNK_SIZE) {
            final byte[] bytes = new byte [count];
            in.readFully (bytes);
            return bytes;
        }

        // Read in chunks so storage grows only with the data actually present
        final ByteArrayOutputStream out = new ByteArrayOutputStream (READ_CHUNK_SIZE);
        final byte[] buf = new byte [READ_CHUNK_SIZE];
        int remaining = count;
        while (remaining > 0) {
            final int len = Math.min (READ_CHUNK_SIZE, remaining);
            in.readFully (buf, 0, len);
            out.write (buf, 0, len);
            remaining -= len;
        }

        return out.toByteArray();
    } // readBytes()

    /**
     * Reads a byte from the stream.
     */
    public final byte readByte()
    throws IOException {
        final int b = in.read();
        return (byte) b;
    } // readByte()

    /**
     * Reads a binary block, as a byte array, from the current
     * offset. The block is stored as a BLB record inside a REC record.
     */
    public final byte[] readBinary()
    throws IOException {
        final RecordHeader nativeRecord = beginRecord ("REC");
        final RecordHeader blobRecord = beginRecord ("BLB");
        byte[] result = Constants.emptyBytes;

        if (blobRecord.offset > 0) {
            result = readBytes (blobRecord.offset);
        }

        endRecord (blobRecord);
        endRecord (nativeRecord);
        return result;
    }

    /**
     * Reads a binary block and decodes it as a midp Image.
     */
    public final Image readImage()
    throws IOException {
        final byte[] imageData = readBinary();
        final Image image = imageData == null || imageData.length == 0 ? null :
                            UiHelper.loadImageFromBytes (imageData, 0, imageData.length);
        return image;
    } // readImage()
    
    /**
     * Reads in an end record token
     */
    public final void endRecord (final RecordHeader record)
    throws IOException {
        final int totalToSkip = record.offset - (source.getLength() - record.size);
        skipFully (in, totalToSkip);

        final byte endRecord = readByte();

        if (endRecord != 3) {
            System.out.println ("Expected end record token, got " + endRecord);

            if (endRecord == -1) {
                throw new EOFException("No more bytes available.");
            }
            else
            {
                throw new IOException ("Expected end record token, " + "got " + endRecord);
            }
        }
    } // endRecord()
    
    /**
     * Skips ahead to the next atom.
     */
    public final void skipRecord()
    throws IOException {
        final RecordHeader record = beginRecord (null);

        skipFully (in, record.offset);
        endRecord (record);
    } // skipRecord()
    
    /**
     * Reads the record header and returns an {@link RecordHeader},
     * which describes the record's metadata.
     */
    public final RecordHeader beginRecord (final String typeName)
    throws IOException {
        final RecordHeader header = new RecordHeader (this);
        final byte token = readByte();
        if (token != 2) {
            System.out.println ("Expected start record token, got " + token);

            if (token == -1) {
                throw new EOFException("No more bytes available");
            }

            String msg = "Error - BAP.getRecordType expecting <R>, " +
                         "found ";

            final byte tokByte = token;
            StringBuffer s = new StringBuffer();

            if (tokByte == 30) {
                s.append ("<RS>");
            } else if (tokByte == 31) {
                s.append ("<TS>");
            } else if (tokByte == 2) {
                s.append ("<R>");
            } else if (tokByte == 3) {
                s.append ("</R>");
            } else if (tokByte > 32) {
                s.append ((char) tokByte);
            } else {
                s.append (hexDigit ((tokByte >>> 4) & 0x0f));
                s.append (hexDigit (tokByte & 0x0f));
            }

            msg += (s.toString());
            throw new IOException (msg);
        }

        header.tag = readText();

        // A refused request answers with ERR{INT code; STR message} in place of the record asked for.
        if (header.tag.equals ("ERR")) {
            header.offset = readInt();
            final int code = readInt();
            throw new ErrorCodeException (readString(), code);
        }

        if ((typeName != null) && (!header.tag.equals (typeName))) {
            System.out.println ("BAP type error - expected: " + typeName + " but got " + header.tag);

            throw new IOException ("BAP type error - expected: " + typeName + " but got " + header.tag);
        }

        header.offset = readInt();
        header.size = source.getLength();
        return header;
    } // beginRecord()
    
    /**
     * Reads the record header, the record type, and the presentation
     * count.
     */
    public final RecordHeader beginCountedRecord (final String typeName)
    throws IOException {
        final RecordHeader header = beginRecord (typeName);
        header.count = readInt();
        header.size = source.getLength();
        return header;
    } // beginCountedRecord()
        
    /**
     * Reads a binary record, returning a RecordHeader object that
     * describes the record metadata. An EOFException is thrown if
     * insufficient data remain to complete reading the record.
     */
    public final RecordHeader beginBinary()
    throws IOException {
        final RecordHeader header = beginRecord ("BIN");
        header.count = readInt();
        if (header.count > 0) {
            header.itemSize = header.offset / header.count;
        }
        header.size = source.getLength();
        return header;
    } // beginBinary()
        
    private static char hexDigit (int value)
    {
        final char result = ((value >= 0) && (value <= 9)) ? (char) (value + '0')
                            : (char) ('a' + (value - 10));
        return result;
    } // hexDigit()

    private static void skipFully (InputStream in, long skip)
    throws IOException {
        while (skip > 0) {
            final long skipped = in.skip (skip);
            if (skipped > 0) {
                skip -= skipped;
            } else if (in.read() < 0) {
                throw new EOFException ("No more bytes available");
            } else {
                skip--;
            }
        }
    }

    private static final int READ_CHUNK_SIZE = 4096;

    private StreamProvider source;
    private DataInputStream in;
}
