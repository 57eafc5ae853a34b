/*
 * Holds one item's text fields, three images kept as raw bytes, and a set of colors. readBody
 * fills it from a nested record stream and marks it valid. readBytes serializes every field to a
 * byte array, and writeBytes parses that array back, decoding the image bytes into Images. Because
 * readBytes and writeBytes share one field order, a change to one must be mirrored in the other.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Image;

public final class ItemData extends RecordLoader implements ByteStorage {
    /**
     * readBody replaces this default with the decimal text of an int read from the stream.
     */
    public String code = "0";
    private String note = null;
    private String detail = null;
    private String summary = null;
    /**
     * The raw bytes are kept so readBytes can write them out again; image is decoded from them.
     */
    private byte[] imageBytes;
    public Image image;
    private byte[] altBytes;
    public Image hoverImage;
    private byte[] thumbBytes;
    public int textColor;
    public int backColor;
    public int borderColor;
    public int flags;
    public int highlightColor;
    public int shadowColor;
    public int lineColor;
    private boolean enabled = true;
    public boolean valid;

    /**
     * Empty strings and empty arrays let readBytes serialize a fresh instance, since writeUTF
     * throws on null and the array lengths are read directly.
     */
    public ItemData() {
        this.note = "";
        this.detail = "";
        this.summary = "";
        this.imageBytes = TransportConfig.emptyBytes;
        this.altBytes = TransportConfig.emptyBytes;
        this.thumbBytes = TransportConfig.emptyBytes;
    }

    public final byte[] readBytes() throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        // Order is: valid, code, summary, note, detail, enabled, then three length-prefixed byte
        // arrays, then seven ints.
        dos.writeBoolean(this.valid);
        dos.writeUTF(this.code);
        dos.writeUTF(this.summary);
        dos.writeUTF(this.note);
        dos.writeUTF(this.detail);
        dos.writeBoolean(this.enabled);
        // The length prefix tells writeBytes exactly how many bytes to read back with readFully.
        dos.writeInt(this.imageBytes.length);
        dos.write(this.imageBytes, 0, this.imageBytes.length);
        dos.writeInt(this.altBytes.length);
        dos.write(this.altBytes, 0, this.altBytes.length);
        dos.writeInt(this.thumbBytes.length);
        dos.write(this.thumbBytes, 0, this.thumbBytes.length);
        dos.writeInt(this.textColor);
        dos.writeInt(this.backColor);
        dos.writeInt(this.borderColor);
        dos.writeInt(this.flags);
        dos.writeInt(this.highlightColor);
        dos.writeInt(this.shadowColor);
        dos.writeInt(this.lineColor);
        dos.flush();
        byte[] bytes = bos.toByteArray();
        dos.close();
        return bytes;
    }

    public final void writeBytes(byte[] data) throws IOException {
        ByteArrayInputStream bis = new ByteArrayInputStream(data);
        DataInputStream dis = new DataInputStream(bis);
        // Fields are read in exactly the order readBytes writes them. A short array makes the
        // DataInputStream reads throw EOFException.
        this.valid = dis.readBoolean();
        this.code = dis.readUTF();
        this.summary = dis.readUTF();
        this.note = dis.readUTF();
        this.detail = dis.readUTF();
        this.enabled = dis.readBoolean();
        int imageLen = dis.readInt();
        // A negative length read from the data makes the array allocation throw
        // NegativeArraySizeException.
        this.imageBytes = new byte[imageLen];
        dis.readFully(this.imageBytes, 0, imageLen);
        // An empty array leaves image holding whatever it held before.
        if (this.imageBytes.length > 0) {
            this.image = UiHelper.loadImageFromBytes(this.imageBytes, 0, this.imageBytes.length);
        }
        int altLen = dis.readInt();
        this.altBytes = new byte[altLen];
        dis.readFully(this.altBytes, 0, altLen);
        if (this.altBytes.length > 0) {
            this.hoverImage = UiHelper.loadImageFromBytes(this.altBytes, 0, this.altBytes.length);
        }
        int thumbLen = dis.readInt();
        byte[] thumbArr = this.thumbBytes = new byte[thumbLen];
        dis.readFully(thumbArr, 0, thumbLen);
        if (thumbLen > 0) {
            UiHelper.loadImageFromBytes(thumbArr, 0, thumbArr.length);
        }
        this.textColor = dis.readInt();
        this.backColor = dis.readInt();
        this.borderColor = dis.readInt();
        this.flags = dis.readInt();
        this.highlightColor = dis.readInt();
        this.shadowColor = dis.readInt();
        this.lineColor = dis.readInt();
        dis.close();
    }

    public final void readBody(StreamProvider source) throws IOException {
        BapReader reader = new BapReader(source);
        RecordHeader outerHandle = reader.beginRecord("REC");
        // The outer record always starts with a flag. Only when the flag is true does an inner
        // record with the item's fields follow; otherwise the item stays unchanged and invalid.
        boolean hasData = reader.readBoolean();
        if (hasData) {
            RecordHeader innerHandle = reader.beginRecord("REC");
            this.code = String.valueOf(reader.readInt());
            this.summary = reader.readString();
            this.note = reader.readString();
            this.detail = reader.readString();
            this.enabled = reader.readBoolean();
            this.imageBytes = reader.readBinary();
            // readBinary may yield null here, so the length is checked only after a null check.
            if (this.imageBytes != null && this.imageBytes.length > 0) {
                this.image = UiHelper.loadImageFromBytes(this.imageBytes, 0, this.imageBytes.length);
            }
            this.thumbBytes = reader.readBinary();
            if (this.thumbBytes != null && this.thumbBytes.length > 0) {
                UiHelper.loadImageFromBytes(this.thumbBytes, 0, this.thumbBytes.length);
            }
            // A third binary field is read and dropped so the position of the fields that follow
            // stays aligned.
            reader.readBinary();
            // The style record holds seven color texts in fixed order, each passed to
            // parseHexColor with its own second argument. Every slot is read, even where the
            // result is dropped, to stay aligned with the record.
            RecordHeader styleHandle = reader.beginRecord("REC");
            this.flags = UiHelper.parseHexColor(reader.readText(), 0);
            this.shadowColor = UiHelper.parseHexColor(reader.readText(), 8388608);
            this.lineColor = UiHelper.parseHexColor(reader.readText(), 13684944);
            UiHelper.parseHexColor(reader.readText(), 13684944);
            UiHelper.parseHexColor(reader.readText(), 13684944);
            this.highlightColor = UiHelper.parseHexColor(reader.readText(), 13684944);
            UiHelper.parseHexColor(reader.readText(), 13684944);
            reader.endRecord(styleHandle);
            RecordHeader colorHandle = reader.beginRecord("REC");
            this.textColor = UiHelper.parseHexColor(reader.readText(), 13684944);
            this.backColor = UiHelper.parseHexColor(reader.readText(), 16777215);
            // This replaces the lineColor set from the style record above.
            this.lineColor = UiHelper.parseHexColor(reader.readText(), 128);
            this.borderColor = UiHelper.parseHexColor(reader.readText(), 16777215);
            reader.endRecord(colorHandle);
            this.altBytes = reader.readBinary();
            if (this.altBytes != null && this.altBytes.length > 0) {
                this.hoverImage = UiHelper.loadImageFromBytes(this.altBytes, 0, this.altBytes.length);
            } else {
                this.hoverImage = this.image;
            }
            // valid becomes true only after every field is read. An exception earlier leaves it at
            // its previous value.
            this.valid = true;
            reader.endRecord(innerHandle);
        }
        // The outer record is closed whether or not it held data.
        reader.endRecord(outerHandle);
    }
}
