/*
 * Holds the persisted account, location and preference values and converts them to and from bytes
 * for RecordStoreUtil. readBytes writes a version string followed by the fields in a fixed order
 * with DataOutputStream. writeBytes reads them back in exactly that order, so a field added or
 * moved must change both methods together. If the stored version differs from AppConfig.version,
 * writeBytes stops after the version and leaves the other fields as they are.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class SaveData implements ByteStorage {
	private String formatVersion;
	public String nickname;
	public String password;
	public boolean started;
	public long timestamp;
	public int sessionCount;
	public String lastId;
	private boolean flagged;
	private String ratingText;
	public boolean checked;
	public String displayName;
	public boolean enabled;
	public String cityName;
	public String region;
	public String country;
	public boolean visited;
	public boolean locked;
	public int level;
	public int score;
	public int unitIndex;

	/**
	 * These defaults remain in place for a fresh store or for data saved under another version.
	 */
	public SaveData() {
		formatVersion = AppConfig.msid;
		nickname = "";
		password = "";
		started = false;
		timestamp = System.currentTimeMillis();
		sessionCount = 0;
		lastId = "";
		flagged = true;
		ratingText = "0-0";
		displayName = "";
		unitIndex = Locales.indexOf(AppConfig.locale);
		enabled = AppConfig.isDemo;
		cityName = "";
		region = "";
		country = "";
		level = 0;
		score = AppConfig.defaultNetworkType;
		locked = false;
	}

	/**
	 * Clears only the login state; location, preferences and counters are kept.
	 */
	public final void resetSession() {
		started = false;
		nickname = "";
		password = "";
	}

	public final byte[] readBytes() throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(buffer);
		// Every string field must be non-null here, since writeUTF throws NullPointerException on
		// null.
		out.writeUTF(AppConfig.version);
		out.writeUTF(this.nickname);
		out.writeUTF(this.password);
		out.writeLong(this.timestamp);
		out.writeBoolean(this.started);
		out.writeInt(this.sessionCount);
		out.writeUTF(this.lastId);
		out.writeBoolean(this.flagged);
		out.writeUTF(this.ratingText);
		out.writeBoolean(this.checked);
		out.writeUTF(this.displayName);
		out.writeInt(this.unitIndex);
		out.writeBoolean(this.enabled);
		out.writeUTF(this.cityName);
		out.writeUTF(this.region);
		out.writeUTF(this.country);
		out.writeBoolean(this.visited);
		out.writeInt(this.level);
		out.writeInt(this.score);
		out.writeBoolean(this.locked);
		out.flush();
		byte[] bytes = buffer.toByteArray();
		out.close();
		return bytes;
	}

	public final void writeBytes(byte[] frame) throws IOException {
		ByteArrayInputStream buffer = new ByteArrayInputStream(frame);
		DataInputStream in = new DataInputStream(buffer);
		this.formatVersion = in.readUTF();
		// On a different version the stream is closed straight away, so bytes written under
		// another layout are never read as fields.
		if (!AppConfig.version.equals(this.formatVersion)) {
			in.close();
		}
		else {
			this.nickname = in.readUTF();
			this.password = in.readUTF();
			this.timestamp = in.readLong();
			this.started = in.readBoolean();
			this.sessionCount = in.readInt();
			this.lastId = in.readUTF();
			this.flagged = in.readBoolean();
			this.ratingText = in.readUTF();
			this.checked = in.readBoolean();
			this.displayName = in.readUTF();
			this.unitIndex = in.readInt();
			this.enabled = in.readBoolean();
			this.cityName = in.readUTF();
			this.region = in.readUTF();
			this.country = in.readUTF();
			this.visited = in.readBoolean();
			this.level = in.readInt();
			this.score = in.readInt();
			this.locked = in.readBoolean();
			in.close();
		}
	}
}
