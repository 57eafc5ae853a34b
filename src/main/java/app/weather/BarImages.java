package app.weather;

import java.io.IOException;

import javax.microedition.lcdui.Image;

import app.ui.TokenReader;
import app.ui.UiHelper;

/**
 * Bar and selection images, colours and a label.
 * <p>
 * Defaults are loaded from resources; {@link #parseItem(TokenReader)}
 * replaces them with values read from a {@link TokenReader}.
 * </p>
 */
public final class BarImages extends Item {
	//The instance
	private static BarImages instance;

	public Image topImage;
	public Image bottomImage;
	public Image selImage;
	public Image selAltImage;
	public int fillColor;
	public int textColor;
	public int shadowColor;
	public int altColor;
	public int borderColor;
	public int highlightColor;
	public String label = "0";
	public Image barImage;
	public Image barStartImage;
	public Image barEndImage;
	public Sprite panel;


	private BarImages() {

        try {
            barImage = Image.createImage("/res/bar.png");
            barStartImage = Image.createImage("/res/barstart.png");
            barEndImage = Image.createImage("/res/barber.png");
			selImage = Image.createImage("/res/sel.png");
			selAltImage = Image.createImage("/res/sel2.png");
		} catch (IOException e) {
			e.printStackTrace();
		}
	}


	/**
	 * Get the instance. Creates a new instance if none exists.
	 * @return The instance.
	 */
	public static BarImages getInstance() {
		if (instance == null) {
			instance = new BarImages();
		}
		return instance;
	}


	/**
	 * Reads the images, colours and label of this object from the reader.
	 *
	 * @param reader The token reader.
	 */
	public final void parseItem(TokenReader reader) {

		topImage = reader.readImage();
		reader.nextToken();

        bottomImage = reader.readImage();
		reader.nextToken();

		if (bottomImage == null) AppConfig.noFooter = true;
		if (AppConfig.noFooter) {
			bottomImage = null;
		}

		selImage = reader.readImage();
		reader.nextToken();

		if (!AppConfig.noWaitAnim) {
			reader.nextToken();
			panel = Sprite.read(reader, false);
		}

		if (!reader.advance()) return;

		fillColor = UiHelper.parseColor(reader.nextToken(), 0xd0d0d0);
		textColor = UiHelper.parseColor(reader.nextToken(), 0xffffff);
		UiHelper.parseColor(reader.nextToken(), 0xffffff);
		reader.advance();
		shadowColor = UiHelper.parseColor(reader.nextToken(), 0);

		borderColor = UiHelper.parseColor(reader.nextToken(), 0x800000);
		highlightColor = UiHelper.parseColor(reader.nextToken(), 128);
		reader.nextToken();
		reader.nextToken();
		String altColorCode = reader.nextToken();

		if (altColorCode != null) {
			altColor = Integer.parseInt(altColorCode.substring(2), 16);
		} else {
			altColor = shadowColor;
		}

		reader.advance();
		selAltImage = reader.readImage();
		reader.nextToken();

		barStartImage = reader.readImage();
		reader.nextToken();

		barEndImage = reader.readImage();
		reader.nextToken();

		barImage = reader.readImage();
		reader.advance();

		String bLabel = reader.nextToken();
		if (bLabel != null) {
			label = bLabel;
		}
		reader.advance();
	}

}
