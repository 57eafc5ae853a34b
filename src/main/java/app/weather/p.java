/*
 * Parses branding records into texts, raw image bytes, a wait-animation strip and colours, and
 * writes them as one record in the brand store. parseItem walks count records, and each record
 * overwrites the fields of the one before. save serialises version, texts, visibility, five image
 * arrays, seven colours and the strip. smallBrand drops the images and the strip, and noWaitAnim
 * drops the strip. A reader of that record must follow save's order, which puts up before over and
 * down, unlike the parse order.
 */
package app.weather;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import app.ui.TokenReader;
import app.ui.UiHelper;

/**
 * Branding data (texts, images and colours) sent by the server and kept in
 * the "brand" record store. Instantiated by name from {@link Item#create}.
 */
public class p extends Item {

	public String version = "0";
	public String subtitle = null;
	public String footer = null;
	public String title = null;

	private byte[] backData;
	public Image backImage;
	private byte[] frontData;
	public Image frontImage;
	private byte[] overData;
	public Image overImage;
	private byte[] downData;
	public Image downImage;
	private byte[] upData;
	public Image upImage;

	public int bgColor;
	public int textColor;
	public int borderColor;
	public int fgColor;
	public int focusColor;
	public int shadowColor;
	public int alpha;
	public boolean visible = true;

	public Sprite frame;

	public int count;
	public boolean loaded;

	/**
	 * Lazily created shared instance. Item.create builds its own objects through newInstance, so
	 * those are separate from this one.
	 */
	private static p instance;

	public static p getInstance() {
		if (instance == null) {
			instance = new p();
		}
		return instance;
	}

	/**
	 * A non-numeric count returns at once with loaded still false.
	 */
	public final void parseItem(TokenReader dis) {
		try {
			count = Integer.parseInt(dis.nextToken());
		} catch (NumberFormatException e) {
			return;
		}
		dis.advance();
		for (int i = 0; i < count; i++) {
			version = dis.nextToken();
			title = dis.nextToken();
			subtitle = dis.nextToken();
			footer = dis.nextToken();
			// visible is true only for the exact token 1.
			visible = dis.nextToken().equals("1");
			dis.advance();

			backData = dis.readImageBytes();
			dis.nextToken();
			frontData = dis.readImageBytes();
			dis.nextToken();

			// With noWaitAnim the strip block is not read, and frame is not assigned here.
			if (!AppConfig.noWaitAnim) {
				dis.nextToken();
				Image frameImage = null;
				frame = new Sprite();
				frame.width = Integer.parseInt(dis.nextToken());
				frame.height = Integer.parseInt(dis.nextToken());
				frame.frameCount = Integer.parseInt(dis.nextToken());
				int tmpLen = Integer.parseInt(dis.nextToken());
				// The length must fit in the bytes left after pos; otherwise parsing stops and
				// this record never sets loaded. E.g. data length 500, pos 480 and tmpLen 30
				// returns here.
				if (tmpLen < 0 || dis.pos < 0 || dis.pos > dis.data.length
						|| tmpLen > dis.data.length - dis.pos) {
					return;
				}
				// copy the raw frame strip straight out of the reader's buffer
				byte[] tmp = new byte[tmpLen];
				for (int j = 0; j < tmpLen; j++) {
					tmp[j] = dis.data[j + dis.pos];
				}
				// pos moves past the copied bytes so the next token is read after the strip.
				dis.pos += tmpLen;
				frame.data = tmp;
				dis.nextToken();
				dis.readImage();
			}

			dis.advance();
			bgColor = UiHelper.parseColor(dis.nextToken(), 0xD0D0D0);
			textColor = UiHelper.parseColor(dis.nextToken(), 0xFFFFFF);
			borderColor = UiHelper.parseColor(dis.nextToken(), 0xFFFFFF);
			dis.advance();
			fgColor = UiHelper.parseColor(dis.nextToken(), 0x000000);
			shadowColor = UiHelper.parseColor(dis.nextToken(), 0x800000);
			alpha = UiHelper.parseColor(dis.nextToken(), 128);
			dis.nextToken();
			dis.nextToken();
			// The first two characters of the focus token are dropped and the rest is read as hex,
			// so 0xFF8800 gives 0xFF8800. A null token falls back to fgColor.
			String rgb = dis.nextToken();
			if (rgb != null) {
			 	focusColor = Integer.parseInt(rgb.substring(2), 16);
			} else {
				focusColor = fgColor;
			}
			dis.advance();

			overData = dis.readImageBytes();
			dis.nextToken();
			downData = dis.readImageBytes();
			dis.nextToken();
			upData = dis.readImageBytes();

			// Set once per completed record, so count 0 leaves it false.
			loaded = true;
		}
	}

	/**
	 * Returns 0 when the record is written and 1 on any exception. For example, a null text field
	 * makes writeUTF throw, and the generic catch turns that into 1.
	 */
	public final int save() {
		RecordStore rs = null;
		try {
			rs = RecordStore.openRecordStore("brand", true);
			ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
			DataOutputStream outStream = new DataOutputStream(byteStream);
			outStream.writeUTF(version);
			outStream.writeUTF(title);
			outStream.writeUTF(subtitle);
			outStream.writeUTF(footer);
			outStream.writeBoolean(visible);

			if (!AppConfig.smallBrand) {
				// Each image is written as its length, then its bytes, in the order back, front,
				// up, over, down.
				outStream.writeInt(backData.length);
				outStream.write(backData, 0, backData.length);
				outStream.writeInt(frontData.length);
				outStream.write(frontData, 0, frontData.length);
				outStream.writeInt(upData.length);
				outStream.write(upData, 0, upData.length);
				outStream.writeInt(overData.length);
				outStream.write(overData, 0, overData.length);
				outStream.writeInt(downData.length);
				outStream.write(downData, 0, downData.length);
			}

			outStream.writeInt(bgColor);
			outStream.writeInt(textColor);
			outStream.writeInt(borderColor);
			outStream.writeInt(fgColor);
			outStream.writeInt(focusColor);
			outStream.writeInt(shadowColor);
			outStream.writeInt(alpha);

			// The strip is written only when images are written and the animation is enabled,
			// which matches the case where parseItem fills frame.
			if (!AppConfig.smallBrand && !AppConfig.noWaitAnim) {
				outStream.writeInt(frame.width);
				outStream.writeInt(frame.height);
				outStream.writeInt(frame.frameCount);
				outStream.writeInt(frame.data.length);
				outStream.write(frame.data, 0, frame.data.length);
			}

			byte[] buffer = byteStream.toByteArray();
			// A next ID of 1 means no record has been added yet, so addRecord creates record 1.
			// Otherwise record 1 is overwritten in place.
			if (rs.getNextRecordID() == 1 || rs.getNextRecordID() == 0) {
				rs.addRecord(buffer, 0, buffer.length);
			} else {
				rs.setRecord(1, buffer, 0, buffer.length);
			}

			rs.closeRecordStore();
			// Clearing rs after the close keeps the finally block from closing it a second time.
			rs = null;
			String x = "fin: " + backData.length;
			return 0;
		} catch (RecordStoreFullException rsfe) {
			System.out.println("brand: record full exception");
			return 1;
		} catch (RecordStoreNotFoundException rsfe) {
			System.out.println("brand: record store not found exception");
			return 1;
		} catch (Exception ex) {
			System.out.println("brand: ex: " + ex.getMessage() + " ex type: " + ex.getClass());
			return 1;
		} finally {
			if (rs != null) {
				try {
					rs.closeRecordStore();
				} catch (Exception e) {
				}
			}
		}
	}

}
