/*
 * Holds a frame strip. read takes width, height, frame count and a byte length from the token
 * stream and builds the image from that many bytes. It doubles the image with
 * ImageWidget.scaleHalf only when both halfImageSize and s are set, then consumes one trailing
 * token.
 */
package app.weather;

import javax.microedition.lcdui.Image;

import ui.ImageWidget;
import app.ui.TokenReader;

public final class Sprite {

	public int width;
	public int height;
	public int frameCount;
	public Image[] frames;
	public Image image;
	public byte[] data;

	public static Sprite read(TokenReader reader, boolean s) {
		Sprite arr;
		(arr = new Sprite()).width = Integer.parseInt(reader.nextToken());
		arr.height = Integer.parseInt(reader.nextToken());
		arr.frameCount = Integer.parseInt(reader.nextToken());
		arr.image = reader.createImage(Integer.parseInt(reader.nextToken()));
		if (AppConfig.halfImageSize && s) {
			arr.image = ImageWidget.scaleHalf(arr.image);
		}
		reader.nextToken();
		return arr;
	}
}
